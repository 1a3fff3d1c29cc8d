/*
 * Decides where the app goes at launch. onCreate either routes a supported link and finishes, or
 * increments the launch count and then waits a fixed delay (Google channel) or first asks the
 * server for an update. Every path that continues ends in startCountdown, whose timer opens the
 * user guide or the main screen and finishes the splash. Update dialogs and storage-permission
 * callbacks re-enter that flow through the static scheduleNavigation helper. onDestroy drops the
 * pending update subscription and the timer, so neither can navigate after the screen is gone.
 */
package com.melrato.app.activity.splash;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.bean.update.UpdateBean;
import com.melrato.app.function.update.UpdateService;
import com.melrato.app.widget.dialog.UpdateDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import app.config.PrefKeys;
import app.subject.SubjectRepository;
import app.update.UpdateChecker;
import app.ui.address.PermissionRationaleDialog;
import app.util.AppVersionUtil;
import app.util.DownloadManagerUtil;
import app.util.Logger2;
import app.util.SpUtil;
import app.util.UriRouter;

import java.util.List;

import rx.Subscriber;

public class SplashActivity extends BaseActivity {
    /**
     * Timer from the latest startCountdown call. onDestroy cancels it so onFinish cannot open
     * another screen after this one is destroyed.
     */
    public CountDownTimer countDownTimer;
    /**
     * Subscription for the running update check. It is kept so onDestroy can unsubscribe before
     * onNext or onError schedules navigation.
     */
    private Subscriber<UpdateBean> updateSubscriber;
    /**
     * Preference snapshots taken when a countdown starts. onFinish reads showGuide and
     * disclaimerAccepted through static accessors instead of reading preferences again.
     */
    public boolean loggedIn, showGuide, disclaimerAccepted;

    /**
     * Overridden with an empty body, so the splash screen skips whatever theme step BaseActivity
     * performs.
     */
    @Override
    public void applyTheme() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first-launch flag defaults to true when absent and is cleared on the first run. Both
        // branches then continue through handleLaunchIntent.
        boolean isFirst = SpUtil.get(SplashActivity.this, PrefKeys.KEY_IS_FIRST_LAUNCH_APP, true);
        if (isFirst) {
            // 首次启动标志位改变
            SpUtil.put(SplashActivity.this, PrefKeys.KEY_IS_FIRST_LAUNCH_APP, false);
            handleLaunchIntent();
        } else {
            handleLaunchIntent();
        }
    }

    /**
     * Either hands a supported link intent to UriRouter and finishes the splash at once, skipping
     * the update check and countdown, or continues with the normal flow in navigateNext.
     */
    private void handleLaunchIntent() {
        // 从最近任务重新打开时不再处理链接
        boolean shouldHandleUri = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
                && UriRouter.INSTANCE.isSupportedUri(getIntent());
        if (shouldHandleUri) {
            UriRouter.INSTANCE.handleUri(this, getIntent());
            // finish plus return keeps navigateNext from also running, which would start a second
            // navigation after the router has already taken over.
            finish();
            return;
        }

        navigateNext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop the pending update check so its callback cannot start a countdown or dialog.
        if (updateSubscriber != null) {
            updateSubscriber.unsubscribe();
            updateSubscriber = null;
        }

        if (countDownTimer != null) {
            // Cancelling before onFinish fires stops the timer from launching the guide or main
            // screen from a destroyed activity.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Requests storage and camera permissions together, and the rationale and settings dialogs
     * choose their text from the permissions listed. Each dialog's cancel button resumes the
     * launch regardless, while the request result resumes it only when all three are granted.
     */
    @Deprecated
    private void requestPermissions() {
        PermissionX.init(this)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope explainScope, List<String> list) {
                        PermissionRationaleDialog dialog = new PermissionRationaleDialog(SplashActivity.this, "权限申请", list);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("好的");
                        dialog.setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                continueLaunch(SplashActivity.this);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        // Example: a list of all three permissions gets the general tip, and a
                        // list with only CAMERA gets the camera tip. A list holding either storage
                        // permission gets the storage tip even when CAMERA is also in it.
                        if (list.size() == 3) {
                            dialog.setContent(getString(R.string.permission_tip));
                        } else if (list.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            dialog.setContent(getString(R.string.permission_storage_tip1));
                        } else if (list.contains(Manifest.permission.CAMERA)) {
                            dialog.setContent(getString(R.string.permission_camera_tip1));
                        }
                        explainScope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope forwardScope, List<String> list) {
                        PermissionRationaleDialog dialog = new PermissionRationaleDialog(SplashActivity.this, "权限申请", list);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("设置");
                        dialog.setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                continueLaunch(SplashActivity.this);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        if (list.size() == 3) {
                            dialog.setContent(getString(R.string.permission_tip));
                        } else if (list.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            dialog.setContent(getString(R.string.permission_storage_tip1));
                        } else if (list.contains(Manifest.permission.CAMERA)) {
                            dialog.setContent(getString(R.string.permission_camera_tip1));
                        }
                        forwardScope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean isAllGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
                        // Only a full grant continues the launch from this callback; after a
                        // denial, continuing is left to the dialogs' cancel buttons.
                        if (isAllGranted) {
                            continueLaunch(SplashActivity.this);
                        }
                    }
                });
    }

    private void navigateNext() {
        // The launch count starts from 0 when absent and rises by one on each pass here, so the
        // first run stores 1.
        int count = SpUtil.get(this, PrefKeys.KEY_LAUNCH_COUNT, 0);
        SpUtil.put(this, PrefKeys.KEY_LAUNCH_COUNT, count + 1);
        // Google-channel builds skip the server update check and navigate after a fixed 2000 ms.
        // Other builds navigate only once the update check reports back.
        if (App.getInstance().isGoogleChannel()) {
            startCountdown(2000);
        } else {
            checkUpdate();
        }

        // The guide flag is written as 1 only when absent (-1), so an existing value is never
        // overwritten. It is a different key from KEY_IS_SHOW_GUIDE_LAUNCH, which startCountdown
        // reads.
        int isShowGuide = SpUtil.get(this, PrefKeys.KEY_IS_SHOW_GUIDE, -1);
        if (isShowGuide == -1) {
            SpUtil.put(this, PrefKeys.KEY_IS_SHOW_GUIDE, 1);
        }
        // Runs right after the update check or countdown is started, without waiting for either.
        SubjectRepository.refreshSubjects();
    }

    /**
     * Static entry point the permission callbacks use to resume the launch flow on a given splash
     * instance.
     */
    public static void continueLaunch(SplashActivity splashActivity) {
        splashActivity.handleLaunchIntent();
    }

    private void checkUpdate() {
        // An error navigates after 1500 ms, and a version_code of 0 navigates after 1000 ms. A
        // newer version shows an update dialog and leaves navigation to its buttons. Every other
        // outcome reaches the 2000 ms navigation at the end of onNext.
        updateSubscriber = new Subscriber<UpdateBean>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable throwable) {
                // Navigation is scheduled before the detailed message is logged. The null checks
                // avoid building that log line from a missing message.
                Logger2.log("SplashActivity", "检查更新失败 ");
                scheduleNavigation(SplashActivity.this, 1500);
                if (throwable != null && throwable.getMessage() != null) {
                    Logger2.log("SplashActivity", "检查更新失败 " + throwable.getMessage());
                }
            }

            @Override
            public void onNext(final UpdateBean updateBean) {
                // Only code 1 counts as an update answer; any other code goes straight to the 2000
                // ms navigation below.
                if (updateBean.getCode() == 1) {
                    int currentCode = 0;
                    currentCode = AppVersionUtil.getVersionCode(getDialogContext(SplashActivity.this));
                    int updateCode = updateBean.version_code;
                    // A version_code of 0 continues after 1000 ms without being compared to the
                    // installed version.
                    if (updateCode == 0) {
                        scheduleNavigation(SplashActivity.this, 1000);
                        return;
                    }
                    // Example: installed 5, must_update_code 6, version_code 7 shows the mandatory
                    // dialog, and installed 5, must_update_code 5, version_code 7 shows the
                    // optional one. Installed 7, must_update_code 8, version_code 7 shows no
                    // dialog and falls through to the 2000 ms navigation.
                    if (updateBean.must_update_code > currentCode) {
                        // 必须升级
                        final boolean mustUpdate = true;
                        if (currentCode < updateCode) {
                            // 显示提示更新的对话框
                            final UpdateDialog updateDialog = new UpdateDialog(getUpdateContext(SplashActivity.this));
                            // Both flags block back presses and outside taps, so the user must
                            // pick one of the two buttons.
                            updateDialog.setCanceledOnTouchOutside(false);
                            updateDialog.setCancelable(false);
                            updateDialog.show();

                            // 必须升级，取消改为退出
                            updateDialog.setCancelText("退出");
                            // Each literal backslash-plus-n pair in the server text becomes a real
                            // line break, then trim strips the outer whitespace.
                            updateDialog.setTitle(updateBean.version_name + "更新")
                                    .setContent(updateBean.content.replace("\\n", "\n").trim())
                                    .setOnUpdateClickListener(new UpdateDialog.OnUpdateListener() {
                                        @Override
                                        public void onUpdateClick(Dialog dialog) {
                                            dialog.dismiss();
                                            startUpdateDownload(SplashActivity.this, updateBean, mustUpdate);
                                        }
                                    })
                                    .setOnCancelClickListener(new UpdateDialog.OnCancelListener() {
                                        @Override
                                        public void onCancelClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // mustUpdate is fixed to true in this branch, so
                                            // cancelling finishes the splash without moving on.
                                            if (mustUpdate) {
                                                finish();
                                            } else {
                                                scheduleNavigation(SplashActivity.this, 1000);
                                            }
                                        }
                                    });
                            // Called after the dialog is shown, on both paths that show an update
                            // dialog.
                            DownloadManagerUtil.showDownloadManagerDisabledDialog(SplashActivity.this);
                            // Returning here keeps the fall-through navigation at the end of
                            // onNext from running alongside the dialog.
                            return;
                        }
                    } else {
                        // 非必须升级
                        if (currentCode < updateCode) {
                            // 显示提示更新的对话框
                            final boolean mustUpdate = false;
                            final UpdateDialog updateDialog = new UpdateDialog(getUpdateContext(SplashActivity.this));
                            updateDialog.setCanceledOnTouchOutside(false);
                            updateDialog.setCancelable(false);
                            updateDialog.show();
                            updateDialog.setTitle(updateBean.version_name + "更新")
                                    .setContent(updateBean.content.replace("\\n", "\n").trim())
                                    .setOnUpdateClickListener(new UpdateDialog.OnUpdateListener() {
                                        @Override
                                        public void onUpdateClick(Dialog dialog) {
                                            dialog.dismiss();
                                            startUpdateDownload(SplashActivity.this, updateBean, mustUpdate);
                                        }
                                    })
                                    .setOnCancelClickListener(new UpdateDialog.OnCancelListener() {
                                        @Override
                                        public void onCancelClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // Declining an optional update moves on to the next
                                            // screen after 1000 ms.
                                            scheduleNavigation(SplashActivity.this, 1000);
                                        }
                                    });
                            DownloadManagerUtil.showDownloadManagerDisabledDialog(SplashActivity.this);
                            return;
                        }
                    }
                }

                // 无需更新，进入应用
                scheduleNavigation(SplashActivity.this, 2000);
            }
        };
        UpdateChecker.checkUpdate(updateSubscriber);
    }

    /**
     * Returns the inherited activity field as the context for update dialogs. getDialogContext,
     * getDownloadContext, getStorageContext and getPermissionContext return the same field.
     */
    public static Context getUpdateContext(SplashActivity splashActivity) {
        return splashActivity.activity;
    }

    public static void startUpdateDownload(SplashActivity splashActivity, UpdateBean updateBean, boolean mMustUpdate) {
        splashActivity.downloadUpdate(updateBean, mMustUpdate);
    }

    public static Context getDialogContext(SplashActivity splashActivity) {
        return splashActivity.activity;
    }

    /**
     * Shared entry point that dialogs, listeners and the update subscriber use to start the
     * countdown on a given instance.
     */
    public static void scheduleNavigation(SplashActivity splashActivity, long duration) {
        splashActivity.startCountdown(duration);
    }

    /**
     * Preferences are read once here, when the timer starts, so a change made during the countdown
     * is not seen by onFinish. The 1000 ms tick interval does nothing because onTick is empty.
     */
    private void startCountdown(long duration) {
        loggedIn = SpUtil.get(SplashActivity.this, PrefKeys.KEY_IS_LOGIN, false);
        showGuide = SpUtil.get(SplashActivity.this, PrefKeys.KEY_IS_SHOW_GUIDE_LAUNCH, true);
        disclaimerAccepted = SpUtil.get(SplashActivity.this, PrefKeys.KEY_IS_AGREE_DISCLAIMER, false);
        countDownTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // The main screen, tab 1, opens only when the guide flag is false and the
                // disclaimer was accepted. Example: on a first install the guide flag defaults to
                // true, so the user goes to the guide, which clears the flag; a later launch with
                // the disclaimer accepted then goes straight to the main screen.
                if (!isGuideEnabled(SplashActivity.this) && isDisclaimerAccepted(SplashActivity.this)) {
                    MainActivity.launchWithTab(SplashActivity.this, 1);
                    finish();
                } else {
                    UserGuideActivity.launch(SplashActivity.this);
                    finish();
                }
            }
        }.start();
    }

    public static boolean isGuideEnabled(SplashActivity splashActivity) {
        return splashActivity.showGuide;
    }

    public static boolean isDisclaimerAccepted(SplashActivity splashActivity) {
        return splashActivity.disclaimerAccepted;
    }

    /**
     * Write access to storage is requested before UpdateService downloads from updateBean.url.
     * mMustUpdate is passed to both permission listeners so their cancel buttons know whether to
     * continue the launch.
     */
    private void downloadUpdate(final UpdateBean updateBean, final boolean mMustUpdate) {
        PermissionX.init(SplashActivity.this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new StorageRationaleListener(this, mMustUpdate))
                .onForwardToSettings(new StorageDeniedListener(this, mMustUpdate))
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean isAllGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
                        if (isAllGranted) {
                            UpdateService.startDownload(getDownloadContext(SplashActivity.this), updateBean.url);
                            // After a grant, a mandatory update keeps the splash in place, while
                            // an optional one continues after 1000 ms.
                            if (!mMustUpdate) {
                                scheduleNavigation(SplashActivity.this, 1000);
                            }
                        }
                    }
                });
    }

    public static Context getDownloadContext(SplashActivity splashActivity) {
        return splashActivity.activity;
    }

    public static Context getStorageContext(SplashActivity splashActivity) {
        return splashActivity.activity;
    }

    public static Context getPermissionContext(SplashActivity splashActivity) {
        return splashActivity.activity;
    }

}
