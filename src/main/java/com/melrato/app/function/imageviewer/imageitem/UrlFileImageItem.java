/*
 * Represents an image given by a path, which may be a remote http address or a local file, plus an
 * optional separate url. loadImage shows the path's image on a CaptureView: remote paths and small
 * local files are fetched as bitmaps by Glide, while local files with a side of 1500 px or more
 * are handed to showLargeImage as a path. loadUrl fetches the url on its own and reports it
 * through showUrlImage. Both methods call showLoading before starting. path and url are parcelled
 * after the base class data.
 */
package com.melrato.app.function.imageviewer.imageitem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.capture.CaptureView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class UrlFileImageItem extends BaseImageItem {
    public String path;
    public String url;

    @Override
    public boolean hasUrl() {
        // Both a null and an empty url count as having no url.
        return !TextUtils.isEmpty(url);
    }

    public void loadUrl(final CaptureView view) {
        // Without a url this returns before showLoading, so the view's state is left unchanged.
        if (!hasUrl())
            return;
        view.showLoading();
        final String url = this.url;
        Glide.with(view.context()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                view.showUrlImage(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    @Override
    public void loadImage(final CaptureView view) {
        // A null or empty path returns before showLoading, so no loading state is entered.
        if (TextUtils.isEmpty(path))
            return;
        view.showLoading();
        // Any path starting with "http", including "https", is treated as remote and uses Glide's
        // default caching. Everything else is read as a local file path.
        if (path.startsWith("http")) {
            Glide.with(view.context()).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    view.showImage(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        } else {
            //加载本地文件
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels. If the file can't be decoded, both sizes are -1, so the Glide
            // branch is taken.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // A side of 1500 px or more sends the path to showLargeImage instead of decoding it,
            // e.g. 1500x800 goes there and 1499x1499 loads. Smaller files skip both Glide caches,
            // so the file is reread every time.
            if (width >= 1500 || height >= 1500) {
                view.showLargeImage(path);
            } else {
                //只接加载本地文件，较快
                Glide.with(view.context()).asBitmap()
                        .load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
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
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.path);
        dest.writeString(this.url);
    }

    /**
     * Leaves path and url null, so loadImage and loadUrl do nothing until the setters are called.
     */
    public UrlFileImageItem() {
    }

    /**
     * Reads path before url to match writeToParcel. Swapping the order would swap the two fields
     * after unparcelling.
     */
    public UrlFileImageItem(Parcel in) {
        super(in);
        this.path = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UrlFileImageItem> CREATOR = new Parcelable.Creator<UrlFileImageItem>() {
        @Override
        public UrlFileImageItem createFromParcel(Parcel source) {
            return new UrlFileImageItem(source);
        }

        @Override
        public UrlFileImageItem[] newArray(int size) {
            return new UrlFileImageItem[size];
        }
    };
}
