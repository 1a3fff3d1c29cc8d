/*
 * Runs the profile tab. It binds the layout, sends each tap to another screen, and fills the views
 * from user data that arrives as EventBus events. onCreateView binds the views first.
 * onViewCreated then registers for events, and the first onResume with a remembered login asks
 * MallTabNavigator to fetch the user, whose reply comes back through onUserEvent into
 * bindUserInfo. Changing the avatar is a chain of steps: pick a source, get the permission, take a
 * photo or pick one from the gallery, crop it in ClipImageActivity, then show the file and upload
 * it, and the upload callback fetches the user again. Switching the subject calls the API and, if
 * it works, recreates the host activity.
 */
package com.melrato.app.activity.user;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.clipimage.ClipImageActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.user.achievement.AchievementActivity;
import com.melrato.app.activity.user.collection.CollectionActivity;
import com.melrato.app.activity.user.coupon.CouponActivity;
import com.melrato.app.activity.user.message.MessageActivity;
import com.melrato.app.activity.user.mistakes.MistakesListNewAty;
import com.melrato.app.activity.user.offline.NewOfflineVideosAty;
import com.melrato.app.activity.user.proton.ProtonDetailActivity;
import com.melrato.app.activity.user.setting.FeedbackActivity;
import com.melrato.app.activity.user.setting.SettingActivity;
import com.melrato.app.activity.user.year_end.YearEndAty;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.melrato.app.function.upload_avatar.UploadAvatarUtil;
import com.melrato.app.widget.dialog.SwitchSubjectDialog;
import com.melrato.app.widget.dialog.ZhixinHopeDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.camera.CameraHelper;
import app.subject.SubjectRepository;
import app.navigation.MallTabNavigator;
import app.util.ClickUtils;
import app.util.ClickSpanFactory;
import app.util.AnalyticsTracker;
import app.util.SpUtil;
import app.util.StyledText;
import app.util.Logger2;
import app.config.PrefKeys;
import app.router.PageRouter;
import app.yearend.YearEndDialogHelper;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.ui.address.PermissionRationaleDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePalApplication;

public class TabUserFragmentNew extends BaseFragment implements View.OnClickListener {
    // 裁剪图片
    public static final int REQUEST_CROP_IMAGE = 22;
    // 保存当前主题
    public int currentTheme = SpUtil.getInt(LitePalApplication.getContext(), "CURRENT_THEME", 100);

    /**
     * Callback the host sets to handle the sign-in card. onClick checks it for null before
     * calling, so leaving it unset only makes the card do nothing.
     */
    public interface SignInListener {
        void doSignIn();
    }


    public ImageView avatarView;
    public TextView nameView;
    public TextView signInHintView;
    public TextView mobileView;
    public TextView protonView;
    public TextView neutronView;
    public ImageView protonNeutronTip;
    public TextView currentSubjectView;
    public View unreadMsgTip;
    public View signInCard;
    public View yearEndView;
    public RelativeLayout myCourseCard;
    public RelativeLayout offlineVideoCard;
    public View cardView;
    public RelativeLayout improveView;
    public LinearLayout protonMallView;
    public LinearLayout vipPlusContainer;
    public LinearLayout vipPlusIconsContainer;

    public SignInListener signInListener;
    /**
     * Only read and reset here. When it is non-zero, showSubjectSwitchDialog writes 0 to the guide
     * preference and sets it back to zero. Nothing in this class increases it.
     */
    public int subjectChangeCount;

    /**
     * The latest user data from onUserEvent. It is null until the first event arrives. The proton,
     * VIP, edit-profile and exchange-mall clicks do nothing while it is null.
     */
    public UserInfo userInfo;
    // 相机返回图片
    public String cameraImagePath;
    /**
     * Path of the last cropped avatar. Events 10000 and 10001 clear it.
     */
    public String cropImagePath;
    /**
     * False until the first onResume that runs with a remembered login and starts a user fetch.
     * After that, onHiddenChanged may fetch again each time the tab is shown.
     */
    public boolean signInChecked = false;
    /**
     * One shared callback for every avatar upload. A success triggers a fresh user fetch, which
     * brings back the server's avatar URL through onUserEvent.
     */
    public UploadAvatarUtil.UploadCallback avatarUploadListener = new UploadAvatarUtil.UploadCallback() {
        @Override
        public void onSuccess() {
            // Skipped once the fragment is no longer added, since openTab needs this fragment's context.
            if (isAdded()) MallTabNavigator.getInstance().fetchUser(getContext(), true);
        }

        @Override
        public void onFailure(Throwable error) {
            Logger2.log(error.getMessage());
            // On failure the local cropped image stays in avatarView. Only a toast tells the user
            // the upload failed.
            App.getInstance().showToast("上传头像失败");
        }
    };

    /**
     * 设置vip plus的展示
     */
    private void setVipPlusVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden VIP row takes no space in the layout.
        if(visible) {
            vipPlusContainer.setVisibility(View.VISIBLE);
        } else {
            vipPlusContainer.setVisibility(View.GONE);
        }
    }

    public static TabUserFragmentNew newInstance() {
        return new TabUserFragmentNew();
    }

    /**
     * 同步未读消息提示
     */
    public void updateUnreadTip() {
        if (null == unreadMsgTip) {
            return;
        }

        int count = SpUtil.getInt(App.getInstance(), "unread_msg_count", 0);

        unreadMsgTip.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 告示申请存储空间权限用于缓存离线视频
     */
    private void requestWriteStoragePermission() {
        // Asks PermissionX for write storage before opening the offline video list. If the user
        // has denied the permission before, the explain-reason callback runs. If they have denied
        // it for good, the forward-to-settings callback runs. The list opens only when every
        // requested permission is granted; a denial does nothing more.
        com.permissionx.guolindev.PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason((com.permissionx.guolindev.request.ExplainScope scope, List<String> permissions) -> {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(
                            getContext(),
                            "权限申请",
                            permissions);
                    dialog.show();
                    // The cancel button closes the dialog and reports the click for analytics. The
                    // dialog is then handed to the scope, which handles the positive button.
                    dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(v -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    // The storage explanation is set only when the permission list is not empty.
                    // Otherwise the dialog keeps the content it was built with.
                    if (permissions.size() != 0) {
                        dialog.setContent(getString(R.string.permission_storage_video));
                    }
                    scope.showRequestReasonDialog(dialog);
                })
                .onForwardToSettings((com.permissionx.guolindev.request.ForwardScope scope, List<String> permissions) -> {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(
                            getContext(),
                            "权限申请",
                            permissions);
                    dialog.show();
                    // Same dialog as the rationale above, but the positive button reads "设置". This
                    // dialog goes to showForwardToSettingsDialog instead.
                    dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(v -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    if (permissions.size() != 0) {
                        dialog.setContent(getString(R.string.permission_storage_video));
                    }
                    scope.showForwardToSettingsDialog(dialog);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) { // 权限通过
                        NewOfflineVideosAty.launch(getContext());
                    }
                });
    }

    /**
     * 打开选择头像弹窗
     */
    private void showAvatarSourceDialog() {
        // Item 0 starts the gallery path through read storage. Any other index, which here can
        // only be 1, starts the camera path. Both paths reach onActivityResult after this dialog
        // has closed.
        new AlertDialog.Builder(getContext())
                .setItems(new String[]{"从相册选择", "拍照"}, (dialog, which) -> {
                    if (which == 0) {
                        requestReadStoragePermission();
                    } else {
                        requestCameraPermission();
                    }
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).show();
    }

    /**
     * 告示申请读取存储空间权限用于用户头像获取
     */
    private void requestReadStoragePermission() {
        // Same PermissionX flow as the offline-video request, but for read storage and with the
        // avatar explanation text. onActivityResult handles the gallery pick under
        // CameraHelper.REQUEST_CODE_GALLERY.
        com.permissionx.guolindev.PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason((com.permissionx.guolindev.request.ExplainScope scope, List<String> permissions) -> {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(
                            getContext(),
                            "权限申请",
                            permissions);
                    dialog.show();
                    dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(v -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    if (permissions.size() != 0) { //如果权限没有过或没有完全通过
                        dialog.setContent(getString(R.string.permission_storage_icon));
                    }
                    scope.showRequestReasonDialog(dialog);
                })
                .onForwardToSettings((com.permissionx.guolindev.request.ForwardScope scope, List<String> permissions) -> {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(
                            getContext(),
                            "权限申请",
                            permissions);
                    dialog.show();
                    dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(v -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    if (permissions.size() != 0) {
                        dialog.setContent(getString(R.string.permission_storage_icon));
                    }
                    scope.showForwardToSettingsDialog(dialog);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) { // 权限通过，从相册选择
                        // Passes this fragment, not the activity, so the result comes back to this
                        // fragment's onActivityResult.
                        CameraHelper.openGallery(this);
                    }
                });
    }

    /**
     * 告示质子中子解释
     */
    private void showProtonNeutronExplain() {
        // Inflated with a null parent because the dialog becomes its container. The false argument
        // to customView means MaterialDialog does not wrap the content in a scroll view. The close
        // icon is the only dismiss control inside this layout.
        View explainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_proton_neutron_explain, null);
        MaterialDialog dialog = new MaterialDialog.Builder(getContext()).customView(explainView, false).show();
        explainView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 申请相机权限，拍照获得头像
     */
    private void requestCameraPermission() {
        // Camera branch of the avatar flow. It uses the same rationale and settings dialogs, with
        // the camera explanation text.
        com.permissionx.guolindev.PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason((com.permissionx.guolindev.request.ExplainScope scope, List<String> permissions) -> {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(
                            getContext(),
                            "权限申请",
                            permissions);
                    dialog.show();
                    dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(v -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    if (permissions.size() != 0) {
                        dialog.setContent(getString(R.string.permission_camera_icon));
                    }
                    scope.showRequestReasonDialog(dialog);
                })
                .onForwardToSettings((com.permissionx.guolindev.request.ForwardScope scope, List<String> permissions) -> {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(
                            getContext(),
                            "权限申请",
                            permissions);
                    dialog.show();
                    dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(v -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    if (permissions.size() != 0) {
                        dialog.setContent(getString(R.string.permission_camera_icon));
                    }
                    scope.showForwardToSettingsDialog(dialog);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) { // 权限通过
                        //拍照
                        cameraImagePath = CameraHelper.getTempPhotoPath(getContext());
                        CameraHelper.takePhoto(this, cameraImagePath);
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns at once. It does not reach super.onActivityResult,
        // so only RESULT_OK results are passed on.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CROP_IMAGE:
                // ClipImageActivity returns the cropped file path in the "crop_image" extra. For a
                // RESULT_OK crop, data is expected to be non-null.
                cropImagePath = data.getStringExtra("crop_image");
                // Skipping both the memory and disk caches makes Glide decode the new file.
                // Without that, a cached copy under the same path could show the previous crop.
                com.bumptech.glide.Glide.with(getContext())
                        .load(new File(cropImagePath))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new CropCircleTransformation(getContext()))
                        .error(R.drawable.img_avantar_default)
                        .placeholder(R.drawable.img_avantar_default)
                        .into(avatarView);
                // The upload runs after the local preview is shown. Its result comes back through
                // avatarUploadListener.
                UploadAvatarUtil uploadAvatarUtil = new UploadAvatarUtil(getContext());
                uploadAvatarUtil.fetchStsAndUpload(getActivity(), cropImagePath, avatarUploadListener);
                break;
            case CameraHelper.REQUEST_CODE_CAPTURE:
                // 拍照返回，裁剪照片
                ClipImageActivity.startWithPath(this, cameraImagePath, REQUEST_CROP_IMAGE);
                break;
            case CameraHelper.REQUEST_CODE_GALLERY:
                // 相册返回，裁剪所选图片
                String path = CameraHelper.getPathFromUri(getContext(), data.getData());
                // An empty path means the Uri could not be turned into a file path, so the cropper
                // is given the content Uri instead. Any other value is treated as a file path.
                if ("".equals(path)) {
                    ClipImageActivity.startWithUri(this, data.getData(), REQUEST_CROP_IMAGE);
                } else {
                    ClipImageActivity.startWithPath(this, path, REQUEST_CROP_IMAGE);
                }
                break;
            default:
                break;
        }


        // Only RESULT_OK results get here, after the switch has handled them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A click that ClickUtils counts as too fast is dropped. Every way out of this method,
        // including this one, reports the click for analytics exactly once.
        if (ClickUtils.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

            return;
        }

        // Without a remembered login, every view except the subject switcher and the zhixin_hope
        // entry opens the login screen. The sign-in hint has no case below, so this check is how
        // it leads to login.
        if (!App.getInstance().isRememberLogin() && v.getId() != R.id.switch_subjects && v.getId() != R.id.zhixin_hope) {
            NewLoginActivity.launch(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_proton:
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_质子管理_点击");
                // Ignored until user data has arrived. The current proton balance is passed on to
                // the detail screen.
                if (null != userInfo) ProtonDetailActivity.start(getActivity(), userInfo.getProton());
                break;
            case R.id.iv_message:
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_消息通知_点击");

                MessageActivity.start(getContext());

                break;
            case R.id.iv_proton_neutron_tip:
                showProtonNeutronExplain();
                break;
            case R.id.vip_plus_container:
                // 点击打开年卡会员页
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_年卡会员_点击");
                if (userInfo != null) {
                    // The yearCard route is opened with an empty parameter map, and only once
                    // userInfo is loaded.
                    HashMap<String, Object> valuesVip = new HashMap<>(16);
                    PageRouter.route(getContext(), PageRouter.ROUTES.get("yearCard"), valuesVip);
                }
                break;
            case R.id.iv_setting:
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_设置_点击");

                SettingActivity.start(getContext());
                break;
            case R.id.iv_avatar:
                showAvatarSourceDialog();
                break;
            case R.id.iv_edit:
            case R.id.rl_improve:
            case R.id.tv_name:
                // Three views share this case: the edit icon, the complete-profile row, and the
                // name. The name has no listener set in bindViews, so in practice the first two
                // reach this.
                if (userInfo != null) EditUserInfoActivity.startForResult(getContext(), TabUserFragmentNew.this,userInfo,userInfo.getRole());//点击完善个人资料添加跳转页
                break;
            case R.id.signin_card:
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_签到_点击");
                if (signInListener != null) {
                    signInListener.doSignIn();
                }
                break;
            // The braces give each case its own scope, so both this case and my_mistakes can
            // declare a local named values.
            case R.id.mycourse_card: {
                // 埋点
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_我的课程_点击");
                HashMap<String, Object> values = new HashMap<>(16);
                PageRouter.route(getContext(), PageRouter.ROUTES.get("myCourse"), values);
                break;
            }
            case R.id.offline_video_card:
                // 埋点
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_离线视频_点击");
                requestWriteStoragePermission();
                break;
            case R.id.switch_subjects:
                // 埋点
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_学科选择_点击");

                showSubjectSwitchDialog();

                break;
            case R.id.my_mistakes: {
                // 埋点
                HashMap<String, Object> values = new HashMap<String, Object>(2);
                // The analytics event records the current subject's name under the key "学科".
                values.put("学科", SubjectRepository.getCurrentSubject().getName());
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_错题本_点击", values);
                MistakesListNewAty.start(getContext());
                break;
            }
            case R.id.achievement:
                // 埋点
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_学习成就_点击");
                AchievementActivity.start(getContext());
                break;
            case R.id.ll_protonMall:
                // 我的兑换商城
                if (userInfo != null) {
                    // The exchange mall route gets the user's proton balance under "proton".
                    // Nothing happens before user data is loaded.
                    HashMap<String, Object> valuesCoupon = new HashMap<>(2);
                    valuesCoupon.put("proton", userInfo.getProton());
                    PageRouter.route(getContext(), PageRouter.ROUTES.get("protonMall"), valuesCoupon);
                }
                break;
            case R.id.feedback:
                // 埋点
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_用户反馈_点击");
                FeedbackActivity.start(getContext());

                break;
            case R.id.my_order:
                // 埋点
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_我的订单_点击");
                // 我的订单
                HashMap<String, Object> valuesMyOrder = new HashMap<>(16);
                PageRouter.route(getContext(), PageRouter.ROUTES.get("myOrder"), valuesMyOrder);
                break;
            case R.id.my_collection:
                // 埋点
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_我的收藏_点击");
                CollectionActivity.start(getContext());
                break;
            case R.id.coupon:
                CouponActivity.start(getContext());
                break;
            case R.id.gift_certificate:
                // 我的兑换码
                HashMap<String, Object> valueRedeem = new HashMap<>(16);
                PageRouter.route(getContext(), PageRouter.ROUTES.get("myDiscount"), valueRedeem);
                break;
            case R.id.zhixin_hope:
                // Reachable while logged out, because the login check above exempts this id.
                ZhixinHopeDialog.showDialog(getActivity());

                break;

            case R.id.year_end:
                // This entry is visible only while logged in during the year-end period, as
                // onResume sets it.
                YearEndAty.start(getActivity());
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path saved in onSaveInstanceState. Without it, a photo result that
        // arrives after recreation would have no file to crop.
        if (savedInstanceState != null) cameraImagePath = savedInstanceState.getString("camera_image_path");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_image_path", cameraImagePath);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must run here, before onViewCreated, onResume or any event touches the view
        // fields, because until then they are null.
        View _rootView = inflater.inflate(R.layout.fragment_user_new, container, false);
        bindViews(_rootView);
        return _rootView;

    }


    @Override
    public void onDestroy() {
        // Paired with the register call in onViewCreated. onViewCreated checks isRegistered, so
        // recreating the view does not register twice.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 当 hide() or show() 时会被调用
     *
     * @param hidden true hide, false show
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (signInChecked && App.getInstance().isRememberLogin()) MallTabNavigator.getInstance().fetchUser(getContext(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int theme = SpUtil.getInt(LitePalApplication.getContext(), "CURRENT_THEME", 100);
        // When the theme changed while the tab was away, it posts event 10017 and returns before
        // any view is updated.
        if (currentTheme != theme) {
            EventBus.getDefault().post(new Event<>(10017));
            return;
        }
        updateUnreadTip();

        Subject subject = SubjectRepository.getCurrentSubject();
        // With no current subject, the label is cleared rather than left showing an old name.
        if (null != subject) {
            currentSubjectView.setText(subject.getName());
        } else {
            currentSubjectView.setText("");
        }
        if (App.getInstance().isRememberLogin()) {
            // 年报入口控制
            if (YearEndDialogHelper.isYearEndPeriod()) {
                yearEndView.setVisibility(View.VISIBLE);
            } else {
                yearEndView.setVisibility(View.GONE);
            }
        } else {
            yearEndView.setVisibility(View.GONE);
        }
        // The first fetch waits until the UI is built and the tab has resumed. The flag stops
        // later resumes from fetching again; onHiddenChanged handles those.
        if (!signInChecked && App.getInstance().isRememberLogin()) {
            //加载完UI后再请求签到
            MallTabNavigator.getInstance().fetchUser(getContext(), true);
            signInChecked = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here at most once, since the view may be recreated, and unregistered in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * Lists every subject from SubjectRepository in a SwitchSubjectDialog. The child fragment
     * manager ties the dialog to this fragment. Choosing a subject closes the dialog before the
     * network call starts.
     */
    public void showSubjectSwitchDialog() {
        if (subjectChangeCount != 0) {
            SpUtil.putInt(getContext(), PrefKeys.KEY_IS_SHOW_GUIDE, 0);
            subjectChangeCount = 0;
        }

        SwitchSubjectDialog dialog = new SwitchSubjectDialog();
        List<Subject> subjectList = SubjectRepository.findAllSubjects();
        dialog.setSubjects(subjectList);
        dialog.setListener((subjectId, subjectName) -> {
            dialog.dismiss();
            changeSubject(subjectId, subjectName);
        });

        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * 隐藏签到入口
     */
    public void hideSignInCard() {
        // Checks isAdded and the null card because the card is bound only in onCreateView. Calls
        // made before that, or after the fragment is detached, do nothing.
        if (isAdded()) {
            View card = this.signInCard;
            if (card != null) {
                card.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records the choice for analytics, shows a blocking progress dialog, and calls switchSubject.
     * doOnTerminate closes the progress dialog on both completion and error. A response code of 1
     * updates the label and recreates the host activity, which rebuilds this fragment with the new
     * subject. Any other code shows the server message if it is not empty.
     */
    private void changeSubject(final String subjectId, String subjectName) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("学科", subjectName);
        AnalyticsTracker.INSTANCE.trackEvent(getContext(), "个人_学科选择_弹窗_选择", values);

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在切换学科...");
        progressDialog.show();

        ApiClient.getRetrofit().create(UserApi.class).switchSubject(subjectId)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .doOnTerminate(progressDialog::dismiss)
                .subscribe(new ZXSubscriber<ApiResponse>(getContext()) {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        progressDialog.dismiss();
                        if (response.getCode() == 1) {
                            currentSubjectView.setText(subjectName);
                            getActivity().recreate();
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg())) App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressDialog.dismiss();
                    }
                });
    }

    private void bindViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        signInHintView = (TextView) view.findViewById(R.id.tv_sign_in_up);
        mobileView = (TextView) view.findViewById(R.id.tv_mobile);
        protonView = (TextView) view.findViewById(R.id.tv_proton);
        neutronView = (TextView) view.findViewById(R.id.tv_neutron);
        currentSubjectView = (TextView) view.findViewById(R.id.tv_current_subject);
        unreadMsgTip = view.findViewById(R.id.unreadmsg_tip);
        signInCard = view.findViewById(R.id.signin_card);
        // The sign-in card starts hidden, and the code shown here never makes it visible again.
        signInCard.setVisibility(View.GONE);
        myCourseCard = (RelativeLayout) view.findViewById(R.id.mycourse_card);
        offlineVideoCard = (RelativeLayout) view.findViewById(R.id.offline_video_card);
        cardView = view.findViewById(R.id.cardView);
        // 质子中子的解释
        protonNeutronTip = (ImageView) view.findViewById(R.id.iv_proton_neutron_tip);
        protonNeutronTip.setOnClickListener(this);
        // 完善个人资料入口
        improveView = (RelativeLayout) view.findViewById(R.id.rl_improve);
        improveView.setOnClickListener(this);
        protonMallView = view.findViewById(R.id.ll_protonMall);
        protonMallView.setOnClickListener(this);
        vipPlusContainer = view.findViewById(R.id.vip_plus_container);
        vipPlusIconsContainer = view.findViewById(R.id.vip_plus_icons_container);
        vipPlusContainer.setOnClickListener(this);
        // Logged-out layout: it hides the profile sections and shows the clickable "登录/注册" hint.
        // bindUserInfo sets these visibilities back once user data arrives.
        if (!App.getInstance().isRememberLogin()) {
            improveView.setVisibility(View.GONE);
            mobileView.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            protonNeutronTip.setVisibility(View.GONE);
            signInHintView.setText(new StyledText("登录/注册", new ClickSpanFactory()));
            signInHintView.setVisibility(View.VISIBLE);
        }
        // The hint has no case in onClick. It works only through the login check there, which
        // sends a logged-out user to NewLoginActivity.
        signInHintView.setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_message).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        view.findViewById(R.id.iv_edit).setOnClickListener(this);
        myCourseCard.setOnClickListener(this);
        offlineVideoCard.setOnClickListener(this);
        protonView.setOnClickListener(this);
        view.findViewById(R.id.switch_subjects).setOnClickListener(this);
        view.findViewById(R.id.my_mistakes).setOnClickListener(this);
        view.findViewById(R.id.achievement).setOnClickListener(this);
        view.findViewById(R.id.my_order).setOnClickListener(this);
        view.findViewById(R.id.my_collection).setOnClickListener(this);
        view.findViewById(R.id.coupon).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.zhixin_hope).setOnClickListener(this);
        view.findViewById(R.id.gift_certificate).setOnClickListener(this);

        // Its visibility is set in onResume, not here.
        yearEndView = view.findViewById(R.id.year_end);

        yearEndView.setOnClickListener(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Event event) {
        if (null == event) return;

        if (event.getCode() == 10000) {
            cropImagePath = null;
            userInfo = (UserInfo) event.getData();//获取到用户信息
            bindUserInfo(userInfo);
        } else if (event.getCode() == 10001) {
            cropImagePath = null;
            MallTabNavigator.getInstance().fetchUser(getContext(), true);
        } else if (event.getCode() == 10006) {
            if (event.getData() instanceof UserInfo) {
                userInfo = (UserInfo) event.getData();//获取到用户信息
                bindUserInfo(userInfo);
            } else if (event.getData() instanceof Throwable) {
                // 出错时不做处理
            }
        } else if (event.getCode() == 10014) {
            if (event.getData() instanceof UserInfo) {
                userInfo = (UserInfo) event.getData();
                bindUserInfo(userInfo);
            }
        } else if (event.getCode() == 10015) {
            if (event.getData() instanceof UserInfo) {
                userInfo = (UserInfo) event.getData();
                bindUserInfo(userInfo);
            }
        }

    }

    /**
     * Stores the user, saves the vip_plus data as Gson JSON under KEY_VIP_PLUS, and passes the
     * complete and quark values to App. It then fills the mobile, avatar, name, sign-in card and
     * proton/neutron views, and switches the layout to its logged-in state. A null argument
     * changes nothing.
     */
    private void bindUserInfo(UserInfo userInfo) {

        if (userInfo == null) {
            return;
        }

        this.userInfo = userInfo;

        // Gson serialises whatever getVip_plus returns, so a null value is stored as the JSON text
        // null.
        String vipPlusJson =new Gson().toJson(this.userInfo.getVip_plus());
        SpUtil.putString(getActivity(), PrefKeys.KEY_VIP_PLUS, vipPlusJson);
        SpUtil.saveString(getActivity(),PrefKeys.KEY_VIP_PLUS,vipPlusJson);

        setVipPlusVisible(this.userInfo.isIs_vip_plus());

        App.getInstance().setInfoComplete(userInfo.is_complete());
        App.getInstance().setQuark(userInfo.getQuark());

        //修改手机号显示格式
        String mobileStr = userInfo.getMobile();
        // Keeps the first three and the four characters at indices 7 to 10. For example,
        // "12345678901" becomes "123****8901". Characters after index 10 are dropped. A null
        // number or one shorter than 11 characters is shown unmasked.
        if (null != mobileStr && mobileStr.length() >= 11) {
            mobileView.setText(mobileStr.substring(0, 3) + "****" + mobileStr.substring(7, 11));
        } else {
            mobileView.setText(mobileStr);
        }

        // The placeholder is the avatar drawable already on screen, such as a fresh crop preview,
        // so the old image stays until the new one loads. dontAnimate removes the crossfade.
        com.bumptech.glide.Glide.with(getContext())
                .load(userInfo.getAvatar())
                .dontAnimate()
                .transform(new CropCircleTransformation(getContext()))
                .error(R.drawable.img_avantar_default)
                .placeholder(avatarView.getDrawable())
                .into(avatarView);

        if (userInfo.is_complete()) {
            nameView.setText(userInfo.getNickname());
            // Gender 0 shows no icon, 1 shows the men icon, and any other value shows the women
            // icon. The padding of 20 is in pixels.
            if (userInfo.getGender() == 0) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, userInfo.getGender() == 1 ? R.drawable.icon_men : R.drawable.icon_women, 0);
                nameView.setCompoundDrawablePadding(20);
            }
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nameView.setText("点此完善个人资料");
        }

        // 当前有任务，并且签到时间
        if (userInfo.getTask() != null && userInfo.getTask().size() > 0)  {
            // done_at is in seconds; multiplying by 1000L gives milliseconds in a long. Both dates
            // are built the same way in the default time zone. Calendar.MONTH starts at 0, so 1 is
            // added, and nothing is zero-padded. Equal strings therefore mean the same calendar
            // day.
            long taskTime = userInfo.getTask().get(0).getDone_at()*1000L;
            long currentTime = System.currentTimeMillis();
            Calendar taskCalendar = Calendar.getInstance();
            taskCalendar.setTimeInMillis(taskTime);
            String taskDate = taskCalendar.get(Calendar.YEAR) + "-" + (taskCalendar.get(Calendar.MONTH) + 1) + "-" +taskCalendar.get(Calendar.DAY_OF_MONTH);
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentTime);
            String currentDate =  currentCalendar.get(Calendar.YEAR) + "-" + (currentCalendar.get(Calendar.MONTH) + 1) + "-" + currentCalendar.get(Calendar.DAY_OF_MONTH);
            if (taskDate.equals(currentDate)) {//签到和当前日期相等 隐藏签到栏
                signInCard.setVisibility(View.GONE);
            } else {
                // 隐藏签到入口
                signInCard.setVisibility(View.GONE);
            }
        }

        // Sets the logged-in layout every time, undoing the logged-out visibilities from
        // bindViews.
        mobileView.setVisibility(View.VISIBLE);
        improveView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.VISIBLE);
        protonNeutronTip.setVisibility(View.VISIBLE);
        signInHintView.setVisibility(View.GONE);

        // The labels show the raw proton and neutron counts after two spaces, for example "质子
        // 12".
        protonView.setText("质子  " + userInfo.getProton());
        neutronView.setText("中子  " + userInfo.getNeutron());
    }
}
