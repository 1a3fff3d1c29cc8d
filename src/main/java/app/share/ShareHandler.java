package app.share;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;

import e.d0.f.b.d_2;

/**
 * Shares to the chosen platform and reports the result through the given UMShareListener.
 */
public interface ShareHandler {
    void share2(Activity activity, d_2 platform, UMShareListener umShareListener);
}
