/*
 * Displays one image item inside the viewer pager and can save it to the device gallery. The item
 * arrives in the fragment arguments. onViewCreated calls its loadInto with this fragment as the
 * callback, and the item reports back through onLoadStart, through onBitmapLoaded or
 * onOriginalBitmapLoaded (shown in the zoomable PhotoView), or through onLargeImageFile (shown in
 * the subsampling view from a file path). These callbacks record the bitmap or path that saveImage
 * and the activity's share action use later. Callbacks that arrive after onDestroy are ignored,
 * because photoView is cleared there.
 */
package com.melrato.app.widget.image.viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melrato.app.util.ToastUtil;
import com.melrato.app.widget.image.viewer.imageitem.BaseImageItem;
import com.melrato.app.widget.image.viewer.imageitem.UrlFileImageItem;
import com.melrato.libbase.R;
import com.melrato.libbase.base.BaseFragment;
import app.camera.CameraHelper;
import app.util.ImageUtil;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageViewerFrag extends BaseFragment implements ImageViewerCallback {

    /**
     * Type argument passed to ImageUtil.insertImage when saving from a file path.
     */
    private static final int imageType = 2;
    private PhotoView photoView;
    private SubsamplingScaleImageView largeImageView;
    private TextView seeOriginView;
    private ProgressBar progressBar;
    private BaseImageItem imageItem;
    /**
     * Weakly held, so the bitmap can be reclaimed once nothing else references it, and getBitmap
     * can then return null even after a successful load.
     */
    private WeakReference<Bitmap> bitmapRef;
    /**
     * Set only by onLargeImageFile; it selects the path-based branch in saveImage.
     */
    private String imagePath;

    public static ImageViewerFrag newInstance(BaseImageItem imageItem) {
        ImageViewerFrag fragment = new ImageViewerFrag();
        Bundle args = new Bundle();
        args.putParcelable("imageItem", imageItem);
        fragment.setArguments(args);
        return fragment;
    }

    @SensorsDataInstrumented
    private void rotateImage(View view){
        // Each tap adds a quarter turn counter-clockwise to the view's current rotation; taps
        // accumulate, for example two taps give -180.
        photoView.setRotationBy(-90);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public Context context() {
        return getContext();
    }

    private void saveBitmapToGallery(Context context, Bitmap bitmap) throws Exception{

        // Inserts the bitmap into MediaStore with an empty title and description. The returned
        // content URI is resolved to a file path, and a media-scan broadcast is sent for that
        // file.
        String insertImg = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "");
        String path = CameraHelper.getPathFromUri(context,Uri.parse(insertImg));

        File localFile = new File(path);
        Uri uri = Uri.fromFile(localFile);
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
    }

    private void saveUrlToGallery(Context context,String url) throws Exception{
        // Same insert, resolve and scan sequence as saveBitmapToGallery, but the image comes from
        // a file path.
        String insertImg = ImageUtil.insertImage(getContext().getContentResolver(), url, imageType, "", "");
        String path = CameraHelper.getPathFromUri(context,Uri.parse(insertImg));
        File localFile = new File(path);
        Uri uri = Uri.fromFile(localFile);
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
    }

    public Bitmap getBitmap(){
        if(bitmapRef == null){
            return null;
        }
        return bitmapRef.get();
    }

    /**
     * The two sources are checked independently. If a path and a live bitmap are both present, two
     * saves run and two toasts appear. Any exception is caught and reported with a failure toast.
     */
    public void saveImage(){
        if(imagePath != null){
            try{
                saveUrlToGallery(getContext(),imagePath);
                ToastUtil.show("保存图片成功");
            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.show("保存图片失败");
            }
        }

        if(bitmapRef != null && bitmapRef.get() != null){
            try{
                saveBitmapToGallery(getContext(),bitmapRef.get());
                ToastUtil.show("保存图片成功");
            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.show("保存图片失败");
            }
        }


    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // photoView is null after onDestroy, so a load that finishes late is dropped here.
        if (photoView == null) return;
        bitmapRef = new WeakReference<>(bitmap);
        progressBar.setVisibility(View.GONE);
        photoView.setImageBitmap(bitmapRef.get());
        photoView.setVisibility(View.VISIBLE);
        largeImageView.setVisibility(View.GONE);
    }

    @Override
    public void onOriginalBitmapLoaded(Bitmap bitmap) {
        if (photoView == null) return;
        bitmapRef = new WeakReference<>(bitmap);
        progressBar.setVisibility(View.GONE);
        photoView.setImageBitmap(bitmapRef.get());
        photoView.setVisibility(View.VISIBLE);
        largeImageView.setVisibility(View.GONE);
    }

    @Override
    public void onLargeImageFile(String imagePath) {
        if (photoView == null) return;
        // Stored so that saveImage takes the path branch; bitmapRef is left as it was.
        this.imagePath = imagePath;
        progressBar.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        largeImageView.setVisibility(View.VISIBLE);
        largeImageView.setImage(ImageSource.uri("file://" + imagePath));
    }

    @Override
    public void onLoadStart() {
        // Shows progress and hides both image views until a load callback picks one.
        if (photoView == null) return;
        progressBar.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        largeImageView.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.base_fragment_image_viewer, container, false);

        seeOriginView = view.findViewById(R.id.tv_see_origin);
        seeOriginView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Only URL items that are UrlFileImageItem can fetch the original. The result
                // comes back through the same callbacks.
                if(imageItem != null && imageItem.isUrlImage() && imageItem instanceof UrlFileImageItem){
                    ((UrlFileImageItem)imageItem).loadUrlInto(ImageViewerFrag.this);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        largeImageView = view.findViewById(R.id.image_large);
        photoView = view.findViewById(R.id.image);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // A single tap on the photo closes the whole viewer activity, not just this page.
                getActivity().finish();
            }
        });
        progressBar = view.findViewById(R.id.progressBar);

        view.findViewById(R.id.rotate_img).setOnClickListener(v -> rotateImage(v));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The item is read only here, so imageItem is null until the view has been created.
        imageItem = getArguments().getParcelable("imageItem");
        if(imageItem == null){
            return;
        }
        if (imageItem.isUrlImage()){
            seeOriginView.setVisibility(View.VISIBLE);
        }else{
            seeOriginView.setVisibility(View.GONE);
        }
        // Starts loading; the item reports progress and results through this fragment's callback
        // methods.
        imageItem.loadInto(this);
    }

    @Override
    public void onDestroy() {
        // Clearing photoView is the signal that every load callback checks before touching views.
        photoView = null;
        imageItem = null;
        super.onDestroy();
    }
}
