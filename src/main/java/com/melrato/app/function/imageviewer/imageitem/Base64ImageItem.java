/*
 * Loads an image stored in the local database as a base64 data URI, looked up by its key, and
 * hands the decoded bitmap to the capture view. The key is the only state it adds to the base
 * item. It is written to a Parcel after whatever the base class writes and is read back in the
 * same order.
 */
package com.melrato.app.function.imageviewer.imageitem;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melrato.app.bean.db.Base64Image;

import app.capture.CaptureView;

import java.util.List;

import org.litepal.crud.DataSupport;

public class Base64ImageItem extends BaseImageItem {
    public static final Parcelable.Creator<Base64ImageItem> CREATOR = new Parcelable.Creator<Base64ImageItem>() {
        @Override
        public Base64ImageItem createFromParcel(Parcel source) {
            return new Base64ImageItem(source);
        }

        @Override
        public Base64ImageItem[] newArray(int size) {
            return new Base64ImageItem[size];
        }
    };

    public String key;

    public Base64ImageItem(String key) {
        this.key = key;
    }

    @Override
    public void loadImage(final CaptureView view) {
        // Queries LitePal for rows whose key column matches. Only the first match is used, and
        // when none match nothing is shown.
        List<Base64Image> base64Images = DataSupport.where("key = ?", key).find(Base64Image.class);
        if (base64Images != null && base64Images.size() > 0) {
            // 已保存数据的base64编码,格式:data:image/*;base64,/98asd9jcxbcxm... 其中与base64编码无关的信息为22个字符,要裁掉
            final String base64Str = base64Images.get(0).getBase64Str();
            // The fixed offset fits a prefix such as "data:image/png;base64,", which is exactly 22
            // characters; what remains is decoded as plain base64.
            byte[] decodeStr = Base64.decode(base64Str.substring(22), Base64.DEFAULT);
            // Glide decodes the raw bytes into a bitmap and calls onResourceReady with it, which
            // passes it to showImage.
            Glide.with(view.context()).asBitmap().load(decodeStr).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    view.showImage(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
    }

    /**
     * Must read in the same order writeToParcel writes: the base class data first, then key.
     */
    public Base64ImageItem(Parcel in) {
        super(in);
        this.key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
