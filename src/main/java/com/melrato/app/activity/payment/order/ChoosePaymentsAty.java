/*
 * Shows the subjects and prices from an order Bundle, lets the user pick one of four payment
 * types, requests a charge and routes to the matching payment screen. onCreate() reads the Bundle
 * and builds the summary in initViews(). Picking a method enables the confirm button and sets
 * payType and the button tag; a click then runs startPayment(), which logs an analytics event and
 * calls createCharge(). The QR types open OtherPayActivity with request code 101, and the other
 * types go through Pingpp. Both return through onActivityResult(), and a confirmed payment ends in
 * queryPaidOrder(), which passes the order summary to paymentHelper.
 */
package com.melrato.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.charge.ChargeResponse;
import com.melrato.app.bean.order.Order;
import com.melrato.app.bean.order.OrderListResponse;
import com.melrato.app.util.SpannedHelper;
import com.melrato.app.widget.PaymentMethodView;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;

import app.api.OrderApi;
import app.network.ApiClient;
import app.net.error.RxSchedulers;
import app.order.detail.OrderInfoBuilder;
import app.order.store.OrderBundle;
import app.order.store.OrderListener;
import app.order.store.PaidOrderStore;
import app.subject.SubjectRepository;
import app.util.AnalyticsTracker;
import app.util.DebouncedClickListener;
import app.util.PriceFormatter;
import payment.popup.LiveClassJoinHandler;
import payment.result.PayResultHandler;
import payment.result.PaymentErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 选择几种支付方式的界面
 * @deprecated 此类已弃用。
 */

@Deprecated
public class ChoosePaymentsAty extends BaseActivity implements OrderListener<OrderBundle> {
    public static final int WAIT_CODE = 899;
    public static final int FLAG_GROUP = 167;
    public static final int RESULT_CODE_PENDING = 491;
    /**
     * Subject names and their prices share an index. subjectPrices needs at least as many entries
     * as subjects, because both loops here index it by the positions in subjects.
     */
    public String [] subjects;
    public int [] subjectPrices;
    public int whereFrom;
    public String classId;
    public String orderNo;
    /**
     * totalPrice is the full course price and needPayPrice is the amount still due. Both come from
     * the Bundle and are shown through PriceFormatter.format.
     */
    public int totalPrice;
    public String className2;
    /**
     * The payment method listener sets this to one of wx, alipay, alipay_qr or wx_pub_qr; it stays
     * null until a method is picked.
     */
    public String payType;
    public boolean groupPay;
    public int needPayPrice;
    public int subclassCount;
    public ZXProgressDialog progressDialog;
    /**
     * Created at the end of initViews(), so queryPaidOrder() relies on initViews() having run.
     */
    public LiveClassJoinHandler paymentHelper;

    /**
     * Built once when the activity is constructed and used by createCharge().
     */
    public OrderApi apiService = ApiClient.getRetrofit().create(OrderApi.class);

    @BindView(R.id.content)
    public LinearLayout contentView;

    @BindView(R.id.titleBar)
    public TitleBar titleBar;

    @BindView(R.id.tv_info)
    public TextView bottomTv;

    @BindView(R.id.paymentMethodView)
    public PaymentMethodView paymentMethodView;

    @BindView(R.id.btn_confirm)
    public Button confirmBtn;

    @BindView(R.id.progress_container)
    public View progressContainer;

    public OrderInfoBuilder presenter;

    @Override
    public void onOrdersChanged(OrderBundle data) {

    }

    /**
     * Fetches the order by orderNo. It acts only when the response code is 1, at least one order
     * is returned, the first order is in the Payed state and its activity_type is not 1. In that
     * case it builds an OrderSuccessAty.OrderInfo from this screen's fields and asks paymentHelper
     * to load the class and navigate; any other outcome does nothing beyond the base subscriber's
     * handling.
     */
    private void queryPaidOrder(){
        ApiClient.getRetrofit().create(OrderApi.class)
                .queryOrderLegacy(orderNo, 0)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<OrderListResponse>(){

                    @Override
                    public void onNext(OrderListResponse orderListResponse) {
                        super.onNext(orderListResponse);
                        if (orderListResponse.getCode() == 1) {
                            if (orderListResponse.orders != null && orderListResponse.orders.size() > 0) {
                                Order order = orderListResponse.orders.get(0);
                                if (order.getOrderState() == Order.State.Payed && order.activity_type != 1){
                                    OrderSuccessAty.OrderInfo orderInfo = new OrderSuccessAty.OrderInfo();
                                    orderInfo.title = className2;
                                    orderInfo.totalPrice = totalPrice;
                                    orderInfo.realMoney = needPayPrice;
                                    // Adds one row per subject, pairing its name with its
                                    // formatted price; for example, subjects {A, B} give two rows
                                    // and a subTotal of 2.
                                    List<String[]> itemStrs = new ArrayList<>();
                                    for (int i = 0; i < subjects.length; i++) {
                                        String subject = subjects[i];
                                        itemStrs.add(new String[]{subject, PriceFormatter.currencySymbol + PriceFormatter.format(subjectPrices[i])});
                                    }
                                    orderInfo.itemStrs = itemStrs;
                                    orderInfo.subTotal = subjects.length;
                                    // whereFrom comes from the Bundle's where_from value and is
                                    // passed through unchanged.
                                    paymentHelper.loadClassAndNavigate(whereFrom ,orderInfo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void initViews() {
        presenter = new OrderInfoBuilder(activity, contentView);
        presenter.addSectionHeader(className2);
        presenter.addDividerLine();
        // Each row shows the subject's own price from subjectPrices, read with the same index as
        // subjects.
        for (int i = 0; i < subjects.length; i++) {
            String subject = subjects[i];
            presenter.addTwoColumnRow(subject, PriceFormatter.currencySymbol + PriceFormatter.format(subjectPrices[i])
                    , Color.parseColor("#979dac"));
        }
        presenter.addDividerLine();
        presenter.addTwoColumnRow("课程总价", PriceFormatter.currencySymbol + PriceFormatter.format(totalPrice), Color.parseColor("#5a5a5a"));
        presenter.addTwoColumnRow("还需支付", PriceFormatter.currencySymbol + PriceFormatter.format(needPayPrice), Color.parseColor("#5a5a5a"));
        presenter.addDividerLine();



        CharSequence info = SpannedHelper.obtain()
                .append("还需支付" + PriceFormatter.currencySymbol + PriceFormatter.format(needPayPrice))
                .getText();
        bottomTv.setText(info);
        paymentHelper = new LiveClassJoinHandler(this, classId);
    }

    private void startPayment() {
        // No charge can be requested without an order number, so the button's loading state is
        // undone right away.
        if (TextUtils.isEmpty(orderNo)) {
            App.getInstance().showToast("无订单号");
            paymentCallback.resetClickable();
            return;
        }
        HashMap<String ,Object> analyticsProperties = new HashMap<>();
        analyticsProperties.put("学科",SubjectRepository.getCurrentSubject().getName());
        // payType is mapped to a display label for analytics; a type outside the four listed
        // leaves the label empty.
        String payMethod = "";
        if ("alipay".equals(payType)){
            payMethod = "支付宝";
        }else if ("alipay_qr".equals(payType)){
            payMethod = "支付宝代付";
        }else if ("wx".equals(payType)){
            payMethod = "微信";
        }else if ("wx_pub_qr".equals(payType)){
            payMethod = "微信代付";
        }
        analyticsProperties.put("支付方式" , payMethod);
        analyticsProperties.put("订单金额" ,PriceFormatter.format(needPayPrice));
        analyticsProperties.put("大课名称" ,className2);
        analyticsProperties.put("小课数量" ,subjects.length);
        AnalyticsTracker.INSTANCE.trackEvent(this, "直播课购买_选择支付方式_现在付款_点击", analyticsProperties);
        // The third argument of the charge request is always null from this screen.
        createCharge(payType, orderNo, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        String result = PayResultHandler.parseResult(requestCode, resultCode, data);
        if ("invalid".equals(result)){
            return;
        }
        // Request code 101 is the code createCharge() uses when it opens OtherPayActivity for the
        // two QR types, so a success there goes straight to querying the order.
        if (result.equals("success") && requestCode == 101 && resultCode == RESULT_OK) {
            queryPaidOrder();
        } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            // 支付页面返回处理
            progressDialog.show();
            // For the Pingpp flow the dialog stays up while PaidOrderStore waits for the order.
            // Every callback hides it, and only onPaid continues to queryPaidOrder().
            if (!TextUtils.isEmpty(orderNo)) {
                PaidOrderStore.getInstance().waitForPayment(this, orderNo, new PaidOrderStore.OrderCallback() {
                    @Override
                    public void onNotPaid(String orderNo) {
                        progressDialog.hide();
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }

                    @Override
                    public void onPaid(String orderNo) {
                        progressDialog.hide();
                        // queryPaidOrder() checks the order state with the server before
                        // navigating; the success toast shows whatever that query finds.
                        queryPaidOrder();
                        App.getInstance().showToast("支付成功");
                    }

                    @Override
                    public void error(Throwable e) {
                        // A failure while waiting is reported the same way as an unpaid order.
                        e.printStackTrace();
                        progressDialog.hide();
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }
                });
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_order_confirm);
        // Binding must happen after setContentView so that the annotated views exist; the
        // listeners below use them.
        ButterKnife.bind(this);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("支付方式选择");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        // The button stays disabled until a payment method is checked, which also makes sure the
        // button tag is set before createCharge() reads it.
        confirmBtn.setEnabled(false);
        paymentMethodView.setCheckCallBack(new PaymentMethodView.PaymentMethodCheckListener() {
            @Override
            public void onMethodChecked(int checkedType) {
                confirmBtn.setEnabled(true);
                // The tag keeps the numeric type for createCharge(), which uses 3 and 4 to pick
                // the QR flows; payType keeps the string sent with the charge request.
                confirmBtn.setTag(checkedType);
                switch (checkedType){
                    case 1:
                        payType = "wx";
                        break;
                    case 2:
                        payType = "alipay";
                        break;
                    case 3:
                        payType = "alipay_qr";
                        break;
                    case 4:
                        payType = "wx_pub_qr";
                        break;
                }
            }
        });
        confirmBtn.setOnClickListener(paymentCallback);
        progressDialog = new ZXProgressDialog(this);
        // Without the extra Bundle the screen closes without building any views. subclass_subjects
        // and subclass_price have no defaults and must be present for initViews().
        if (getIntent().hasExtra("extra")) {
            Bundle bundle = getIntent().getBundleExtra("extra");
            subjects = bundle.getStringArray("subclass_subjects");
            subjectPrices = bundle.getIntArray("subclass_price");
            className2 = bundle.getString("class_subject", "");
            totalPrice = bundle.getInt("total_price", 0);
            // Defaults apply when a key is absent: an empty title and order number, zero prices
            // and a class id of "0".
            whereFrom = bundle.getInt("where_from", 0);
            classId = bundle.getString("class_id", "0");
            orderNo = bundle.getString("order_no", "");
            needPayPrice = bundle.getInt("need_pay_price",0);
            groupPay = bundle.getBoolean("group_pay", false);
            subclassCount = bundle.getInt("subclass_count",0);
            initViews();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void start(Context context, Bundle extra) {
        Intent intent = new Intent(context, ChoosePaymentsAty.class);
        intent.putExtra("extra", extra);
        context.startActivity(intent);
    }

    /**
     * onClickAction() puts the button into a loading state by showing the progress container and
     * clearing the label. resetClickable() restores the label and hides the container, and every
     * exit path of startPayment() and createCharge() ends by calling it.
     */
    public DebouncedClickListener paymentCallback = new DebouncedClickListener() {
        @Override
        public void onClickAction() {
            progressContainer.setVisibility(View.VISIBLE);
            confirmBtn.setText("");
        }

        @Override
        public void resetClickable() {
            super.resetClickable();
            progressContainer.setVisibility(View.GONE);
            confirmBtn.setText("现在付款");
        }

        @Override
        public void onClickAction(View v) {
            startPayment();
        }
    };

    /**
     * Requests a charge for the order and branches on the response code. A code of 1 opens the
     * payment screen for the chosen method, 1000 is treated as already paid and queries the order,
     * and anything else shows the server message if there is one.
     */
    private void createCharge(final String payType, final String order, String id) {
        apiService.charge(payType, order, id)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ChargeResponse>(activity) {
                    @Override
                    public void onNext(ChargeResponse response) {
                        super.onNext(response);
                        try {
                            if (response.getCode() == 1) {
                                String chargeString = response.getChargeJson();
                                // The tag is an Integer set by the method listener. If it were
                                // missing, the cast would throw and the catch below would show the
                                // failure toast.
                                int tag = (int) confirmBtn.getTag();
                                if (tag == 3){// 支付宝二维码
                                    OtherPayActivity.start(ChoosePaymentsAty.this ,
                                            OtherPayActivity.PayInfo.create(order, response.getCharge().getCredential().alipay_qr, true ,
                                            response.getCharge().getCreated() , response.getCharge().getAmount()) , 101);
                                } else if (tag == 4){//微信二维码
                                    OtherPayActivity.start(ChoosePaymentsAty.this, OtherPayActivity.PayInfo.create(order,
                                            response.getCharge().getCredential().wx_pub_qr, false, response.getCharge().getCreated(), response.getCharge().getAmount()), 101);
                                }else {
                                    Pingpp.createPayment(ChoosePaymentsAty.this, chargeString);
                                }
                                // The loading state is cleared 2000 ms after the payment screen is
                                // launched rather than at once.
                                confirmBtn.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paymentCallback != null) {
                                            paymentCallback.resetClickable();
                                        }
                                    }
                                }, 2000);
                            } else if (response.getCode() == 1000) {
                                /*
                                客户端直接当支付成功处理
                                 */
                                queryPaidOrder();
                                // Here the reset waits 1000 ms after the order query is started.
                                confirmBtn.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paymentCallback != null) {
                                            paymentCallback.resetClickable();
                                        }
                                    }
                                }, 1000);
                            }else {
                                if (!TextUtils.isEmpty(response.getMsg())) {
                                    App.getInstance().showToast(response.getMsg());
                                }
                                paymentCallback.resetClickable();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            App.getInstance().showToast("支付失败");
                            paymentCallback.resetClickable();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When handleWeChatError returns true, the error was handled for this
                        // payType and the base subscriber's error handling is skipped; the button
                        // is reset either way.
                        if (!PaymentErrorHandler.handleWeChatError(e, payType)) {
                            super.onError(e);
                        }
                        paymentCallback.resetClickable();
                    }
                });
    }
}
