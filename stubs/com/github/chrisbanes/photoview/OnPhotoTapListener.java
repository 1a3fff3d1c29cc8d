// Stand-in for PhotoView 2.x (not served): only the members this app calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * A tap on the photo.
     *
     * @param x where the tap fell across the photo's width, from 0 to 1
     * @param y where the tap fell down the photo's height, from 0 to 1
     */
    void onPhotoTap(ImageView view, float x, float y);
}
