/*
 * Shows an electronic class permit for one order, with a QR code built from the user's name, phone
 * and order number. The order in the launching intent fills the class type, student, time, seat,
 * price and place fields from its first sub-order. A worker thread renders the QR image with the
 * app logo and writes it to the external cache. It then posts the file path to the handler, which
 * loads it into qrCodeView with Picasso. initViews must run before the QR step because it sets
 * qrContent.
 */
package com.melrato.app.activity.user.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.order.Order;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.TitleBar;
import com.squareup.picasso.Picasso;

import app.config.PrefKeys;
import app.util.PriceFormatter;
import app.util.QrCodeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ClassPermitActivity extends BaseActivity {

    public ImageView qrCodeView;
    public Thread qrThread;
    public String qrContent;
    public Order3 order;

    /**
     * Receives what=1 messages whose obj is the saved QR file path. The null check on qrCodeView
     * makes a message that arrives after onDestroy do nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && qrCodeView != null) {
                String qrPath = (String) msg.obj;
                File file = new File(qrPath);
                // 取出生成的二维码图片
                Picasso.with(ClassPermitActivity.this).load(file).into(qrCodeView);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_permit);
        Object extra = getIntent().getSerializableExtra("order");
        // Only an Order3 extra is kept. A missing extra or any other type leaves order null and
        // closes the screen.
        order = extra instanceof Order3 ? (Order3) extra : null;
        if (order == null) finish();
        else initViews();

        // qrContent is still null when the activity finished early or initViews returned without
        // user info, so no thread starts in those cases.
        if (!TextUtils.isEmpty(qrContent)) { // 二维码内容不为空时，在后台线程生成二维码
            qrThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                    // The code is 150 by 150 with the logo drawn in, and each run overwrites the
                    // same qrcode.jpg in the external cache. The returned path goes to the handler
                    // as message 1.
                    String qrPath = QrCodeUtils.createQrCode(qrContent, 150, 150, logoBitmap, getExternalCacheDir() + "/qrcode.jpg");
                    handler.obtainMessage(1, qrPath).sendToTarget();
                }
            });
            qrThread.start();
        }
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("电子听课证");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        TextView tvClassType = (TextView) findViewById(R.id.tv_class_type);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvSeat = (TextView) findViewById(R.id.tv_seat);
        TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        TextView tvPlace = (TextView) findViewById(R.id.tv_place);

        UserInfo userInfo = App.getInstance().getUserInfo();

        // Without user info the fields keep their layout defaults and qrContent stays null, so the
        // QR code is skipped too.
        if (userInfo == null) return;

        getIntent().getExtras();

        String name = userInfo.getReal_name();
        String phoneNum = userInfo.getMobile();
        String orderNo = order.order_no;
        List<Order3.SubOrder> orders = order.various;

        // Only the first sub-order is shown. A null or empty list leaves the detail fields blank,
        // but qrContent is still built below.
        if (orders != null && orders.size() > 0) {
            Order3.SubOrder subOrder = orders.get(0);
            if (subOrder != null) {
                tvClassType.setText(subOrder.subject);
                tvPhone.setText(phoneNum);
                tvName.setText(name);
                // begin_at and end_at are in seconds, so they are multiplied by a long 1000 to get
                // milliseconds for Date; for example, 3600 becomes 3,600,000 ms.
                Date beginDate = new Date(subOrder.begin_at * 1000L);
                Date endDate = new Date(subOrder.end_at * 1000L);
                SimpleDateFormat dateFormat = new SimpleDateFormat(PrefKeys.DATE_FORMAT_SHORT);
                tvTime.setText(dateFormat.format(beginDate) + "-" + dateFormat.format(endDate));
                tvSeat.setText(subOrder.getSeatInfo());
                tvPrice.setText(PriceFormatter.SYMBOL + PriceFormatter.format((long) order.real_price));
                tvPlace.setText(subOrder.place);
            }
        }


        // All three parts must be non-empty, and the content is them joined by single spaces, so
        // parts a, b and c give "a b c". An empty string here also stops the QR thread in
        // onCreate.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(orderNo)){
            qrContent = String.format("%1$s %2$s %3$s", name, phoneNum, orderNo);
        } else {
            qrContent = "";
        }
    }

    @Override
    public void onDestroy() {
        // Drops any queued QR message and interrupts the worker before the view reference is
        // cleared.
        handler.removeCallbacksAndMessages(null);
        if (qrThread != null) qrThread.interrupt();
        qrCodeView = null;
        super.onDestroy();
    }

    /**
     * Puts an Order under the same "order" key, but onCreate keeps the extra only if it is an
     * Order3 instance.
     */
    @Deprecated
    public static void start(Context context, Order order) {
        Intent starter = new Intent(context, ClassPermitActivity.class);
        starter.putExtra("order", order);
        context.startActivity(starter);
    }

    public static void start(Context context, Order3 order) {
        Intent starter = new Intent(context, ClassPermitActivity.class);
        starter.putExtra("order", order);
        context.startActivity(starter);
    }

}
