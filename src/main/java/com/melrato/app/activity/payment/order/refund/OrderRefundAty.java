/*
 * Shows what a paid sub-order was charged and what will be refunded, then submits the refund when
 * the user confirms. onCreate reads the sub-order, the refund amounts and the refund type from the
 * intent, and closes the screen unless all three are present. bindAmounts fills the price rows and
 * rule text; for live-class refunds, bindProducts also lists each lesson as started or not started
 * through ProductAdapter. Confirming calls refundOrder. A reply with code 1 reloads orders through
 * PaidOrderStore behind a progress dialog and shows a success or tip dialog, whose button closes
 * the screen and sends a local broadcast. The screen registers itself as a PaidOrderStore listener
 * after binding and unregisters in onDestroy; onOrdersChanged then dismisses that progress dialog.
 */
package com.melrato.app.activity.payment.order.refund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.bean.order.OrderRefundAmountResponse;
import com.melrato.app.bean.order.OrderRefundResponse;
import com.melrato.app.bean.order.RefundType;
import com.melrato.app.widget.ClickLoadingLayout;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.afollestad.materialdialogs.DialogAction;
import app.order.store.OrderBundle;
import app.order.store.OrderListener;
import app.order.store.PaidOrderStore;
import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.util.ClickUtils;
import app.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class OrderRefundAty extends BaseActivity implements OrderListener<OrderBundle> {
    /**
     * Prefixed to every amount label in bindAmounts except the service-charge explanation line.
     */
    public static final String CURRENCY_SYMBOL = "￥";
    public Order3.SubOrder subOrder;
    public RefundType refundType;
    public OrderRefundAmountResponse refundInfo;
    /**
     * Created once per activity instance, when the activity is constructed, and used only by
     * requestRefund.
     */
    public OrderApi orderApi = ApiClient.getRetrofit().create(OrderApi.class);
    public ZXProgressDialog progressDialog;
    public TitleBar titleBar;
    public TextView nameText;
    public TextView totalText;
    public TextView chargedCashText;
    public TextView chargedQuarkText;
    public TextView serviceChargeText;
    public TextView serviceChargeExplainText;
    public TextView refundText;
    public TextView refundCashText;
    public TextView refundQuarkText;
    public TextView refundRulesText;
    public TextView confirmButton;
    public TextView cancelButton;
    public ClickLoadingLayout confirmLoadingLayout;
    public RecyclerView recyclerView;
    public ProductAdapter productAdapter;

    public static void startWithOrder(Context context, Order3 order) {
        Intent intent = new Intent(context, OrderRefundAty.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    /**
     * Puts in the three extras onCreate needs under "order", "refundInfo" and "refundType".
     * InputExpressNoAty uses this launcher, passing RefundType.REFUND_LIVE.
     */
    public static void startWithRefund(Context context, Order3.SubOrder order, OrderRefundAmountResponse refundAmountResponse, RefundType refundType) {
        Intent intent = new Intent(context, OrderRefundAty.class);
        intent.putExtra("order", order);
        intent.putExtra("refundInfo", refundAmountResponse);
        intent.putExtra("refundType", refundType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object order = getIntent().getSerializableExtra("order");
        // The instanceof test leaves subOrder null both when the extra is missing and when it
        // holds some other type. The null check below then closes the screen.
        subOrder = order instanceof Order3.SubOrder ? (Order3.SubOrder) order : null;
        // A missing extra comes back as null, and casting null is allowed, so these reads never
        // throw for absent keys.
        refundType = (RefundType) getIntent().getSerializableExtra("refundType");
        refundInfo = (OrderRefundAmountResponse) getIntent().getSerializableExtra("refundInfo");
        // The screen closes unless refundInfo arrived together with both subOrder and
        // refundType.
        if (subOrder == null || refundType == null || refundInfo == null) {
            finish();
        } else {
            // The layout is set only on the valid path, because initViews and bindAmounts look up
            // views from it.
            setContentView(R.layout.activity_order_refund);
            initViews();
            // Both branches show the subject. Only live-class refunds make the lesson list visible
            // and fill it; for other types initViews keeps it hidden.
            if (refundType == RefundType.REFUND_LIVE) {
                nameText.setText(subOrder.subject);
                recyclerView.setVisibility(View.VISIBLE);
                bindProducts(subOrder.various);
            } else {
                nameText.setText(subOrder.subject);
            }
            bindAmounts(refundInfo);
            // Registered only after binding, so onOrdersChanged can assume that progressDialog
            // exists.
            PaidOrderStore.getInstance().addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PaidOrderStore.getInstance().removeListener(this);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        // refundType is non-null here, because onCreate calls initViews only after its null check.
        titleBar.setTitle(refundType.getName());
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        nameText = findViewById(R.id.tv_name);
        totalText = findViewById(R.id.tv_total);
        chargedCashText = findViewById(R.id.tv_charged_cash);
        chargedQuarkText = findViewById(R.id.tv_charged_quark);
        serviceChargeText = findViewById(R.id.tv_service_charge);
        refundText = findViewById(R.id.tv_refund);
        refundCashText = findViewById(R.id.tv_refund_cash);
        refundQuarkText = findViewById(R.id.tv_refund_quark);
        refundRulesText = findViewById(R.id.tv_refund_rules);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmLoadingLayout = findViewById(R.id.confirm_loadinglayout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A fast repeat click is ignored but still tracked, so one tap cannot send two
                // refund requests.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                requestRefund(subOrder.order_no);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        serviceChargeExplainText = findViewById(R.id.tv_service_charge_explain);
        // Hidden by default. bindAmounts shows it only for live-class refunds.
        serviceChargeExplainText.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is laid out inside the page rather than scrolling by itself, since nested
        // scrolling is turned off.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        productAdapter = new ProductAdapter();
        recyclerView.setAdapter(productAdapter);
        recyclerView.setVisibility(View.GONE);
        progressDialog = new ZXProgressDialog(this);
    }

    private void bindAmounts(OrderRefundAmountResponse refundInfo) {
        // Each quark is counted as 100 units of charged cash. For example, charged cash 1990 plus
        // 5 quark gives 1990 + 500 = 2490, which PriceFormatter then formats.
        int chargedTotal = refundInfo.getCharged_cash() + refundInfo.getCharged_quark() * 100;
        totalText.setText(CURRENCY_SYMBOL + PriceFormatter.format(chargedTotal));

        // Only the label changes with the product type; the amount comes from charged_cash in both
        // cases.
        if (subOrder.getProductType() == Order3.ProductType.ZhixinCoin) {
            chargedCashText.setText("质心币付款：" + CURRENCY_SYMBOL + PriceFormatter.format(refundInfo.getCharged_cash()));
        } else {
            chargedCashText.setText("现金付款：" + CURRENCY_SYMBOL + PriceFormatter.format(refundInfo.getCharged_cash()));
        }
        // The quark row is only written when quark was used. Otherwise it keeps whatever text the
        // layout gives it.
        if (refundInfo.getCharged_quark() > 0) {
            chargedQuarkText.setText("夸克抵扣：" + refundInfo.getCharged_quark());
        }
        // Built the same way as chargedTotal: refund cash 1500 plus 2 quark gives 1700.
        int refundTotal = refundInfo.getRefund_cash() + refundInfo.getRefund_quark() * 100;
        refundText.setText(CURRENCY_SYMBOL + PriceFormatter.format(refundTotal));
        if (subOrder.getProductType() == Order3.ProductType.ZhixinCoin) {
            refundCashText.setText("退还质心币：" + CURRENCY_SYMBOL + PriceFormatter.format(refundInfo.getRefund_cash()));
        } else {
            refundCashText.setText("退还金额：" + CURRENCY_SYMBOL + PriceFormatter.format(refundInfo.getRefund_cash()));
        }
        if (refundInfo.getRefund_quark() > 0) {
            refundQuarkText.setText("退还夸克：" + refundInfo.getRefund_quark());
        }
        String serviceCharge = "";
        // For live classes the fee is derived as charged minus refund, clamped at zero. With 2490
        // charged and 1700 refunded it is 790, and if the refund were larger it shows 0. Other
        // types take the server's service_charge unchanged.
        if (refundType == RefundType.REFUND_LIVE) {
            int amount = chargedTotal - refundTotal;
            serviceCharge = PriceFormatter.format(amount >= 0 ? amount : 0);
            serviceChargeExplainText.setVisibility(View.VISIBLE);
            serviceChargeExplainText.setText("已开始和已结束的课程费用：¥ " + serviceCharge);
        } else {
            serviceCharge = PriceFormatter.format(refundInfo.getService_charge());
        }
        serviceChargeText.setText(CURRENCY_SYMBOL + serviceCharge);
        String rules = "";
        // The camp, experiment and shisu rule strings are formatted with the service charge. The
        // live-class rule string takes no argument, and any refund type not listed leaves the
        // rules empty.
        switch (refundType) {
            case REFUND_CAMP:
                rules = getResources().getString(R.string.refund_rules_camp, serviceCharge);
                break;
            case REFUND_EXP:
                rules = getResources().getString(R.string.refund_rules_experiment, serviceCharge);
                break;
            case REFUND_LIVE:
                rules = getResources().getString(R.string.refund_rules_liveclass);
                break;
            case REFUND_SHISU:
                rules = getResources().getString(R.string.refund_rules_shisufei, serviceCharge);
                break;
        }
        refundRulesText.setText(rules);
    }

    @Override
    public void onOrdersChanged(OrderBundle bundle) {
        progressDialog.dismiss();
    }

    private void showRefundSuccessDialog() {
        // Cannot be cancelled by back or by touching outside, so the only exit is the button. That
        // button closes the screen and sends the order-detail broadcast.
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .title("退款成功")
                .content(R.string.refund_success_tip1)
                .positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                        finish();

                        // Sent through LocalBroadcastManager, so only receivers in this app
                        // process get it. The order number extra is an empty string.
                        Intent intent = new Intent("com.melrato.app.orderdetail.paysuccess");
                        intent.putExtra("order_no", "");
                        LocalBroadcastManager.getInstance(OrderRefundAty.this).sendBroadcast(intent);


                    }
                }).show();
    }

    private void showRefundTipDialog() {
        // Built the same way as the success dialog and does the same on its button; only the title
        // and text differ.
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .title("退款说明")
                .content(R.string.refund_success_tip2)
                .positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                        finish();

                        Intent intent = new Intent("com.melrato.app.orderdetail.paysuccess");
                        intent.putExtra("order_no", "");
                        LocalBroadcastManager.getInstance(OrderRefundAty.this).sendBroadcast(intent);
                    }
                }).show();
    }

    private void showRefundFailDialog() {
        // Left cancellable, and its button only dismisses the dialog, so the user stays on this
        // screen and can try again. The message depends on whether this is a live-class refund.
        new MaterialDialog.Builder(activity)
                .title("退款失败")
                .content(refundType == RefundType.REFUND_LIVE ? R.string.refund_fail_live : R.string.refund_fail_other)
                .positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                }).show();
    }

    private void requestRefund(String orderNo) {
        // The button text is cleared while the loading view runs and is set back to "确认退款" in both
        // onNext and onError.
        confirmLoadingLayout.showLoading();
        confirmButton.setText("");
        orderApi.refundOrder(orderNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.transformer())
                .subscribe(new ZXSubscriber<OrderRefundResponse>(activity) {
                    @Override
                    public void onNext(OrderRefundResponse orderRefundResponse) {
                        super.onNext(orderRefundResponse);
                        // Code 1 means the refund was accepted. The order reload and the result
                        // dialog both start right away, without waiting for each other, and
                        // isSucceed picks between the success and the tip dialog.
                        if (orderRefundResponse.getCode() == 1) {
                            progressDialog.show();
                            // Each of the three callbacks dismisses the progress dialog, so it
                            // closes whether the reload reports paid, not paid, or an error.
                            PaidOrderStore.getInstance().loadOrders(OrderRefundAty.this, subOrder.order_no, new PaidOrderStore.OrderCallback() {
                                @Override
                                public void onNotPaid(String orderNo) {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onPaid(String orderNo) {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void error(Throwable e) {
                                    progressDialog.dismiss();
                                }
                            });
                            if (orderRefundResponse.isSucceed()) {
                                showRefundSuccessDialog();
                            } else {
                                showRefundTipDialog();
                            }
                        } else if (orderRefundResponse.getCode() == 20100) {
                            showRefundFailDialog();
                        } else if (TextUtils.isEmpty(orderRefundResponse.getMsg())) {
                            App.getInstance().showToast("未知错误");
                        } else {
                            App.getInstance().showToast(orderRefundResponse.getMsg());
                        }
                        // Runs after every branch above, so the button is always restored once a
                        // response arrives.
                        confirmLoadingLayout.hideLoading();
                        confirmButton.setText("确认退款");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Restores the button on network or parse failure too, after the base
                        // subscriber's own error handling.
                        confirmLoadingLayout.hideLoading();
                        confirmButton.setText("确认退款");
                    }
                });
    }

    private void bindProducts(List<Order3.Various> various) {
        List<ProductItem> productItemList = new ArrayList<>();
        // begin_at is compared against current time in seconds, with 30 * 60 = 1800 seconds
        // subtracted. A lesson starting 1000 seconds from now gives 1000 - 1800 <= 0, so it is
        // marked started; one starting 3600 seconds away stays not started.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < various.size(); i++) {
            Order3.Various v = various.get(i);
            ProductItem productItem = new ProductItem();
            productItem.subject = v.subject;
            productItem.state = 0;
            // 开课前半小时起即视为已开始
            if (v.begin_at - 30 * 60 <= now) {
                productItem.state = 1;
            }
            productItemList.add(productItem);
        }
        productAdapter.setProducts(productItemList);
    }

    /**
     * A row of the lesson list: state 0 means not started and 1 means started.
     */
    public class ProductItem {
        public String subject;
        public int state;
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView stateText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text1);
            stateText = itemView.findViewById(R.id.tv_state);
        }
    }

    public static class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
        /**
         * Starts as an empty list so getItemCount returns 0 before setProducts is called.
         */
        public List<ProductItem> products;

        public ProductAdapter() {
            products = new ArrayList<>();
        }

        /**
         * Keeps the given list itself rather than a copy and redraws every row.
         */
        public void setProducts(List<ProductItem> products) {
            this.products = products;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_product, parent, false);
            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            holder.titleText.setText(products.get(position).subject);
            int state = products.get(position).state;
            // Any state other than 0 is shown as started, with the second, lighter grey applied to
            // both texts.
            holder.stateText.setText(state == 0 ? "未开始" : "已开始");
            holder.titleText.setTextColor(state == 0 ? 0xFF5A5A5A : 0xFF979DAC);
            holder.stateText.setTextColor(state == 0 ? 0xFF5A5A5A : 0xFF979DAC);
        }
    }
}
