/*
 * Hosts the user settings screen. It restores three persisted switches and the theme value from
 * SpUtil preferences, shows the version and the image-cache size, and routes each row click to
 * another screen, a network call or a dialog. onCreate must run initViews before getData, because
 * getData reads and wires the views that initViews looks up. Switch changes all go through
 * switchListener, which writes a preference only after the user or the push service confirms the
 * change, and moves the switch back otherwise. The update check leads through UpdateDialog and a
 * storage permission request to UpdateService.
 */
package com.melrato.app.activity.user.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.ZxPdfViewerAty;
import com.melrato.app.activity.user.delivery.DeliveryListAty;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.update.UpdateBean;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.function.update.UpdateService;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.UpdateDialog;
import com.umeng.socialize.UMShareAPI;

import app.api.LoginApi;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.cache.GlideCacheManager;
import app.cache.PicassoCacheManager;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.subject.SubjectRepository;
import app.update.UpdateChecker;
import app.network.ApiClient;
import app.ui.address.PermissionRationaleDialog;
import app.util.AnalyticsTracker;
import app.util.AppVersionUtil;
import app.util.ClickUtils;
import app.util.Logger2;
import app.util.SpUtil;

import app.permission.PermissionRequest;
import app.permission.context.PermissionDeniedContext;
import app.permission.context.PermissionGrantedContext;
import app.permission.listener.PermissionDeniedAction;
import app.permission.listener.PermissionDeniedListener;
import app.permission.listener.PermissionGrantedListener;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePalApplication;

import rx.Observable;
import rx.Subscriber;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag for the Logger2 calls made when the push channel is shut down and when the update
     * check fails.
     */
    public static final String TAG = "SettingActivity";

    /**
     * Preference keys used with SpUtil. When read, the two video keys default to false and the
     * push key defaults to true, so with nothing stored, mobile-data video starts off and push
     * starts on.
     */
    public static final String WATCH_VIDEO_BY_PHONE_NET = "watch_video_by_phone_net"; // 移动网络观看视频
    public static final String DOWNLOAD_VIDEO_BY_PHONE_NET = "download_video_by_phone_net"; // 移动网络下载视频
    public static final String PUSH_MESSAGE = "push_message";

    public TitleBar titleBar;
    /**
     * These view fields are assigned in initViews and stay null until onCreate has called it, so
     * no code may touch them before that.
     */
    public TextView changePwdText,aboutText,shareText,logoutText,cacheSizeText,checkUpdateText,versionNameText;
    public Switch watchVideoSwitch,downloadVideoSwitch,notificationSwitch,darkThemeSwitch;
    public RelativeLayout clearCacheLayout;
    public View darkThemeContainer;
    public TextView recordText;
    /**
     * This is read during field initialization, before the activity has a base context, so the
     * application context from LitePalApplication is used. 100 is the default, and 101 is the
     * value stored while the dark theme switch is on. recreate() builds a new instance, which
     * reads the saved value here again.
     */
    public int currentTheme = SpUtil.getInt(LitePalApplication.getContext(), "CURRENT_THEME", 100);
    /**
     * One LoginApi is built from the shared Retrofit instance for each activity instance, and it
     * is used only for the logout request.
     */
    public LoginApi userService = ApiClient.getRetrofit().create(LoginApi.class);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The order matters: getData dereferences the switches and text views that initViews
        // assigns.
        initViews();
        getData();
    }

    /**
     * Restores the saved switch states before attaching switchListener, so setting them does not
     * open the mobile-data dialogs or call the push service. The dark theme switch is already set
     * in initViews for the same reason.
     */
    private void getData() {
        boolean watch = SpUtil.getBoolean(this, WATCH_VIDEO_BY_PHONE_NET, false);
        boolean download = SpUtil.getBoolean(this, DOWNLOAD_VIDEO_BY_PHONE_NET, false);
        boolean pushMessage = SpUtil.getBoolean(this, PUSH_MESSAGE, true);

        watchVideoSwitch.setChecked(watch);
        downloadVideoSwitch.setChecked(download);
        notificationSwitch.setChecked(pushMessage);

        watchVideoSwitch.setOnCheckedChangeListener(switchListener);
        downloadVideoSwitch.setOnCheckedChangeListener(switchListener);
        notificationSwitch.setOnCheckedChangeListener(switchListener);
        darkThemeSwitch.setOnCheckedChangeListener(switchListener);

        // Release builds show only the version name. Other builds add the version code after it,
        // separated by a space.
        if (App.getInstance().isRelease()) {
            versionNameText.setText(AppVersionUtil.getVersionName(this));
        } else {
            versionNameText.setText(AppVersionUtil.getVersionName(this) + " " + AppVersionUtil.getVersionCode(this));
        }

        // Starts the asynchronous size calculation. The text is filled in when its onNext arrives.
        refreshCacheSize();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("设置");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        changePwdText = findViewById(R.id.tv_changepwd);
        watchVideoSwitch = findViewById(R.id.switch_watch_video);
        downloadVideoSwitch = findViewById(R.id.switch_download_video);
        notificationSwitch = findViewById(R.id.switch_notification);
        darkThemeSwitch = findViewById(R.id.switch_darktheme);
        aboutText = findViewById(R.id.tv_about);
        clearCacheLayout = findViewById(R.id.rl_clear_cache);
        shareText = findViewById(R.id.tv_share);
        logoutText = findViewById(R.id.tv_logout);
        cacheSizeText = findViewById(R.id.tv_cachesize);
        checkUpdateText = findViewById(R.id.tv_checkupdate);
        versionNameText = findViewById(R.id.tv_versionname);
        recordText = findViewById(R.id.tv_record);

        // Every row shares this activity as its click listener, and onClick tells the rows apart
        // by view id.
        changePwdText.setOnClickListener(this);
        findViewById(R.id.tv_change_phone_number).setOnClickListener(this);
        findViewById(R.id.tv_bind_account).setOnClickListener(this);
        findViewById(R.id.tv_teacher).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        aboutText.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        checkUpdateText.setOnClickListener(this);
        findViewById(R.id.tv_video_download).setOnClickListener(this);
        recordText.setOnClickListener(this);

        // Set here, before getData attaches the listener, so restoring the saved theme does not
        // trigger recreate().
        darkThemeSwitch.setChecked(currentTheme == 101);

        // Google Play builds hide the in-app update check row entirely.
        if(App.getInstance().isGooglePlayBuild() ) {
            findViewById(R.id.checkupdate_container).setVisibility(View.GONE);
        }

        darkThemeContainer = findViewById(R.id.darktheme_container);
        // The dark theme toggle appears only in non-release builds.
        darkThemeContainer.setVisibility(App.getInstance().isRelease() ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles all four switches, told apart by id. isChecked is final so the dialog and push
     * callbacks can read it later. Those callbacks run after the switch has already moved, so a
     * refusal is undone with setChecked, and that call re-enters this listener with the opposite
     * value.
     */
    public CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.switch_watch_video:
                            // Turning the switch on asks for confirmation first, and only the
                            // positive button writes the preference. Declining or cancelling sets
                            // the switch back to false, which re-enters this listener through the
                            // else branch and stores false. Turning it off is stored at once, with
                            // no dialog.
                            if (isChecked) {
                                new AlertDialog.Builder(SettingActivity.this)
                                        .setTitle("提醒")
                                        .setMessage(R.string.setting_hint_1)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // isChecked is true on this path, so this stores
                                                // true.
                                                SpUtil.putBoolean(SettingActivity.this, WATCH_VIDEO_BY_PHONE_NET, isChecked);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        watchVideoSwitch.setChecked(false);
                                                    }
                                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        watchVideoSwitch.setChecked(false);
                                                    }
                                                }).show();
                            } else {
                                SpUtil.putBoolean(SettingActivity.this, WATCH_VIDEO_BY_PHONE_NET, isChecked);
                            }
                            break;
                        // Uses the same confirm-then-save flow as the watch switch, but for the
                        // download key.
                        case R.id.switch_download_video:
                            if (isChecked) {
                                new AlertDialog.Builder(SettingActivity.this)
                                        .setTitle("提醒")
                                        .setMessage(R.string.setting_hint_1)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                SpUtil.putBoolean(SettingActivity.this, DOWNLOAD_VIDEO_BY_PHONE_NET, isChecked);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                downloadVideoSwitch.setChecked(false);
                                            }
                                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                downloadVideoSwitch.setChecked(false);
                                            }
                                        }).show();
                            } else {
                                SpUtil.putBoolean(SettingActivity.this, DOWNLOAD_VIDEO_BY_PHONE_NET, isChecked);
                            }
                            break;
                        case R.id.switch_notification:
                            // The preference is written only when the push service reports
                            // success, so it follows the actual channel state. On failure the
                            // switch is moved back, and that setChecked call fires this listener
                            // again, which sends the opposite channel request.
                            if (isChecked) {
                                PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        SpUtil.putBoolean(SettingActivity.this, PUSH_MESSAGE, isChecked);
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMessage) {
                                        notificationSwitch.setChecked(false);
                                    }
                                });
                            } else {
                                PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        SpUtil.putBoolean(SettingActivity.this, PUSH_MESSAGE, isChecked);
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMessage) {
                                        notificationSwitch.setChecked(true);
                                    }
                                });
                            }
                            break;
                        // Saves 100 or 101 and then recreates the activity, so the new instance
                        // reads the theme value from preferences in its field initializer.
                        case R.id.switch_darktheme:
                            if (isChecked) {
                                currentTheme = 101;
                            } else {
                                currentTheme = 100;
                            }
                            // Written through the application context, which is the same context
                            // used to read the value in the field initializer.
                            SpUtil.putInt(LitePalApplication.getContext(), "CURRENT_THEME", currentTheme);
                            recreate();
                            break;
                        default:
                            break;
                    }

                }
            };

    @Override
    public void onClick(View v) {
        // 防止快速重复点击
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_changepwd: //修改密码
                AnalyticsTracker.INSTANCE.trackEvent(this,"设置_修改密码_点击");
                ResetPwdActivity.start(this);
                break;
            case R.id.tv_about: //关于
                AnalyticsTracker.INSTANCE.trackEvent(this,"设置_关于质心_点击");
                AboutActivity.start(this);
                break;
            case R.id.rl_clear_cache: //清除缓存
                AnalyticsTracker.INSTANCE.trackEvent(this,"设置_清除缓存_点击");
                clearCache();
                break;
            case R.id.tv_share:  //推荐给好友
                AnalyticsTracker.INSTANCE.trackEvent(this,"设置_分享_点击");

                // The description puts the string stored under "leader_check" into its %s slot.
                // The title goes through String.format with no arguments, so it is used as
                // written. Results from the share SDK come back through onActivityResult.
                ShareParams params = new ShareParams();
                params.title = String.format("示例课堂");
                params.description = String.format("[示例课堂]这里有%s和自主招生的一切!", SpUtil.getString(activity, "leader_check"));
                params.url = App.getInstance().getWebBaseUrl();
                params.thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                ShareHelper.share(this, new ShareExecutor(params));
                break;
            case R.id.tv_logout: //退出登录
                // Logout is confirmed in a dialog. The positive button starts the request and
                // dismisses the dialog right away, without waiting for the response.
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle("退出登录")
                        .setMessage("是否确认退出登录？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //进行退出登录操作
                        userService.logout().compose(bindLifecycle())
                                .compose(RxSchedulers.ioToMain())
                                .subscribe(new ZXSubscriber<String>(SettingActivity.this) {
                                    @Override
                                    public void onNext(String s) {
                                        // Local cleanup runs only after the server logout
                                        // succeeds. The login flags are cleared, the push channel
                                        // is switched off with a result that is only logged, the
                                        // gift-shield flag is reset, the stored cookies are
                                        // removed and the current subject is emptied. Then
                                        // MainActivity.launchLogout takes over navigation.
                                        super.onNext(s);
                                        SpUtil.putBoolean(SettingActivity.this, PrefKeys.KEY_IS_LOGIN, false);
                                        SpUtil.setLoginState(SettingActivity.this, false);

                                        //关闭消息推送
                                        PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                                            @Override
                                            public void onSuccess(String msg) {
                                                Logger2.i(TAG, "阿里推送 关闭成功 " + msg);
                                            }

                                            @Override
                                            public void onFailed(String errorCode, String errorMsg) {
                                                Logger2.i(TAG, "阿里推送 关闭失败 " + errorCode);
                                            }
                                        });
                                        SpUtil.putBoolean(SettingActivity.this, PrefKeys.KEY_IS_SHEILD_GIFT, false);
                                        SpUtil.remove(SettingActivity.this, "cookies");
                                        SubjectRepository.saveCurrentSubject("");
                                        MainActivity.launchLogout(SettingActivity.this);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }
                                });

                        dialog.dismiss();
                    }
                }).show();
                break;
            // The subscriber below decides both whether to prompt for an update and whether that
            // prompt may be dismissed.
            case R.id.tv_checkupdate: //检查更新
                UpdateChecker.checkUpdate(new Subscriber<UpdateBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure with a null throwable or no message is dropped, with no log
                        // and no toast.
                        if(e != null && e.getMessage() != null) {
                            Logger2.e(TAG, "检查更新失败 " + e.getMessage());
                            App.getInstance().showToast("检查更新失败");
                        }
                    }

                    @Override
                    public void onNext(final UpdateBean update) {
                        // Only a response with code 1 is acted on. A version_code of 0 is treated
                        // as carrying no update, and the check ends silently.
                        if (update.getCode() == 1) {
                            int old_version_code = AppVersionUtil.getVersionCode(activity);
                            int new_version_code = update.version_code;
                            if(new_version_code == 0) {
                                return;
                            }

                            // An update is forced when must_update_code is above the installed
                            // code. Example: installed 40 and offered 45 with must_update_code 42
                            // gives a forced dialog, while must_update_code 40 makes it optional.
                            // If the installed code is not below the offered one, only the
                            // up-to-date toast is shown.
                            final boolean update_must = update.must_update_code > old_version_code;
                                if (old_version_code < new_version_code) {
                                    // 强制更新时取消即退出应用
                                    final boolean exitOnCancel = update_must;
                                    // exitOnCancel copies update_must into a final local so the
                                    // cancel listener below can read it.
                                    final UpdateDialog updateDialog = new UpdateDialog(activity);
                                    // The dialog is not cancelable for forced updates; only the
                                    // cancel button path calls launchExit.
                                    updateDialog.setCancelable(!update_must);
                                    updateDialog.setCanceledOnTouchOutside(!update_must);
                                    updateDialog.show();
                                    // For a forced update the cancel button is relabelled as exit,
                                    // and clicking it goes to MainActivity.launchExit instead of
                                    // only closing the dialog.
                                    if (update_must) {
                                        updateDialog.setCancelText("退出");
                                    }
                                    // Any literal backslash-n pair in content becomes a real line
                                    // break, and the result is trimmed before display.
                                    updateDialog.setTitle(update.version_name + "更新")
                                            .setContent(update.content.replace("\\n", "\n").trim())
                                            .setOnUpdateClickListener(new UpdateDialog.OnUpdateListener() {
                                                @Override
                                                public void onUpdateClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                    // Downloading waits on the storage permission flow,
                                                    // and the dialog is dismissed first.
                                                    requestStoragePermissionAndUpdate(update);
                                                }
                                            }).setOnCancelClickListener(new UpdateDialog.OnCancelListener() {
                                        @Override
                                        public void onCancelClick(Dialog dialog) {
                                            dialog.dismiss();
                                            if (exitOnCancel) {
                                                MainActivity.launchExit(activity);
                                            }
                                        }
                                    });
                                } else {
                                    App.getInstance().showToast("当前已是最新版本");
                                }
                        }
                    }
                });
                break;

            case R.id.tv_record:
                ZxPdfViewerAty.start(this, "备案公示", "https://static.school.example/docs/websiteinfo/pdf/%E7%BD%91%E6%A0%A1%E5%A4%87%E6%A1%88%E5%85%AC%E7%A4%BA.pdf");
                break;

            case R.id.tv_teacher:
                BrowerActivity.launch(this, "https://zt.school.example/teachers/");

                break;
            case R.id.rl_address:
                // 设置-地址
                AnalyticsTracker.INSTANCE.trackEvent(this, "设置_地址_点击");

                DeliveryListAty.start(this);
                break;
            case R.id.tv_change_phone_number:
                // 每月仅可修改一次手机号，先获取上次修改时间
                ApiClient.getRetrofit().create(UserApi.class).getUserInfo()
                        .compose(RxSchedulers.ioToMain())
                        .compose(bindLifecycle())
                        .subscribe(new ZXSubscriber<UserInfo>(this) {
                            @Override
                            public void onNext(UserInfo userInfo) {
                                super.onNext(userInfo);
                                // Code 1 marks a usable response. Any other code ends here, with
                                // no message from this screen.
                                int code = userInfo.getCode();
                                if (code == 1) {
                                    // modify_mobile_at is in seconds, hence the multiplication by
                                    // 1000. A value of 0 or below means no earlier change, so the
                                    // change screen opens directly.
                                    long modify_mobile_at = userInfo.getModify_mobile_at();
                                    if (modify_mobile_at > 0) {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(modify_mobile_at * 1000);
                                        int modify_mobile_year = calendar.get(Calendar.YEAR);
                                        int modify_mobile_month = calendar.get(Calendar.MONTH) + 1;

                                        calendar.setTimeInMillis(System.currentTimeMillis());
                                        int now_year = calendar.get(Calendar.YEAR);
                                        int now_month = calendar.get(Calendar.MONTH) + 1;
                                        // Both instants go through the same Calendar in the device
                                        // time zone, so adding 1 to the zero-based month only
                                        // keeps the pair comparable. Only an exact year and month
                                        // match blocks the change. A change on the last day of one
                                        // month still allows another on the first day of the next,
                                        // and the same month in an earlier year does not match.
                                        if (now_year == modify_mobile_year && now_month == modify_mobile_month) {
                                            App.getInstance().showToast("您本月修改手机号的机会已用完，请下个月再试");
                                        } else {
                                            ChangePhoneNumberAty.start(SettingActivity.this);
                                        }
                                    } else {
                                        ChangePhoneNumberAty.start(SettingActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        });
                break;
            case R.id.tv_video_download:
                VideoCacheSettingAty.start(this);
                break;
            case R.id.tv_bind_account:
                BindAccountAty.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK, so share flows started from the share
        // row can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the Glide and Picasso disk caches inside the observable. Both calls run before their
     * results are combined, so a failed first clear does not skip the second. The observable emits
     * true only if both report success. Errors reach an empty onError and are dropped.
     */
    private void clearCache() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean glideClear = GlideCacheManager.getInstance().clearDiskCache();
                boolean picassoClear = PicassoCacheManager.getInstance().clearDiskCache();
                subscriber.onNext(glideClear && picassoClear);
                subscriber.onCompleted();
            }
        }).compose(bindLifecycle()).compose(RxSchedulers.<Boolean>ioToMain()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean b) {
                // The toast appears only on full success, but the size is recalculated either way,
                // so a partial clear still shows the smaller figure.
                if(b) App.getInstance().showIconToast("清理完成", Toast.LENGTH_SHORT);
                refreshCacheSize();
            }
        });
    }

    /**
     * Adds the two disk cache sizes in bytes and shows the total in megabytes with two decimals.
     * Errors are ignored, so the text keeps its previous value.
     */
    private void refreshCacheSize() {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long glidesize = GlideCacheManager.getInstance().getDiskCacheSize();
                long picassoSize = PicassoCacheManager.getInstance().getDiskCacheSize();
                subscriber.onNext(glidesize + picassoSize);
                subscriber.onCompleted();
            }
        }).compose(bindLifecycle()).compose(RxSchedulers.<Long>ioToMain()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long size) {
                DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
                // Example: 5242880 bytes gives 5.00MB, 1572864 bytes gives 1.50MB, and an empty
                // cache shows 0.00MB.
                float filesize = (float) size / 1024 / 1024;// 字节换算为MB
                String size_all = df.format(filesize) + "MB";//把抓到的size后面加上适当的单位(MB)。
                cacheSizeText.setText(size_all);
            }
        });
    }

    /**
     * Adds no task flags, so callers should pass an Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 申请存储权限，授权后下载更新包
     * @param update 更新信息
     */
    private void requestStoragePermissionAndUpdate(final UpdateBean update) {
        // Asks only for WRITE_EXTERNAL_STORAGE. Both the rationale dialog and the denied dialog
        // are handed to the permission library through context.execute, and each has a cancel
        // button that only dismisses it. The denied variant labels its positive button as
        // settings. The explanation text is set only when the permission list is non-empty.
        PermissionRequest.with(this)
                .permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .rationale(new PermissionDeniedListener() {
                    @Override
                    public void showRationale(PermissionGrantedContext context, List<String> permissions) {
                        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity,"权限申请", permissions);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        if (permissions.size() != 0){
                            dialog.setContent(getString(R.string.permission_storage_update));
                        }
                        context.execute(dialog);
                    }
                })
                .onDenied(new PermissionDeniedAction() {
                    @Override
                    public void onAction(PermissionDeniedContext context, List<String> permissions) {
                        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity,"权限申请", permissions);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        if (permissions.size() != 0){
                            dialog.setContent(getString(R.string.permission_storage_update));
                        }
                        context.execute(dialog);
                    }
                })
                .callback(new PermissionGrantedListener() {
                    @Override
                    public void onResult(boolean allGranted, List<String> granted, List<String> deniedForever) {
                        // The download starts only when every requested permission was granted.
                        // Otherwise nothing more happens from this screen.
                        if (allGranted){
                            UpdateService.startDownload(activity, update.url);
                        }
                    }
                });
    }
}
