/*
 * Loads an image from the file path in EXTRA_SRC_FILE_PATH into a square crop view. Confirm saves
 * a 200x200 crop as a JPEG in the cache directory and returns its absolute path under
 * EXTRA_CROP_FILE_PATH with RESULT_OK. Cancel finishes without setting a result. startCropActivity
 * launches the screen for result with request code 666.
 */
package com.melrato.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends BaseActivity {
    public static final String EXTRA_SRC_FILE_PATH = "srcFilePath";
    public static final String EXTRA_CROP_FILE_PATH = "cropFilePath";

    public static final int REQUEST_CODE_CROP = 666;

    public CropImageView cropImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Intent intent = getIntent();
        // Without the source extra the layout is shown, but no view is bound and neither button is
        // wired.
        if (!intent.hasExtra(EXTRA_SRC_FILE_PATH)) return;

        cropImageView = findViewById(R.id.cropImageView);

        Bitmap srcBitmap = BitmapFactory.decodeFile(intent.getStringExtra(EXTRA_SRC_FILE_PATH));

        cropImageView.setImageBitmap(srcBitmap);
        // Locks the crop frame to a square and keeps the result at least 20 by 20 pixels.
        cropImageView.setAspectRatio(1,1);
        cropImageView.setMinCropResultSize(20,20);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // saveBitmapToCache can return null, and RESULT_OK is still sent, so the caller
                // must check the returned path.
                String saveFilePath = saveBitmapToCache(cropImageView.getCroppedImage(200,200));
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CROP_FILE_PATH, saveFilePath);
                setResult(RESULT_OK, intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public static void startCropActivity(Activity activity, String srcFilePath) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra(EXTRA_SRC_FILE_PATH, srcFilePath);

        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    // 将位图保存到缓存
    private String saveBitmapToCache(Bitmap bitmap) {
        // A fixed file name is used, so each save replaces the previous crop and a returned path
        // always points at the latest one.
        File file = new File(getCacheDir(), "temp.jpg");

        if (bitmap == null) return null;

        // The old file is removed before the new one is written.
        if (file.exists()) file.delete();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // JPEG quality 60 on the 0 to 100 scale; any write error returns null and no path is
            // given.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }
}
