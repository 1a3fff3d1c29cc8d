/*
 * Builds the user tab as a pull-to-zoom scroll view. Its header shows the avatar, name, school,
 * role and a sign-in button, and its content holds entries that open other screens. User data
 * arrives as EventBus events after MallTabNavigator.fetchUser is called, and bindUserInfo fills
 * the views from it. Changing the avatar runs through a chain of activity results: gallery or
 * camera, then the crop screen, then an upload whose success fetches the user again. The subject
 * guide state comes from preferences, and opening the subject dialog clears it; a successful
 * subject switch recreates the host activity, which must implement OnHighLightListener.
 */
package com.melrato.app.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.clipimage.ClipImageActivity;
import com.melrato.app.activity.payment.order.OrderListAty;
import com.melrato.app.activity.user.achievement.AchievementActivity;
import com.melrato.app.activity.user.collection.CollectionActivity;
import com.melrato.app.activity.user.coupon.CouponActivity;
import com.melrato.app.activity.user.delivery.DeliveryListAty;
import com.melrato.app.activity.user.message.MessageActivity;
import com.melrato.app.activity.user.mistakes.MistakesListNewAty;
import com.melrato.app.activity.user.mycourse.MyCourseActivity;
import com.melrato.app.activity.user.offline.NewOfflineVideosAty;
import com.melrato.app.activity.user.setting.FeedbackActivity;
import com.melrato.app.activity.user.setting.SettingActivity;
import com.melrato.app.activity.user.year_end.YearEndAty;
import app.yearend.YearEndDialogHelper;
import app.api.UserApi;
import com.melrato.app.service.rx.ProgressSubscriber;
import app.net.error.RxSchedulers;
import com.melrato.app.bean.Award;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.user.SigninResponse;
import com.melrato.app.bean.user.UserInfo;
import app.config.PrefKeys;
import com.melrato.app.database.UserInfoDao;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.melrato.app.function.upload_avatar.UploadAvatarUtil;
import app.camera.CameraHelper;
import com.melrato.app.function.subject.SubjectManager;
import app.navigation.MallTabNavigator;
import app.network.ApiClient;
import com.melrato.app.network.bean.BaseResponse;
import app.util.SpUtil;
import app.util.Logger2;
import com.melrato.app.widget.dialog.SwitchSubjectDialog;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener, so every view registered in onCreateView reaches the
 * single onClick switch, keyed by view id.
 */
@Deprecated
public class TabUserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The what code for mHandler messages whose obj is an award description string to toast.
     */
    private static final int MSG_AWARD = 1000;
    /**
     * Request code for the crop screen, handled in the same switch as CameraHelper's capture and
     * gallery codes; a value equal to either of them would not compile as a separate case label.
     */
    static final int REQUEST_CROP = 22;

    private PullToZoomScrollViewEx scrollView;
    /**
     * Root of the inflated layout; the guide show and hide runnables are posted to its message
     * queue instead of being run directly.
     */
    private View rootView;
    private View headerContainer;

    private View placeholderView;
    private ImageView avatarView;
    private TextView editButton;
    private TextView signinView;
    private TextView nameView;
    private TextView schoolView;
    private TextView typeView;

    /**
     * Both counters are written by bindUserInfo in the form label plus " X " plus the count.
     */
    private TextView protonView;
    private TextView neutronView;
    /**
     * Holds the unread message count; refreshUnreadCount shows it only when the count is above
     * zero.
     */
    private TextView unreadMsgView;

    /**
     * The subject entry, which is also the view the guide overlay highlights through
     * highLightListener.
     */
    private View selectedSubjectView;

    private TextView currentSubjectView;

    private UserApi userApi;
    /**
     * The last UserInfo bound; it stays null until the first user event arrives, and until then
     * tv_edit clicks do nothing.
     */
    private UserInfo userInfo;

    /**
     * Created in onViewCreated, so it is null before the view exists.
     */
    private UserInfoDao userInfoDao;

    /**
     * The host activity, cast in onAttach; that method throws instead of leaving this null.
     */
    private OnHighLightListener highLightListener;

    /**
     * Mirror of the KEY_IS_SHOW_GUIDE preference: 1 means the subject guide is still pending, 0
     * means done, and -1 is the default when the key is absent.
     */
    private int guideState;
    private int lastGuideState = -1;

    /**
     * Set while a sign-in request is in flight so repeated taps send no second request; every
     * outcome (success, failure result or error) resets it.
     */
    private boolean signingIn;

    private boolean pendingFlag;
    private String pendingText;

    /**
     * File path the camera writes to. It is saved in onSaveInstanceState and restored in onCreate
     * so the capture result can still be passed to the crop screen after the fragment is
     * recreated.
     */
    String cameraImagePath;
    /**
     * Path of the last cropped avatar. While it is non-empty, bindUserInfo keeps the local crop
     * instead of loading the server avatar; events 10000 and 10001 clear it.
     */
    String cropImagePath;


    /**
     * Implemented by the host activity: showGuide overlays layoutRes highlighting target, and hide
     * removes the overlay.
     */
    public interface OnHighLightListener {
        void showGuide(View target, int layoutRes);

        void hide();
    }


    public static TabUserFragment newInstance() {
        return new TabUserFragment();
    }

    /**
     * Fails fast with IllegalArgumentException when the host cannot show guides, so later calls
     * can rely on highLightListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnHighLightListener) {
            highLightListener = (OnHighLightListener) activity;
        } else {
            throw new IllegalArgumentException("activity must implements OnHighLightListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path only; cropImagePath is not saved and starts null after
        // recreation.
        if (savedInstanceState != null) cameraImagePath = savedInstanceState.getString("camera_image_path");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_image_path", cameraImagePath);
    }

    /**
     * Builds the three parts of the pull-to-zoom view and wires every click to onClick. Profile
     * fields start hidden until user data is bound.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with container's context, so container must be non-null here.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_tab_user, container, false);
        scrollView = (PullToZoomScrollViewEx) rootView.findViewById(R.id.zoomScrollView);

        // Header, zoom and content layouts are inflated without a parent; the scroll view's
        // setters below attach them.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_header, null);
        View zoomView = LayoutInflater.from(getContext()).inflate(R.layout.layout_zoom_view, null);
        View scrollContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_user, null);

        scrollView.setHeaderView(headerView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(scrollContentView);

        avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        editButton = (TextView) headerView.findViewById(R.id.tv_edit);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        schoolView = (TextView) headerView.findViewById(R.id.tv_school);
        typeView = (TextView) headerView.findViewById(R.id.tv_type);
        signinView = (TextView) headerView.findViewById(R.id.tv_signin);

        avatarView.setOnClickListener(this);
        signinView.setOnClickListener(this);
        editButton.setOnClickListener(this);

        protonView = (TextView) scrollContentView.findViewById(R.id.tv_proton);
        neutronView = (TextView) scrollContentView.findViewById(R.id.tv_neutron);
        unreadMsgView = (TextView) scrollContentView.findViewById(R.id.tv_unread_msg_count);

        selectedSubjectView = scrollContentView.findViewById(R.id.selected_subject);
        selectedSubjectView.setOnClickListener(this);
        currentSubjectView = (TextView) scrollContentView.findViewById(R.id.tv_current_subject);

        scrollContentView.findViewById(R.id.tv_my_mistakes).setOnClickListener(this);
        scrollContentView.findViewById(R.id.tv_achievement).setOnClickListener(this);
        scrollContentView.findViewById(R.id.tv_message).setOnClickListener(this);
        scrollContentView.findViewById(R.id.tv_order).setOnClickListener(this);
        scrollContentView.findViewById(R.id.tv_delivery).setOnClickListener(this);
        scrollContentView.findViewById(R.id.tv_collection).setOnClickListener(this);
        scrollContentView.findViewById(R.id.rl_offline).setOnClickListener(this);
        scrollContentView.findViewById(R.id.rl_my_course).setOnClickListener(this);
        scrollContentView.findViewById(R.id.tv_coupon).setOnClickListener(this);
        scrollContentView.findViewById(R.id.tv_setting).setOnClickListener(this);
        scrollContentView.findViewById(R.id.tv_feedback).setOnClickListener(this);

        // The year-end entry is visible and clickable only during the year-end period; otherwise
        // it is GONE and never sends a click.
        if (YearEndDialogHelper.isYearEndPeriod()) {
            scrollContentView.findViewById(R.id.tv_year_end).setVisibility(View.VISIBLE);
            scrollContentView.findViewById(R.id.tv_year_end).setOnClickListener(this);
        } else {
            scrollContentView.findViewById(R.id.tv_year_end).setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the header's space reserved; bindUserInfo later shows
        // the edit button and either shows or keeps hidden the other fields, depending on whether
        // the profile is complete.
        editButton.setVisibility(View.INVISIBLE);
        nameView.setVisibility(View.INVISIBLE);
        schoolView.setVisibility(View.INVISIBLE);
        typeView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**
     * Creates the DAO and API client before requesting user data, then registers for the events
     * that carry that data back.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfoDao = new UserInfoDao(getContext());
        userApi = ApiClient.getInstance().create(UserApi.class);
        // The check avoids registering twice when the view is recreated for the same fragment
        // instance, because EventBus throws on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        MallTabNavigator.getInstance().fetchUser(getContext(), false);

        // A missing key yields -1, which matches neither 1 nor 0, so the guide is not shown on
        // this pass.
        guideState = SpUtil.getInt(getContext(), PrefKeys.KEY_IS_SHOW_GUIDE, -1);

        // 1 means the subject guide still has to be shown
        if (guideState == 1) {
            // Posted to the root view's queue, so showGuide runs after this method returns instead
            // of during view setup.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (highLightListener != null) {
                        highLightListener.showGuide(selectedSubjectView, R.layout.layer_subjects_guide);
                    }
                }
            });
        }
    }

    /**
     * Reads the unread count and the current subject from shared state on every resume, so values
     * changed on other screens appear on return; with no current subject the label is blanked.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshUnreadCount();

        Subject subject = SubjectManager.getCurrentSubject();
        if (subject != null) {
            currentSubjectView.setText(subject.getName());
        } else {
            currentSubjectView.setText("");
        }
    }

    /**
     * Tab switches show or hide this fragment without pausing it. When shown, it refreshes data
     * and brings the guide back if it is still pending; when hidden, it removes the guide overlay
     * so it does not cover another tab.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Logger2.d("TabUserFragment 正在显示");
            refreshUnreadCount();
            MallTabNavigator.getInstance().fetchUser(getContext(), true);

            // rootView is null if this fires before onCreateView, in which case the guide is left
            // to onViewCreated.
            if (rootView != null && guideState == 1) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (highLightListener != null) {
                            highLightListener.showGuide(selectedSubjectView, R.layout.layer_subjects_guide);
                        }
                    }
                });
            }
        } else {
            Logger2.d("TabUserFragment 隐藏");
            if (rootView != null && guideState == 1) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (highLightListener != null) {
                            highLightListener.hide();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated so the bus stops delivering events to this
        // instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the count from preferences under "unread_msg_count", defaulting to 0. For example, 3
     * shows "3" and 0 hides the badge. It does nothing before the view exists.
     */
    public void refreshUnreadCount() {
        if (unreadMsgView != null) {
            int count = SpUtil.getInt(App.getInstance(), "unread_msg_count", 0);
            unreadMsgView.setText(count + "");
            unreadMsgView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Delivered on the main thread, so views can be touched directly. Code 10000 binds the carried
     * UserInfo and drops the local crop. Code 10001 drops the crop and fetches the user again.
     * Code 10006 binds only when its data is a UserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Event event) {
        if (event != null) {
            if (event.getCode() == 10000) {
                cropImagePath = null;
                userInfo = (UserInfo) event.getData();
                bindUserInfo(userInfo);
            } else if (event.getCode() == 10001) {
                cropImagePath = null;
                MallTabNavigator.getInstance().fetchUser(getContext(), true);
            } else if (event.getCode() == 10006) {
                if (event.getData() instanceof UserInfo) {
                    userInfo = (UserInfo) event.getData();
                    bindUserInfo(userInfo);
                } else if (event.getData() instanceof Throwable) {

                }
            }
        }
    }

    private void loadUserInfo() {
        userApi.getUserInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ProgressSubscriber(getContext()) {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    public void handleUserInfo(UserInfo info) {
                        super.onNext(info);
                        if (info.getResult() == 1) {
                            userInfo = info;
                            protonView.setText("质子 X " + info.getProton());
                            neutronView.setText("中子 X " + info.getNeutron());
                            userInfoDao.insertOrUpdate(userInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Dispatches by view id. Most entries record an analytics event and then start their screen;
     * the avatar, edit, subject and sign-in entries run local flows instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                showAvatarSourceDialog();
                break;
            case R.id.tv_edit:
                if (userInfo != null) {
                    // Opens the edit screen for a result, with the current info and its role; it
                    // is ignored until user data has been bound.
                    EditUserInfoActivity.startForResult(getContext(), this, userInfo, userInfo.getRole());
                }
                break;

            case R.id.tv_order:
                ZhugeSDK.getInstance().track(getContext(), "个人_我的订单_点击");
                OrderListAty.start(getContext());
                break;

            case R.id.rl_my_course:
                ZhugeSDK.getInstance().track(getContext(), "个人_我的课程_点击");
                MyCourseActivity.start(getContext());
                break;

            case R.id.rl_offline:
                ZhugeSDK.getInstance().track(getContext(), "个人_离线视频_点击");
                NewOfflineVideosAty.launch(getContext());
                break;

            case R.id.tv_year_end:
                YearEndAty.start(getContext());
                break;

            case R.id.selected_subject:
                ZhugeSDK.getInstance().track(getContext(), "个人_学科选择_点击");
                showSubjectDialog();
                break;

            case R.id.tv_my_mistakes:
                // The mistakes event carries the current subject name, or an empty name when no
                // subject is set.
                HashMap<String, Object> map = new HashMap<>();
                Subject currentSubject = SubjectManager.getCurrentSubject();
                map.put("学科", currentSubject != null ? currentSubject.getName() : "");
                ZhugeSDK.getInstance().track(getContext(), "个人_错题本_点击", map);
                MistakesListNewAty.start(getContext());
                break;
            case R.id.tv_achievement:
                ZhugeSDK.getInstance().track(getContext(), "个人_学习成就_点击");
                AchievementActivity.start(getContext());
                break;
            case R.id.tv_message:
                ZhugeSDK.getInstance().track(getContext(), "个人_消息通知_点击");
                MessageActivity.start(getContext());
                break;
            case R.id.tv_delivery:
                ZhugeSDK.getInstance().track(getContext(), "个人_地址_点击");
                DeliveryListAty.start(getContext());
                break;
            case R.id.tv_collection:
                ZhugeSDK.getInstance().track(getContext(), "个人_我的收藏_点击");
                CollectionActivity.start(getContext());
                break;
            case R.id.tv_coupon:
                CouponActivity.start(getContext());
                break;
            case R.id.tv_feedback:
                ZhugeSDK.getInstance().track(getContext(), "个人_用户反馈_点击");
                FeedbackActivity.start(getContext());
                break;
            case R.id.tv_setting:
                ZhugeSDK.getInstance().track(getContext(), "个人_设置_点击");
                SettingActivity.start(getContext());
                break;
            case R.id.tv_signin:
                // Disables the button and sets signingIn before the request, so further taps are
                // dropped until the request finishes.
                if (signingIn) {
                    break;
                }
                ZhugeSDK.getInstance().track(getContext(), "个人_签到_点击");
                signingIn = true;
                signinView.setEnabled(false);
                userApi.signin()
                        .compose(bindToLifecycle())
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new ProgressSubscriber(getContext()) {
                            @Override
                            public void onNext(Object o) {
                                handleSignin((SigninResponse) o);
                            }

                            // Calls super.onNext first so the ProgressSubscriber's own handling
                            // runs before the result is checked.
                            public void handleSignin(SigninResponse response) {
                                super.onNext(response);
                                // A result of 1 means success: the sign-in button is hidden,
                                // awards are toasted and the user is fetched again.
                                if (response.getResult() == 1) {
                                    signinView.setVisibility(View.GONE);
                                    if (response.awards != null && response.awards.size() > 0) {
                                        // The first award is sent at once, and every later award
                                        // is delayed by the same 2000 ms from now. With three
                                        // awards, the toasts are queued at 0, 2000 and 2000 ms.
                                        int i = 0;
                                        for (Award award: response.awards) {
                                            Message message = new Message();
                                            message.what = MSG_AWARD;
                                            message.obj = award.getDes();
                                            if (i > 0) {
                                                mHandler.sendMessageDelayed(message, 2000);
                                            } else {
                                                mHandler.sendMessage(message);
                                            }
                                            i++;
                                        }
                                    }
                                    // Fetching again leads to a user event, so bindUserInfo
                                    // updates the counters and the sign-in visibility.
                                    MallTabNavigator.getInstance().fetchUser(TabUserFragment.this.getContext(), true);
                                    signingIn = false;
                                    signinView.setEnabled(true);
                                } else {
                                    //签到失败
                                    App.getInstance().showMessage("签到失败");
                                    signingIn = false;
                                    signinView.setEnabled(true);
                                }
                            }

                            // A network error also clears the flag and re-enables the button, so
                            // the user can try again.
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                signingIn = false;
                                signinView.setEnabled(true);
                            }
                        });
                break;
        }
    }

    /**
     * Only RESULT_OK results are acted on. Capture and gallery results both go to the crop screen
     * with REQUEST_CROP, and the crop result is shown and uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera
                case CameraHelper.REQUEST_CODE_CAPTURE:
                    // Uses the path set in showAvatarSourceDialog, or the one restored in onCreate
                    // if the fragment was recreated meanwhile.
                    ClipImageActivity.startWithPath(this, cameraImagePath, REQUEST_CROP);
                    break;
                // image picked from the gallery
                case CameraHelper.REQUEST_CODE_GALLERY:
                    String path = CameraHelper.getPathFromUri(getContext(), data.getData());
                    // When CameraHelper.getPathFromUri yields an empty string, the crop screen gets the
                    // content Uri instead of a file path.
                    if (path.equals("")) {
                        ClipImageActivity.startWithUri(this, data.getData(), REQUEST_CROP);
                    } else {
                        ClipImageActivity.startWithPath(this, path, REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    // Reads the cropped file path from the "crop_image" extra and keeps it in
                    // cropImagePath, so later user binds do not overwrite the preview.
                    cropImagePath = data.getStringExtra("crop_image");
                    // Skipping the memory and disk caches makes Glide decode the file as it is
                    // now, rather than an earlier image cached for the same path.
                    Glide.with(this)
                            .load(new File(cropImagePath))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(new CropCircleTransformation(getContext()))
                            .error(R.drawable.img_avantar_default)
                            .placeholder(R.drawable.img_avantar_default)
                            .into(avatarView);
                    // Uploads the crop; uploadCallback fetches the user again on success.
                    new UploadAvatarUtil(getContext()).fetchStsAndUpload(getActivity(), cropImagePath, uploadCallback);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * Item 0 opens the gallery and item 1 the camera. For the camera, the target path is created
     * and stored first so onActivityResult can pass it on to the crop screen.
     */
    private void showAvatarSourceDialog() {
        new AlertDialog.Builder(getContext())
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            CameraHelper.openGallery(TabUserFragment.this);
                        } else {
                            cameraImagePath = CameraHelper.createImagePath(getContext());
                            CameraHelper.takePhoto(TabUserFragment.this, cameraImagePath);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It only handles MSG_AWARD,
     * toasting the description string in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_AWARD) {
                App.getInstance().showToast((String) msg.obj, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * On success it fetches the user again unless the fragment is detached; cropImagePath remains
     * set until event 10000 or 10001 clears it. On failure it logs the error and shows a message.
     */
    private UploadAvatarUtil.UploadCallback uploadCallback = new UploadAvatarUtil.UploadCallback() {
        @Override
        public void onSuccess() {
            if (!isDetached()) {
                MallTabNavigator.getInstance().fetchUser(getContext(), true);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            Logger2.e(e.getMessage());
            App.getInstance().showMessage("上传头像失败");
        }
    };

    /**
     * Ignores null. It stores the info, publishes the completeness flag and quark count on App,
     * then updates the header, sign-in button and counters.
     */
    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo;
            App.getInstance().setUserInfoComplete(userInfo.is_complete());
            App.getInstance().setQuark(userInfo.getQuark());
            // The server avatar is loaded only when no local crop is pending. The current drawable
            // serves as placeholder, so the old image stays shown until the new one is ready.
            if (TextUtils.isEmpty(cropImagePath)) {
                Glide.with(this).load(userInfo.getAvatar()).dontAnimate()
                    .transform(new CropCircleTransformation(getContext()))
                    .error(R.drawable.img_avantar_default)
                    .placeholder(avatarView.getDrawable())
                    .into(avatarView);
            }

            // A complete profile shows the edit button with the modify label plus name, school and
            // role. An incomplete profile shows only the button, with a prompt to complete the
            // profile.
            if (userInfo.is_complete()) {
                editButton.setText("修改");
                editButton.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                schoolView.setVisibility(View.VISIBLE);
                typeView.setVisibility(View.VISIBLE);
            } else {
                editButton.setText("点击完善个人信息");
                editButton.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.INVISIBLE);
                schoolView.setVisibility(View.INVISIBLE);
                typeView.setVisibility(View.INVISIBLE);
            }

            nameView.setText(userInfo.getReal_name());
            // Gender 0 removes the icon, 1 uses the men icon, and any other value uses the women
            // icon, drawn at the end of the name.
            if (userInfo.getGender() == 0) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                Drawable genderIcon = getContext().getResources().getDrawable(userInfo.getGender() == 1 ? R.drawable.icon_men : R.drawable.icon_women);
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, genderIcon, null);
            }
            schoolView.setText(userInfo.getSchool());
            typeView.setText(userInfo.getRoleStr());

            // Hides sign-in when the first task was done today. If the task list is null or empty,
            // the button's visibility is left unchanged.
            if (userInfo.getTask() != null && userInfo.getTask().size() > 0) {
                // The cast applies to getDone_at() before multiplying, so the product is computed
                // as a long. For example, 1000 seconds becomes 1,000,000 ms without int overflow.
                long doneTimeMills = (long) userInfo.getTask().get(0).getDone_at() * 1000;
                long nowTimeMills = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(doneTimeMills);
                // Both times are formatted as year-month-day in the default time zone, with 1
                // added because Calendar months start at 0. The two strings match only on the same
                // calendar day.
                String doneStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
                calendar.setTimeInMillis(nowTimeMills);
                String nowStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
                if (doneStr.equals(nowStr)) {
                    signinView.setVisibility(View.GONE);
                } else {
                    signinView.setVisibility(View.VISIBLE);
                }
            }
            protonView.setText("质子 X " + userInfo.getProton());
            neutronView.setText("中子 X " + userInfo.getNeutron());
        }
    }

    /**
     * Marks the guide done in both the preference and the field before showing the dialog, so
     * onViewCreated and onHiddenChanged stop showing it. Picking a subject closes the dialog and
     * starts switchSubject.
     */
    public void showSubjectDialog() {
        // 0 marks the subject guide as done
        if (guideState != 0) {
            SpUtil.putInt(getContext(), PrefKeys.KEY_IS_SHOW_GUIDE, 0);
            guideState = 0;
        }
        final SwitchSubjectDialog switchDialog = new SwitchSubjectDialog();
        switchDialog.setSubjects(SubjectManager.getSubjects());
        switchDialog.setListener(new SwitchSubjectDialog.OnSubjectClickListener() {
            @Override
            public void onSubjectClick(String subjectId, String subjectName) {
                switchDialog.dismiss();
                switchSubject(subjectId, subjectName);
            }
        });
        switchDialog.show(getChildFragmentManager());
    }

    /**
     * Records the choice and shows a blocking progress dialog while the server switches subject.
     * The dialog is dismissed on termination, on the result and on error.
     */
    private void switchSubject(final String subjectId, final String subjectName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("学科", subjectName);
        ZhugeSDK.getInstance().track(getContext(), "个人_学科选择_弹窗_选择", map);
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在切换学科...");
        progressDialog.show();
        userApi.switchSubject(subjectId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .doOnTerminate(progressDialog::dismiss)
                .subscribe(new ProgressSubscriber(getContext()) {
                    @Override
                    public void onNext(Object o) {
                        handleSwitch((BaseResponse) o);
                    }

                    public void handleSwitch(BaseResponse result) {
                        super.onNext(result);
                        progressDialog.dismiss();
                        // Code 1 updates the label and recreates the host activity, which rebuilds
                        // this fragment. Any other code shows the server message when it is
                        // non-empty.
                        if (result.getCode() == 1) {
                            currentSubjectView.setText(subjectName);
                            TabUserFragment.this.getActivity().recreate();
                        } else {
                            if (!TextUtils.isEmpty(result.getMsg())) {
                                App.getInstance().showMessage(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressDialog.dismiss();
                    }
                });

    }
}
