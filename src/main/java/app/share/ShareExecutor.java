/*
 * Performs one share from a ShareParams. A null platform copies the URL to the clipboard. Any
 * other platform gets a web-link share built from the URL, title, description and thumbnail, sent
 * through the share SDK, and its outcome goes to the given listener.
 */
package app.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareExecutor implements ShareHandler {

    public ShareParams params;

    public ShareExecutor(ShareParams params) {
        this.params = params;
    }

    @Override
    public void share(Activity activity, SHARE_MEDIA platform, UMShareListener umShareListener) {
        // A null platform is the copy-link choice; with an empty or null url nothing is copied and
        // no toast is shown.
        if (platform == null) {
            if (!TextUtils.isEmpty(params.url)) {
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData 
                ClipData mClipData = ClipData.newPlainText("copylink", params.url);
                // 将ClipData内容放到系统剪贴板里。 
                clip.setPrimaryClip(mClipData);
                App.getInstance().showToast("复制链接成功");
            }
        } else {
            // Fields are read from params at share time, so any edits made to the same ShareParams
            // before a platform is picked are used.
            UMWeb web = new UMWeb(params.url);
            web.setTitle(params.title);
            web.setDescription(params.description);
            // Without a thumbnail, only SINA gets the app logo as a fallback; other platforms
            // share with no thumbnail at all.
            if (params.thumbnail == null) {
                if (platform == SHARE_MEDIA.SINA) {
                    UMImage thumb = new UMImage(activity, R.mipmap.logo);
                    web.setThumb(thumb);
                }
            } else {
                web.setThumb(new UMImage(activity, params.thumbnail));
            }
            // For WEIXIN_CIRCLE, description replaces the title set above, and the description
            // becomes an empty string.
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                web.setTitle(params.description);
                web.setDescription("");
            }

            new ShareAction(activity)
                    .setPlatform(platform)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        }
    }
}
