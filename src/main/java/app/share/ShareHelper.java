/*
 * Opens a share dialog for an activity. Its ShareDialogListener sends the chosen platform to the
 * given ShareHandler. The overload without a callback leaves results to that listener's toasts and
 * logs.
 */
package app.share;

import android.app.Activity;

import com.melrato.app.widget.dialog.ShareDilaog;

public class ShareHelper {

    public static void share(Activity activity, ShareHandler shareHandler) {
        ShareDilaog dilaog = new ShareDilaog(activity);
        dilaog.setShareListener(new ShareDialogListener(activity, shareHandler));
        dilaog.show();
    }

    public static void share(Activity activity, ShareCallback callback, ShareHandler shareHandler) {
        ShareDilaog dilaog = new ShareDilaog(activity);
        dilaog.setShareListener(new ShareDialogListener(activity, callback, shareHandler));
        dilaog.show();
    }
}
