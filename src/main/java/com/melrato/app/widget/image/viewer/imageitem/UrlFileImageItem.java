/*
 * Image item holding two strings, a URL and a file path, that loads images into an
 * ImageViewerCallback through Glide. loadInto works only from the file path: a local path has its
 * size measured and is then either decoded as a bitmap or handed to the viewer as a large file,
 * while a path starting with "http" is fetched straight away. loadUrlInto fetches the URL and
 * reports the result as the original bitmap. Both strings travel through a Parcel in a fixed
 * order.
 */
package com.melrato.app.widget.image.viewer.imageitem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melrato.app.widget.image.viewer.ImageViewerCallback;

public class UrlFileImageItem extends BaseImageItem {
    /**
     * A non-empty url is what isUrlImage reports and what loadUrlInto requires before doing
     * anything.
     */
    private String url;
    private String filePath;

    public UrlFileImageItem() {
    }

    @Override
    public boolean isUrlImage() {
        return !TextUtils.isEmpty(url);
    }

    @Override
    public void loadInto(final ImageViewerCallback viewer) {
        // With a null or empty path the call returns before onLoadStart, so the viewer gets no
        // callbacks at all.
        if (TextUtils.isEmpty(filePath)) return;
        viewer.onLoadStart();
        // Any path beginning with "http", including "https", counts as remote and skips the size
        // check.
        if (!filePath.startsWith("http")) {
            // Read only the bounds to decide whether the local file is too large for a plain bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // Both sides must be under 1500 pixels to decode here: 1400x1400 is decoded, while
            // 1200x1600 fails on height and goes to onLargeImageFile. If the bounds cannot be
            // read, the dimensions stay at -1 and pass this check.
            if (options.outWidth < 1500 && options.outHeight < 1500) {
                // Disk and memory caching are both off for local files, so each call decodes the
                // file again.
                Glide.with(viewer.context())
                        .asBitmap()
                        .load(filePath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                viewer.onBitmapLoaded(resource);
                            }
                        });
            } else {
                // The viewer gets only the path and chooses how to show the oversized file.
                viewer.onLargeImageFile(filePath);
            }
        } else {

            // Remote paths use Glide's default caching and report through the same onBitmapLoaded
            // as small local files.
            Glide.with(viewer.context())
                    .asBitmap()
                    .load(filePath)
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            viewer.onBitmapLoaded(resource);
                        }
                    });
        }
    }


    public String getUrl() {
        return url;
    }


    public String getFilePath() {
        return filePath;
    }

    public void loadUrlInto(final ImageViewerCallback viewer) {
        if (!isUrlImage())
            return;
        viewer.onLoadStart();
        // The result goes to onOriginalBitmapLoaded, not onBitmapLoaded, so the viewer can tell
        // the URL load from the file-path load.
        Glide.with(viewer.context())
                .asBitmap().load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        viewer.onOriginalBitmapLoaded(resource);
                    }
                });

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // filePath is written before url and the Parcel constructor reads them in that same order;
        // changing only one side swaps the two fields.
        dest.writeString(this.filePath);
        dest.writeString(this.url);
    }

    public UrlFileImageItem(Parcel in) {
        // The base constructor reads nothing but runs first, so the parcel stays aligned with the
        // super call in writeToParcel.
        super(in);
        this.filePath = in.readString();
        this.url = in.readString();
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
