/*
 * Shows the detail screen for one order and runs its payment and cancel flows. The order arrives
 * as the "order" extra that start sets. showOrder rebuilds the status, course and price rows into
 * contentView on every resume, and again whenever PaidOrderStore reports changed orders through
 * onOrdersChanged. Both payment results in onActivityResult and cancels started by
 * showCancelDialog show progressDialog, set paying to lock back navigation and ask PaidOrderStore
 * to check the order again. The store callbacks or onOrdersChanged then dismiss the dialog and
 * clear the lock. The store listener added in onCreate is removed in onDestroy.
 */
package com.melrato.app.activity.payment.order.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.order.Order;
import app.config.PrefKeys;
import app.api.OrderApi;
import payment.result.PayResultHandler;
import app.order.detail.OrderDetailPanel;
import app.order.detail.OrderInfoBuilder;
import app.order.store.OrderBundle;
import app.order.store.OrderListener;
import app.order.store.PaidOrderStore;
import app.network.ApiClient;
import app.util.PriceFormatter;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单详情
 */
@Deprecated
public class OrderDetailAty extends BaseActivity implements OrderListener<OrderBundle> {
    /**
     * ButterKnife.bind in onCreate fills this field, and showOrder adds every row to this layout.
     */
    @BindView(R.id.content)
    public LinearLayout contentView;
    public TitleBar titleBar;
    public OrderInfoBuilder detailPanel;
    /**
     * Built once per activity from the shared Retrofit instance; CancelOrderListener calls
     * cancelOrder on it.
     */
    public OrderApi orderApi = ApiClient.getRetrofit().create(OrderApi.class);
    /**
     * Created in initTitleBar, which onCreate runs before any code path can show the dialog.
     */
    public ZXProgressDialog progressDialog;
    /**
     * The current order; onOrdersChanged replaces it with the first order of the store's bundle.
     */
    public Order order;
    /**
     * It is cleared only by the store callbacks or by onOrdersChanged.
     */
    public boolean paying;////订单查询时锁定back
    public OrderDetailPanel presenter;

    /**
     * Set by showOrder: the price after formatting, the deduction from getDec_quark, and their
     * difference clamped at zero.
     */
    public float price;
    public float dequarkAmount;
    public float paidAmount;

    /**
     * Exposes the inherited activity field so that CancelOrderListener can pass a Context to
     * CancelOrderSubscriber.
     */
    public static Context contextOf(OrderDetailAty aty) {
        return aty.activity;
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setTitle("订单详情");
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                // Goes through onBackPressed, so the paying lock also blocks the title bar's back
                // button.
                OrderDetailAty.this.onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        progressDialog = new ZXProgressDialog(this);
    }

    /**
     * The negative button only closes the dialog. The positive button passes orderId to
     * CancelOrderListener, which sends the cancel request.
     */
    public void showCancelDialog(String orderId) {
        new AlertDialog.Builder(activity)
                .setTitle("确定取消此订单?")
                .setMessage("该订单尚未支付成功,可点击订单上的「付款」按钮进行支付")
                .setNegativeButton("不,再想想", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setPositiveButton("确定", new CancelOrderListener(this,orderId))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns the request code, result code and intent into a status string; "invalid" means
        // there is nothing to handle.
        String result = PayResultHandler.parseResult(requestCode, resultCode, data);
        if ("invalid".equals(result)) {
            return;
        }

        // Request code 101 with a "success" result waits for the order with no message to the
        // user; every outcome only dismisses the dialog and clears paying.
        if (result.equals("success") && requestCode == 101 && resultCode == RESULT_OK) {

            progressDialog.show();
            paying = true;
            PaidOrderStore.getInstance().waitForPayment(this, order.order_no, new PaidOrderStore.OrderCallback() {
                @Override
                public void onNotPaid(String orderNo) {
                    progressDialog.dismiss();
                    paying = false;
                }

                @Override
                public void onPaid(String orderNo) {
                    progressDialog.dismiss();
                    paying = false;
                }

                @Override
                public void error(Throwable e) {
                    progressDialog.dismiss();
                    paying = false;
                }
            });

        } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {

            progressDialog.show();
            paying = true;
            PaidOrderStore.getInstance().waitForPayment(this, order.order_no, new PaidOrderStore.OrderCallback() {
                @Override
                public void onNotPaid(String orderNo) {
                    progressDialog.dismiss();
                    App.getInstance().showToast(getString(R.string.payment_fail));
                    paying = false;
                }

                @Override
                public void onPaid(String orderNo) {
                    progressDialog.dismiss();
                    App.getInstance().showToast("支付成功");
                    paying = false;
                }

                @Override
                public void error(Throwable e) {
                    progressDialog.dismiss();
                    App.getInstance().showToast(getString(R.string.payment_fail));
                    paying = false;
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // While an order check is running, the back key is ignored rather than finishing the
        // screen.
        if (paying) {
            return;
        }
        super.onBackPressed();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        initTitleBar();
        // Read with the same key that start writes.
        order = (Order) getIntent().getSerializableExtra("order");
        if (order == null) {
            // finish() does not stop this method, so the rest of the setup still runs; showOrder
            // returns early when the order is null.
            finish();
        }
        presenter = new OrderDetailPanel(this);
        // Registering lets onOrdersChanged refresh this screen, and onDestroy removes the listener
        // again.
        PaidOrderStore.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PaidOrderStore.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the whole view each time the screen returns to the foreground, for example
        // after the payment screen closes.
        showOrder(order);

    }

    /**
     * Puts the order into the serializable "order" extra that onCreate reads back.
     */
    public static void start(Context context, Order order) {
        Intent intent = new Intent(context, OrderDetailAty.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    private void showOrder(Order order) {
        if (order == null) {
            return;
        }

        // A fresh builder over contentView on each call.
        detailPanel = new OrderInfoBuilder(activity,contentView);
        // amountTag labels the last price row. It is "还需支付" (still to pay) while the order is
        // Ordered and "实付金额" (paid) otherwise.
        String orderState = "";
        String cashTag = "还需支付";
        String amountTag = "实付金额";
        // For a group-buy order, every state other than Ordered starts as "已取消", and later checks
        // overwrite it. For example, Payed with activity_info.state 2 becomes "拼团成功" with the
        // complete icon. Payed with a state other than 1, 2 or 3 stays "已取消" and gets the invalid
        // icon at the end. Ordered with state 3 adds both the waiting row and the "团购已失效" row.
        if (order.activity_type == 1 && order.activity_info != null) {  //拼团订单
            if (order.getOrderState() == Order.State.Ordered) {
                orderState = "未支付";
                detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_waiting));
            } else {
                orderState = "已取消";
                cashTag = "实付金额";
            }
            if (order.getOrderState() == Order.State.Payed) {
                // 未成团
                if (order.activity_info.state == 1){
                    orderState = "拼团进行中";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_waiting));
                }

                // 成团
                if (order.activity_info.state == 2) {
                    orderState = "拼团成功";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_complete));
                }
            }
            // 团购未成功
            if (order.activity_info.state == 3) {
                if (order.getOrderState() == Order.State.Refunded) {
                    orderState = "已退款";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_complete));
                }else {
                    orderState = "团购已失效";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_invalid));
                }
            }
            // True only when no later check replaced the temporary label, so the cancelled row is
            // added at most once.
            if("已取消".equals(orderState)){
                detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_invalid));
            }
            // cashTag is "还需支付" only for Ordered, because every other state set it to "实付金额"
            // above.
            amountTag = cashTag;
        } else {
            // Each plain-order state maps to one status row; a state without a case adds no row,
            // and only Ordered switches the total label.
            switch (order.getOrderState()) {
                case Ordered:
                    orderState = "等待支付...";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_waiting));
                    amountTag = cashTag;
                    break;
                case Payed:
                    orderState = "订单已完成!";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_complete));
                    break;
                case Canceled:
                    orderState = "订单已取消";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_invalid));
                    break;
                case TimeOut:
                    orderState = "订单已超时";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_invalid));
                    break;
                case Refunded:
                    orderState = "订单已退款";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_complete));
                    break;
                case ChangedClass:
                    orderState = "已转班";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_complete));
                    break;
                case ByRedeemCode:
                    orderState = "订单已完成!";
                    detailPanel.addRowWithIcon(orderState,getResources().getDrawable(R.drawable.icon_order_complete));
                    break;
            }
        }

        // Reads this.order, which is the same object as the parameter because both callers pass
        // the field.
        switch (this.order.getProductType()) {
            case OnlineClass:
                //在线班型
                detailPanel.addSectionHeader(order.subject);
                detailPanel.addDividerLine();

                detailPanel.addTwoColumnRow("班型", order.subject, Color.parseColor("#979dac"));
                detailPanel.addTwoColumnRow("座位", order.getSeatInfo(), Color.parseColor("#979dac"));

                // begin_at and end_at are Unix seconds; the 1000L factor converts them to
                // milliseconds using long arithmetic, for example 1700000000 becomes
                // 1700000000000.
                Date begin = new Date(order.begin_at * 1000L);
                Date end = new Date(order.end_at * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat(PrefKeys.DATE_FORMAT_SHORT);
                String description = sdf.format(begin) + "-" + sdf.format(end);
                detailPanel.addTwoColumnRow("上课时间", description, Color.parseColor("#979dac"));
                detailPanel.addTwoColumnRow("上课地点", order.place, Color.parseColor("#979dac"));
                detailPanel.addDividerLine();
                break;

            case LiveClass:
                String state = "\n未开始";
                detailPanel.addSectionHeader(order.subject);
                detailPanel.addDividerLine();
                // Status uses seconds: before begin_at it is "未开始", from begin_at through end_at
                // "直播中", and after end_at "已结束". With begin 100 and end 200, a now of 200 is still
                // live and 201 has ended.
                long now = System.currentTimeMillis() / 1000;
                if (now > order.end_at) {
                    state = "\n已结束";
                } else if (now >= order.begin_at) {
                    state = "\n直播中";
                }

                String li_subject = order.subject;
                if (order.activity_type == 1 && order.activity_info != null) {
                    li_subject = order.subject + " (团购)";
                }

                detailPanel.addTwoColumnRow(li_subject, "￥" + PriceFormatter.format(order.getPrice()) + state, Color.parseColor("#979dac"));
                detailPanel.addDividerLine();
                break;

            case SubLiveClass:

                // Same status rule as LiveClass, with live_subject as the header and the order
                // subject as the row label.
                state = "\n未开始";
                detailPanel.addSectionHeader(order.live_subject);
                detailPanel.addDividerLine();
                now = System.currentTimeMillis() / 1000;
                if (now > order.end_at) {
                    state = "\n已结束";
                } else if (now >= order.begin_at) {
                    state = "\n直播中";
                }
                detailPanel.addTwoColumnRow(order.subject, "￥" + PriceFormatter.format(order.getPrice()) + state, Color.parseColor("#979dac"));
                detailPanel.addDividerLine();
                break;
            case MixLive:
                List<Order.Variou> variousList = order.various;
                // A null or empty list adds only the trailing divider.
                if (variousList != null && variousList.size() > 0) {
                    String summary = order.various.get(0).live_subject;
                    String price = "";
                    if (order.activity_type == 1 && order.activity_info != null) {
                        summary += " (团购)";
                        // For a group buy, each row shows an equal share of the total; for
                        // example, a price of 90 over 3 items shows 30 on every row.
                        price = PriceFormatter.format(order.getPrice() / order.various.size());
                    }
                    detailPanel.addSectionHeader(summary);
                    detailPanel.addDividerLine();
                    now = System.currentTimeMillis() / 1000;
                    String name;
                    for (Order.Variou item : order.various) {
                        name = item.subject;
                        // Starts as live; the checks below match the LiveClass rule, so an item
                        // whose end_at equals now still counts as live.
                        state = "\n直播中";
                        if (now > item.end_at) {
                            state = "\n已结束";
                        } else if (now < item.begin_at) {
                            state = "\n未开始";
                        }
                        // Without group buy, each row shows its own item's price.
                        if (!(order.activity_type == 1 && order.activity_info != null)) {
                            price = PriceFormatter.format(item.getPrice());
                        }
                        detailPanel.addTwoColumnRow(name, "￥" + price + state, Color.parseColor("#979dac"));
                    }
                }
                detailPanel.addDividerLine();
                break;
        }

        // Parsed back from the formatted string, so the totals below carry the formatter's
        // rounding.
        price = Float.valueOf(PriceFormatter.format(order.getPrice()));
        dequarkAmount = order.getDec_quark();
        // Clamped at zero: a price of 100 with a deduction of 30 gives 70, and with a deduction of
        // 120 gives 0.
        paidAmount = price - dequarkAmount > 0 ? price - dequarkAmount : 0;

        detailPanel.addTwoColumnRow("课程总价", "￥" + PriceFormatter.format(order.getPrice()), Color.parseColor("#5a5a5a"));
        detailPanel.addTwoColumnRow("夸克抵扣", "-￥" + PriceFormatter.format(dequarkAmount), Color.parseColor("#5a5a5a"));
        detailPanel.addTwoColumnRow(amountTag, "￥" + PriceFormatter.format(paidAmount), Color.parseColor("#5a5a5a"));

        detailPanel.addDividerLine();

        // The order is passed to the panel only after all rows are built.
        presenter.setOrder(this.order);
    }

    /**
     * PaidOrderStore calls this while the activity is registered. It takes the first order of the
     * bundle as the current order, redraws the view, ends any wait and posts event 10007 on the
     * default EventBus.
     */
    @Override
    public void onOrdersChanged(OrderBundle o) {
        order = (Order) o.getOrders().get(0);
        showOrder(order);
        progressDialog.dismiss();
        paying = false;

        EventBus.getDefault().post(new Event<>(10007));
    }
}
