/*
 * Shows a summary after a purchase, built from an OrderInfo passed in the intent extra "info":
 * title, detail rows, total and paid amounts, and a QQ group entry when both group values are
 * present. It also sends one analytics event with the order's figures on entry. Without the extra
 * the activity finishes at once.
 */
package com.melrato.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.payment.LiveQRInfoAty;

import app.subject.SubjectRepository;
import app.util.AnalyticsTracker;
import app.util.PriceFormatter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class OrderSuccessAty extends BaseActivity {
    @BindView(R.id.tv_title)
    public TextView titleTv;

    @BindView(R.id.qq_qr_divider)
    public View qqQrDivider;

    @BindView(R.id.tv_qq_qr)
    public TextView qqQrTv;

    @BindView(R.id.items_container)
    public LinearLayout itemsContainer;

    @BindView(R.id.tv_total)
    public TextView totalTv;

    @BindView(R.id.tv_real_money)
    public TextView realMoneyTv;

    /**
     * Read from the intent in onCreate; the activity finishes when it is missing, so the click
     * handlers and showOrderInfo can rely on it.
     */
    public OrderInfo orderInfo;

    public static void start(Context context, OrderInfo info) {
        context.startActivity(createIntent(context, info));
    }

    public static Intent createIntent(Context context, OrderInfo info) {
        Intent intent = new Intent(context, OrderSuccessAty.class);
        intent.putExtra("info", info);
        // If an instance is already in the task, CLEAR_TOP removes the activities above it, and
        // SINGLE_TOP delivers the intent to that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        ButterKnife.bind(this);

        // Finishing here happens before showOrderInfo and the analytics event, so neither runs
        // without order data.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("info");
        if (orderInfo == null) {
            finish();
            return;
        }

        showOrderInfo(orderInfo);

        HashMap<String, Object> properties = new HashMap<>();

        // The subject name comes from the current SubjectRepository subject and is sent together
        // with the order's title, lesson count, price and paid amount.
        String subject = SubjectRepository.getCurrentSubject().getName();
        properties.put("学科", subject);
        properties.put("大课标题", orderInfo.title);
        properties.put("小课数量", orderInfo.subTotal);
        properties.put("订单价格", orderInfo.totalPrice);
        properties.put("实付金额", orderInfo.realMoney);

        AnalyticsTracker.instance.trackEvent(this, "直播_报名成功页_进入", properties);
    }

    @OnClick(R.id.tv_back)
    public void backClick() {
        finish();
    }

    @OnClick(R.id.tv_qq_qr)
    public void qqQrClick() {
        // The group number and QR come from orderInfo; the entry is clickable only when
        // showOrderInfo made it visible.
        LiveQRInfoAty.start(this, orderInfo.qqGroupNum, orderInfo.qqGroupQR);
    }

    private void showOrderInfo(OrderInfo orderInfo) {
        titleTv.setText(orderInfo.title);

        // The QQ entry and its divider stay hidden unless both group number and QR are non-empty.
        if (TextUtils.isEmpty(orderInfo.qqGroupNum) || TextUtils.isEmpty(orderInfo.qqGroupQR)) {
            qqQrTv.setVisibility(View.GONE);
            qqQrDivider.setVisibility(View.GONE);
        } else {
            qqQrTv.setVisibility(View.VISIBLE);
            qqQrDivider.setVisibility(View.VISIBLE);
        }

        // Clearing first keeps repeated calls from duplicating rows; each array needs index 0 for
        // the left text and index 1 for the right text.
        itemsContainer.removeAllViews();
        for (String[] itemArrs : orderInfo.itemStrs) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_order_detail_item, null);
            TextView leftTv = (TextView) itemView.findViewById(R.id.tv_left);
            TextView rightTv = (TextView) itemView.findViewById(R.id.tv_right);
            leftTv.setText(itemArrs[0]);
            rightTv.setText(itemArrs[1]);
            itemsContainer.addView(itemView);
        }

        // Amounts are ints formatted by PriceFormatter and prefixed with its currency symbol.
        totalTv.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderInfo.totalPrice));
        realMoneyTv.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderInfo.realMoney));
    }

    /**
     * Serializable so it can travel as the "info" intent extra; each itemStrs entry is a
     * left/right string pair.
     */
    public static class OrderInfo implements Serializable {

        public int realMoney;
        public int totalPrice;
        public int subTotal;
        public String title;
        public String qqGroupQR, qqGroupNum;

        public List<String[]> itemStrs;

    }

}
