/*
 * Runs a one-screen crop flow for an image given by file path or Uri. onCreate decodes a
 * downscaled bitmap via loadBitmap, which makes a bounds-only pass and then a sampled pass through
 * decode, and gives up with RESULT_CANCELED if that fails. The confirm button crops to a square
 * bitmap, writes it through saveBitmapToCache and returns the file path; cancel just returns
 * RESULT_CANCELED. The four start methods differ only in caller type, Activity or Fragment, and in
 * which extra they fill.
 */
package com.melrato.app.activity.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：显示拍照或相册选中的图片（文件路径或 Uri），按 1:1 裁剪为 200x200，
 * 保存到缓存目录后以 "crop_image" 返回文件路径（RESULT_OK）；取消或图片无法读取时 RESULT_CANCELED。
 */
public class ClipImageActivity extends BaseActivity {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_CROP_IMAGE = "crop_image";

    /**
     * 解码时长边不超过此值，避免相机原图占用过多内存。
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Set in onCreate only after the bitmap loads, so it stays null when the activity finishes
     * early.
     */
    public CropImageView cropImageView;

    public static void start(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithPath(Fragment fragment, String path, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ClipImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startWithUri(Fragment fragment, Uri uri, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ClipImageActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Bitmap srcBitmap = loadBitmap(getIntent());
        // Fails before the crop view is touched, so nothing tries to show a missing image.
        if (srcBitmap == null) {
            App.getInstance().showToast("图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(srcBitmap);
        cropImageView.setAspectRatio(1, 1);
        // The crop frame is locked to a square and cannot be shrunk below 20x20 pixels.
        cropImageView.setMinCropResultSize(20, 20);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The crop is scaled to 200x200 pixels before saving; a null crop makes
                // saveBitmapToCache return null and the result RESULT_CANCELED.
                String savePath = saveBitmapToCache(cropImageView.getCroppedImage(200, 200));
                if (savePath == null) {
                    App.getInstance().showToast("图片保存失败");
                    setResult(RESULT_CANCELED);
                } else {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_CROP_IMAGE, savePath);
                    setResult(RESULT_OK, result);
                }
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // 读取文件路径或 Uri 指向的图片，按 MAX_SIDE 缩小采样
    private Bitmap loadBitmap(Intent intent) {
        String path = intent.getStringExtra(EXTRA_PATH);
        Uri uri = intent.getParcelableExtra(EXTRA_URI);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        decode(path, uri, options);
        // A failed bounds pass leaves a non-positive size, so the image counts as unreadable.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size until the long side fits, e.g. 4000x3000 gives 4000/1 > 2048,
        // then 4000/2 = 2000, so sampleSize 2 and a bitmap of about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Fresh Options clear inJustDecodeBounds so this pass returns real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(path, uri, options);
    }

    private Bitmap decode(String path, Uri uri, BitmapFactory.Options options) {
        // A non-empty path wins over the Uri when both extras are set.
        if (path != null && path.length() > 0) {
            return BitmapFactory.decodeFile(path, options);
        }
        if (uri == null) {
            return null;
        }
        // Each call opens a new stream, since the bounds pass has consumed the first one.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // openInputStream can return null, which counts as an unreadable image.
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 将裁剪结果保存到缓存，同名文件每次覆盖
    private String saveBitmapToCache(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // One fixed file name in the cache dir, so each confirm overwrites the previous crop.
        File file = new File(getCacheDir(), "clip_image.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
