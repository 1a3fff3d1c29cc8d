/*
 * Receives per-platform share outcomes; onFailure gets the throwable exactly as the share SDK gave
 * it, which may be null.
 */
package app.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * {@link app.share.ShareHelper}中的分享回调
 */
public interface ShareCallback {
    void onSuccess(SHARE_MEDIA shareMedia);

    void onFailure(SHARE_MEDIA shareMedia, Throwable throwable);
}
