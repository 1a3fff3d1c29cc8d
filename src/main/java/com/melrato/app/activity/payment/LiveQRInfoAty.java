/*
 * Displays a group number and a QR image whose URL arrives through intent extras, and lets the
 * user save that image to the device gallery. start() writes both extras under the keys that
 * readIntentExtras() reads. onCreate() finishes the screen before initViews() runs when either
 * value is empty, so the views are only filled with values that are present. Saving loads the same
 * URL again through Glide as a bitmap, inserts it into MediaStore, turns the returned content URI
 * into a file path and broadcasts a media scan for that file.
 */
package com.melrato.app.activity.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.CameraHelper;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.widget.TitleBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class LiveQRInfoAty extends BaseActivity{
    public TextView groupNumView;
    public ImageView qrImageView;
    public String qqGroupNum;
    public String qqGroupQR;

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("加入专属QQ群");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        groupNumView = findViewById(R.id.text1);
        qrImageView = findViewById(R.id.image);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> saveQrImage(this));
        // qqGroupNum is known to be non-empty here because onCreate() returns early otherwise.
        groupNumView.setText("群号：" + qqGroupNum);
        // Glide loads the QR URL asynchronously and binds the bitmap to qrImageView once it is
        // ready.
        Glide.with(this).asBitmap()
                .load(qqGroupQR)
                .into(qrImageView);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        qqGroupNum = intent.getStringExtra("qqGroupNum");
        qqGroupQR = intent.getStringExtra("qqGroupQR");
    }



    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_qr_info);
        readIntentExtras();
        // An empty or absent value for either extra closes the screen instead of showing an empty
        // group number or a blank image.
        if (TextUtils.isEmpty(qqGroupNum) || TextUtils.isEmpty(qqGroupQR)){
            finish();
            return;
        }
        initViews();
    }

    public static void start(Context context, String qqNum, String qqQrUrl){
        Intent intent = new Intent(context , LiveQRInfoAty.class);
        intent.putExtra("qqGroupNum" , qqNum);
        intent.putExtra("qqGroupQR" , qqQrUrl);
        context.startActivity(intent);
    }

    private void saveQrImage(Context context){
        Glide.with(context)
                .asBitmap()
                .load(qqGroupQR)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        try {
                                // insertImage returns the new image's content URI as a string. Any
                                // exception from here through the broadcast lands in the catch
                                // block, which shows the failure toast instead of the success one.
                                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", "");
                                String path = CameraHelper.getPathFromUri(context, Uri.parse(url));
                                File file = new File(path);
                                Uri uri = Uri.fromFile(file);
                                //通知系统扫描该文件，使其出现在相册中
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            App.getInstance().showToast("已保存到本地相册");
                            } catch (Exception e) {
                                e.printStackTrace();
                            App.getInstance().showToast("保存失败");
                            }
                    }
                    // Nothing needs releasing here because the bitmap is only used inside
                    // onResourceReady.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholderDrawable) {

                    }
                });
    }
}
