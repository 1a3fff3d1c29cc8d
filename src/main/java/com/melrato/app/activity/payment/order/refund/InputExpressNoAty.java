/*
 * Collects a return tracking number for a refund, sends it to the server, and on success moves on
 * to the refund confirmation screen. onCreate needs both the sub-order and the refund amount
 * response as intent extras, and closes the screen before any view is set up if either is missing.
 * Input filters restrict what can be typed, and the confirm button is enabled only once the text
 * has at least six characters. A click submits the trimmed text with the sub-order's number. A
 * reply with code 1 opens OrderRefundAty as a live-class refund, passing both intent objects on,
 * and closes this screen.
 */
package com.melrato.app.activity.payment.order.refund;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriberNew;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.bean.order.OrderRefundAmountResponse;
import com.melrato.app.bean.order.RefundType;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.util.EmojiFilter;

import java.util.regex.Pattern;

/**
 * 输入快递单号界面
 */
public class InputExpressNoAty extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to startActivityForResult by both launch methods, so the caller can match this screen
     * in its onActivityResult.
     */
    public static final int REQUEST_CODE = 10;
    public TitleBar titleBar;
    public EditText editText;
    public TextView contentText;
    public StateButton confirmButton;
    public ZXProgressDialog progressDialog;
    public Order3.SubOrder subOrder;
    public OrderRefundAmountResponse refundResponse;

    /**
     * Rejects any inserted chunk that is not made only of ASCII letters and digits. It is attached
     * to the tracking-number field in initViews.
     */
    public class AlphanumericFilter implements InputFilter {
        public String pattern = "^[a-zA-Z0-9]*$";

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Pattern.matches checks the whole source sequence, not just start..end. A paste of
            // "AB-12" therefore fails as a whole and the returned empty string drops all of it.
            // "AB12" passes, and returning null keeps the input unchanged.
            if (!Pattern.matches(pattern, source)) {
                return "";
            }
            return null;
        }
    }

    @Deprecated
    public static void startForOrderNo(Activity aty, String orderNo) {
        Intent intent = new Intent(aty, InputExpressNoAty.class);
        intent.putExtra("order_no", orderNo);
        aty.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Both objects travel as Serializable extras under "order" and "orderRefund", the same keys
     * onCreate checks before reading them back with getSerializableExtra.
     */
    public static void start(Activity aty, Order3.SubOrder order, OrderRefundAmountResponse refundAmountResponse) {
        Intent intent = new Intent(aty, InputExpressNoAty.class);
        intent.putExtra("order", order);
        intent.putExtra("orderRefund", refundAmountResponse);
        aty.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_course_data);
        // Views are built only when both extras exist. Otherwise finish is called and initViews
        // never runs, so every view field stays null.
        if (getIntent().hasExtra("order") && getIntent().hasExtra("orderRefund")) {
            subOrder = (Order3.SubOrder) getIntent().getSerializableExtra("order");
            refundResponse = (OrderRefundAmountResponse) getIntent().getSerializableExtra("orderRefund");
            initViews();
        } else {
            finish();
        }

    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("退款说明");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        editText = findViewById(R.id.et_edtitext);
        contentText = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.btn_confirm);
        // Starts disabled because the field starts empty, and the text watcher below only
        // re-evaluates the button after an edit.
        confirmButton.setEnabled(false);
        // Filters run in array order, each one getting the previous one's output. Emoji are
        // stripped first, then non-alphanumeric chunks, and finally LengthFilter caps the field at
        // 32 characters.
        editText.setFilters(new InputFilter[]{
                new EmojiFilter(),
                new AlphanumericFilter(),
                new InputFilter.LengthFilter(32)
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String expressNo = s.toString();
                if (TextUtils.isEmpty(expressNo)) {
                    confirmButton.setEnabled(false);
                } else if (expressNo.length() < 6) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        confirmButton.setOnClickListener(this);
        progressDialog = new ZXProgressDialog(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // The empty check guards against a click when the field has no usable text. In that
            // case a toast is shown and no request is sent.
            String expressNo = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(expressNo)) {
                submitExpress(subOrder.order_no, expressNo);
            } else {
                App.getInstance().showToast("请填写内容");
            }
        }
        // Analytics tracking runs for every click, after the click has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submitExpress(String orderNo, String expressNo) {
        // The progress dialog is dismissed in both the success and error callbacks, so it closes
        // whichever way the request ends.
        progressDialog.show();
        ApiClient.getRetrofit().create(OrderApi.class)
                .saveExpressNo(orderNo, expressNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.transformer())
                .subscribe(new ZXSubscriberNew<ApiResponse>(this) {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        progressDialog.dismiss();
                        // Only code 1 counts as saved. The same subOrder and refundResponse are
                        // forwarded as a live-class refund, and finish removes this screen so
                        // going back skips it. Any other code shows the server message.
                        if (apiResponse.getCode() == 1) {
                            OrderRefundAty.startWithRefund(InputExpressNoAty.this, subOrder, refundResponse, RefundType.REFUND_LIVE);
                            finish();
                        } else {
                            App.getInstance().showToast(apiResponse.getMsg());
                        }
                    }

                    @Override
                    public boolean consumeError(Throwable e) {
                        // Dismisses the progress dialog when the request fails, then returns
                        // false.
                        progressDialog.dismiss();
                        return false;
                    }
                });
    }
}
