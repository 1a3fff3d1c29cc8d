/*
 * Connects the share dialog's platform choice to a ShareHandler, and turns the share SDK's result
 * events into log lines, toasts and optional ShareCallback calls. When a platform is picked, the
 * handler gets the activity, the platform and this object's umShareListener, so the handler's
 * share outcome comes back through this class.
 */
package app.share;

import android.app.Activity;

import com.melrato.app.activity.App;
import com.melrato.app.widget.dialog.ShareDilaog;
import com.umeng.socialize.UMShareListener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import app.util.Logger2;

public class ShareDialogListener implements ShareDilaog.OnShareListener {
    public Activity activity;
    public ShareCallback shareCallback;
    public ShareHandler shareHandler;
    /**
     * Log tag, replaced in each constructor with the activity's simple class name.
     */
    public String tag = "";

    public ShareDialogListener(Activity activity, ShareHandler shareHandler) {
        this.activity = activity;
        this.shareHandler = shareHandler;
        tag = activity.getClass().getSimpleName();
    }

    public ShareDialogListener(Activity activity, ShareCallback callback, ShareHandler shareHandler) {
        this.activity = activity;
        this.shareCallback = callback;
        this.shareHandler = shareHandler;
        tag = activity.getClass().getSimpleName();
    }

    @Override
    public void onPlatformSelected(SHARE_MEDIA platform) {
        shareHandler.share(activity, platform, umShareListener);
    }

    /**
     * Reads shareCallback and tag when each event fires, so the values set in the constructor are
     * in place by then; onStart is ignored and a cancel only logs, so ShareCallback hears only of
     * success and error.
     */
    public UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger2.debug(tag, "platform" + platform + " share success!!");
            App.getInstance().showToast("分享成功");

            if (shareCallback != null) {
                shareCallback.onSuccess(platform);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Logger2.debug(tag, "platform" + platform + " share error!!");
            if (t != null) {
                Logger2.error(tag, t.getMessage());
            }

            App.getInstance().showToast("分享失败");

            if (shareCallback != null) {
                shareCallback.onFailure(platform, t);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger2.debug(tag, "platform" + platform + " share cancel!!");
        }
    };
}
