/*
 * Image item that is never a URL image, loads nothing when asked and puts nothing into a Parcel;
 * subclasses override loading and parceling.
 */
package com.melrato.app.widget.image.viewer.imageitem;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrato.app.widget.image.viewer.ImageViewerCallback;

public class BaseImageItem implements ImageItem, Parcelable {


    public BaseImageItem() {
    }


    @Override
    public boolean isUrlImage() {
        return false;
    }

    @Override
    public void loadInto(final ImageViewerCallback viewer) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so a subclass can call super first and still start its own fields at the
     * front of the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Reads nothing, matching writeToParcel; subclass Parcel constructors call it before reading
     * their own fields.
     */
    public BaseImageItem(Parcel in) {

    }

    public static final Parcelable.Creator<BaseImageItem> CREATOR = new Parcelable.Creator<BaseImageItem>() {
        @Override
        public BaseImageItem createFromParcel(Parcel source) {
            return new BaseImageItem(source);
        }

        @Override
        public BaseImageItem[] newArray(int size) {
            return new BaseImageItem[size];
        }
    };
}
