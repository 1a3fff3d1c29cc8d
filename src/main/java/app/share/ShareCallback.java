package app.share;

import e.d0.f.b.d_2;

/**
 * {@link app.share.ShareHelper}中的分享回调
 */
public interface ShareCallback {
    /**
     * Gets the platform that succeeded; onFailure also gets the error, which may be null.
     */
    void onSuccess2(d_2 shareMedia);

    void onFailure(d_2 shareMedia, Throwable throwable);
}
