/*
 * Shows one image inside the viewer pager. newInstance stores the item in the fragment arguments,
 * and onViewCreated reads it back and asks it to load. The item reports progress through the
 * CaptureView callbacks: showLoading shows the spinner, showImage and showUrlImage put a bitmap
 * into the zoomable photo view, and showLargeImage sends a file path to the subsampling view. The
 * last bitmap and the last large path are what saveImage writes to the media store, and tapping
 * the photo closes the activity.
 */
package com.melrato.app.function.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.function.imageviewer.imageitem.BaseImageItem;
import com.melrato.app.function.imageviewer.imageitem.UrlFileImageItem;

import app.capture.CaptureView;
import app.camera.CameraHelper;
import app.util.ImageUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerFrag extends BaseFragment implements CaptureView {
    public SubsamplingScaleImageView largeImageView;
    public PhotoView photoView;
    public ProgressBar progressBar;
    public BaseImageItem imageItem;
    /**
     * Held weakly, so the bitmap can be reclaimed; getBitmap then returns null and the activity's
     * share action stops.
     */
    public WeakReference<Bitmap> bitmapRef;
    public String imagePath;
    public TextView seeOriginView;
    /**
     * Passed as the type argument to ImageUtil.insertImage when a file is saved.
     */
    public static final int IMAGE_TYPE = 2;


    public static ImageViewerFrag newInstance(BaseImageItem imageItem) {
        ImageViewerFrag fragment = new ImageViewerFrag();
        Bundle bundle = new Bundle();
        bundle.putParcelable("imageItem", imageItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the pager adds the returned view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_image_viewer, container, false);
        seeOriginView = view.findViewById(R.id.tv_see_origin);
        seeOriginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only items that have a URL and are UrlFileImageItem respond to the see-original
                // tap; other items ignore it.
                if (imageItem != null && imageItem.hasUrl() && imageItem instanceof UrlFileImageItem) {
                    ((UrlFileImageItem) imageItem).loadUrl(ImageViewerFrag.this);
                }
            }
        });
        largeImageView = view.findViewById(R.id.image_large);
        photoView = view.findViewById(R.id.image);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap on the photo or outside it closes the whole viewer, not just this page.
                getActivity().finish();
            }

            public void onOutsidePhotoTap() {
                getActivity().finish();
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onDestroy() {
        // With photoView null, any load callback that arrives after destruction returns at its
        // null check instead of touching views.
        photoView = null;
        imageItem = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // newInstance always sets this argument; a null item leaves every view in its inflated
        // state.
        imageItem = getArguments().getParcelable("imageItem");
        if (imageItem == null) return;
        if (imageItem.hasUrl()) {
            seeOriginView.setVisibility(View.VISIBLE);
        } else {
            seeOriginView.setVisibility(View.GONE);
        }
        // Loading reports back through showLoading, showUrlImage, showImage or showLargeImage.
        imageItem.loadFile(this);
    }

    public Bitmap getBitmap() {
        if (bitmapRef == null) return null;
        return bitmapRef.get();
    }

    public void saveImage() {
        // The path and the bitmap are each saved when present, so a page holding both produces two
        // saved copies and two toasts.
        if (imagePath != null) {
            try {
                saveImageFile(getContext(), imagePath);
                App.getInstance().showToast("保存图片成功");
            } catch (Exception e) {
                e.printStackTrace();
                App.getInstance().showToast("保存图片失败");
            }
        }

        // Stops here when no bitmap was ever delivered, such as for a page shown only as a large
        // image.
        if (bitmapRef == null) return;

        if (bitmapRef.get() != null) {
            try {
                saveBitmap(getContext(), bitmapRef.get());
                App.getInstance().showToast("保存图片成功");
            } catch (Exception e) {
                e.printStackTrace();
                App.getInstance().showToast("保存图片失败");
            }
        }

    }

    private void saveBitmap(Context context, Bitmap bitmap) throws Exception {
        // insertImage returns a content URI as text. It is turned into a file path and broadcast
        // for media scanning, and any failure, including a null result, is thrown to saveImage,
        // which shows the failure toast.
        String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "");
        path = CameraHelper.getPathFromUri(context, Uri.parse(path));
        File file = new File(path);
        Uri newUri = Uri.fromFile(file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
    }

    /**
     * @param context   上下文
     * @param imagePath 文件路径
     * @throws Exception file
     */
    private void saveImageFile(Context context, String imagePath) throws Exception {
        // Same flow as saveBitmap, except the image comes from a file path and IMAGE_TYPE is
        // passed in.
        String path = ImageUtil.insertImage(getContext().getContentResolver(), imagePath, IMAGE_TYPE, "", "");
        path = CameraHelper.getPathFromUri(context, Uri.parse(path));
        File file = new File(path);
        Uri newUri = Uri.fromFile(file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showLoading() {
        // Every show callback checks photoView first, because onDestroy clears it while a load may
        // still be running.
        if (photoView == null) return;
        progressBar.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        largeImageView.setVisibility(View.GONE);
    }

    @Override
    public void showUrlImage(Bitmap bitmap) {
        if (photoView == null) return;
        // The URL image and the path image both go to photoView; the newer bitmap replaces the
        // reference used for save and share.
        bitmapRef = new WeakReference<>(bitmap);
        progressBar.setVisibility(View.GONE);
        // The bitmap goes to the photo view and the large-image view is hidden, so only one of the
        // two views is ever visible.
        photoView.setImageBitmap(bitmapRef.get());
        photoView.setVisibility(View.VISIBLE);
        largeImageView.setVisibility(View.GONE);
    }

    @Override
    public void showImage(Bitmap bitmap) {
        if (photoView == null) return;
        bitmapRef = new WeakReference<>(bitmap);
        progressBar.setVisibility(View.GONE);
        photoView.setImageBitmap(bitmapRef.get());
        photoView.setVisibility(View.VISIBLE);
        largeImageView.setVisibility(View.GONE);
    }

    @Override
    public void showLargeImage(String imagePath) {
        if (photoView == null) return;
        // Kept for saveImage, which copies this file rather than a bitmap.
        this.imagePath = imagePath;
        progressBar.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        largeImageView.setVisibility(View.VISIBLE);
        // Adding the file scheme turns the plain path into a URI that the subsampling view can
        // decode in tiles.
        ImageSource source = ImageSource.uri("file://" + imagePath);
        largeImageView.setImage(source);
    }
}
