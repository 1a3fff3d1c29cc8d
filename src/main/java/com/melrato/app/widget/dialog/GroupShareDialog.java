/*
 * Bottom sheet with four share targets, each of which sends the same web link through the Umeng
 * share SDK. The link, title, description and thumbnail URL are plain fields filled by the setters
 * and read only when a target is tapped, so they can be set at any time before that. Every handled
 * tap ends by dismissing the sheet.
 */
package com.melrato.app.widget.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.widget.ZXBottomDialog;
import com.umeng.socialize.ShareAction;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class GroupShareDialog extends ZXBottomDialog implements View.OnClickListener {

    public String url;
    public String title;
    public String description;
    public String imageUrl;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_dialog_group_share, container, false);
        bindClickListeners(view);
        return view;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.ll_wechat).setOnClickListener(this);
        view.findViewById(R.id.ll_wechat_circle).setOnClickListener(this);
        view.findViewById(R.id.ll_qq).setOnClickListener(this);
        view.findViewById(R.id.ll_qzone).setOnClickListener(this);
        view.findViewById(R.id.ll_poster).setOnClickListener(this);
        // The poster entry is registered for clicks but hidden, and onClick has no case for it.
        view.findViewById(R.id.ll_poster).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_wechat:
                shareToPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_wechat_circle:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.ll_qq:
                shareToPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.ll_qzone:
                shareToPlatform(SHARE_MEDIA.QZONE);
                break;
            default:
                break;
        }
        // Runs after every case, including ids that have no share target.
        dismiss();
    }

    private void shareToPlatform(SHARE_MEDIA platform) {
        UMWeb shareWeb = new UMWeb(url);
        shareWeb.setTitle(title);
        shareWeb.setDescription(description);
        // An empty or null imageUrl falls back to the app logo, so every share carries a
        // thumbnail.
        if (!TextUtils.isEmpty(imageUrl)) {
            shareWeb.setThumb(new UMImage(getContext(), imageUrl));
        } else {
            shareWeb.setThumb(new UMImage(getContext(), R.mipmap.logo));
        }
        // The share is launched from the host activity, and onClick dismisses the sheet right
        // after without waiting for the share result.
        new ShareAction(getActivity()).setPlatform(platform).withMedia(shareWeb).share();
    }
}
