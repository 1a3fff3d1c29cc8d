/*
 * Scans a QR code with the camera and hands the decoded text back to the calling screen. The
 * camera runs between onStart and onStop, and the ZBar view reports to this activity as its
 * delegate. The first successful decode vibrates, sets RESULT_OK with the text under the "result"
 * extra, and finishes the activity.
 */
package com.melrato.app.activity.qr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.qrcode.zbar.ZBarView;
import com.melrato.app.widget.TitleBar;

public class QRScanActivity extends BaseActivity implements QRCodeView.Delegate {

    public ZBarView zBarView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setRightIcon(0);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("扫一扫");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                QRScanActivity.this.finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        zBarView = findViewById(R.id.zbarview);
        // Registering the delegate here, before onStart starts the camera, means decode and
        // camera-error callbacks always have a receiver.
        zBarView.setDelegate(this);
    }

    @Override
    public void onDestroy() {
        // The scanner view is torn down before the base class finishes destroying the activity.
        zBarView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        App.getInstance().showToastIcon("打开相机出错", Toast.LENGTH_SHORT);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);   // 震动200毫秒提示
        // A caller reads the decoded text from the "result" extra in its activity result. The
        // camera-error path sets no result; it only shows a toast and leaves the screen open.
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        zBarView.startCamera(); // 启动摄像头开始预览
        zBarView.showScanRect();
        // Preview, scan frame and spotting start in this order on every onStart, so scanning
        // resumes when the screen comes back from the background.
        zBarView.startSpot();
    }

    @Override
    public void onStop() {
        // Stopping the preview here pairs with startCamera in onStart.
        zBarView.stopCamera(); // 关闭摄像头预览
        super.onStop();
    }
}
