/*
 * Shows a payment-success screen whose back action depends on which caller opened it, and offers a
 * bottom dialog that saves a bundled QR image into the device's shared image store. launch packs
 * the order number and an origin code into the Intent, and onCreate reads them back into orderNo
 * and fromType, with the origin defaulting to 1 when the extra is absent. Both the back arrow and
 * the system back key go through onBackPressed. That method finishes this screen, may open the
 * main or order-list screen, and posts a local broadcast so other screens in the process can
 * react. The more icon and a long press on the QR image both open MyDialog.
 */
package com.melrato.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.payment.order.order_list.OrderListAty2;
import com.melrato.app.widget.ZXBottomDialog;

import app.camera.CameraHelper;
import app.util.AnalyticsTracker;

import java.io.File;

public class OrderSuccessAty2 extends BaseActivity {
    /**
     * Origin code read from the "from" extra. A value of 1 returns to the main screen and 2
     * returns to the order list. A value of 3 only notifies through a broadcast, and any other
     * value falls back to the base back behaviour.
     */
    public int fromType;
    /**
     * Order number from the "order_no" extra; it stays null if the launcher omitted it, and the
     * broadcasts for origins 2 and 3 then carry a null extra.
     */
    public String orderNo;

    private void initClickListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the overridden onBackPressed so the arrow gets the same
                // origin-specific routing and broadcast as the system back key.
                onBackPressed();
            }
        });

        findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyDialog().showDialog(getSupportFragmentManager());
            }
        });

        findViewById(R.id.iv_qrcode).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new MyDialog().showDialog(getSupportFragmentManager());
                // Returning false reports the long press as not consumed, so the view's normal
                // long-click handling may still run after the dialog is shown.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Each branch calls finish before starting the next screen or broadcasting; finish only
        // marks the activity to close, so this activity remains a usable Context for the calls
        // that follow.
        if (fromType == 1) {
            finish();
            MainActivity.launchMain(this);
            // Only receivers registered through LocalBroadcastManager in this process for this
            // action get it; origin 1 attaches no order number.
            Intent intent = new Intent("com.melrato.app.live.paysuccess");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (fromType == 2) {
            // 点击返回
            finish();
            OrderListAty2.start(this);
            Intent intent = new Intent("com.melrato.app.orderlist.paysuccess");
            intent.putExtra("order_no", orderNo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (fromType == 3) {
            // 点击返回
            finish();
            Intent intent = new Intent("com.melrato.app.orderdetail.paysuccess");
            intent.putExtra("order_no", orderNo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            // Origin codes other than 1, 2 and 3 get whatever back behaviour the base class
            // defines.
            super.onBackPressed();
        }
    }

    /**
     * Example: launch(ctx, no, 2) makes back open the order list and broadcast the order number to
     * order-list receivers.
     */
    public static void launch(Context context, String orderNo, int fromType) {
        Intent i = new Intent(context, OrderSuccessAty2.class);
        i.putExtra("order_no", orderNo);
        i.putExtra("from", fromType);
        context.startActivity(i);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success2);
        initClickListeners();
        // These fields are read after the listeners are attached, which is harmless because the
        // listeners only read them when tapped, after onCreate returns.
        fromType = getIntent().getIntExtra("from", 1);
        orderNo = getIntent().getStringExtra("order_no");
        AnalyticsTracker.instance.trackEvent(activity, "付款成功_加载");
    }

    /**
     * Static nested dialog, so it holds no implicit reference to the activity; it offers either to
     * save the bundled QR drawable or to cancel.
     */
    public static class MyDialog extends ZXBottomDialog implements View.OnClickListener {
        @Override
        public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
            View view = inflater.inflate(R.layout.dialog_order_success_savepic, container, false);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            view.findViewById(R.id.text1).setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text1:
                    // The drawable is decoded afresh on each tap, and the dialog is dismissed
                    // after the toast on both success and failure.
                    Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_zhixin_wechat_qr);
                    try {
                        saveImage(getContext(), imageBitmap);
                        App.getInstance().showToast("保存图片成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.getInstance().showToast("保存图片失败");
                    }
                    dismiss();
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
            }
        }

        private void saveImage(Context context, Bitmap bmp) throws Exception {
            // insertImage writes the bitmap to the shared image store and returns a content URI
            // string. CameraHelper turns that URI into a file path so that a file URI can be
            // broadcast. Any exception along the way reaches the catch in onClick.
            String path = CameraHelper.getPathFromUri(context, Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bmp, "", "")));
            Uri uri = Uri.fromFile(new File(path));
            // Asks the media scanner to index the saved file so gallery views pick it up.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }
}
