/*
 * Strategy that shares to a chosen platform and reports the outcome to the given listener.
 */
package app.share;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareHandler {
    void share(Activity activity, SHARE_MEDIA platform, UMShareListener umShareListener);
}
