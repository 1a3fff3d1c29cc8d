/*
 * Shows the user's orders as a paged, filterable list in which pull-to-refresh and load-more both
 * go through loadOrders, which turns the current filter into query values and either replaces or
 * appends adapter rows. Payment starts in createCharge, which stores the order number in
 * payOrderNo and then opens either the QR pay screen (request code 101) or the Pingpp SDK.
 * onActivityResult then asks PaidOrderStore to wait for that order to be paid. The activity
 * registers with PaidOrderStore in onCreate and unregisters in onDestroy, and onOrdersChanged
 * replaces the matching row. While resumed, a one-second timer asks the adapter to refresh
 * actionable rows.
 */
package com.melrato.app.activity.payment.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.adapter.payment.OrderListAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.address.OrderAddressResponse;
import com.melrato.app.bean.charge.ChargeResponse;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.order.Order;
import com.melrato.app.bean.order.OrderCancelResponse;
import com.melrato.app.bean.order.OrderListResponse;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.AddressApi;
import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import payment.result.PayResultHandler;
import payment.result.PaymentErrorHandler;
import payment.popup.FilterPopupWindow;
import app.order.store.OrderBundle;
import app.order.store.OrderListener;
import app.order.store.PaidOrderStore;
import app.util.DensityUtils;
import core.helper.app.util.PopupUtils;
import app.view.chat.EmptyView;
import app.ui.address.DeliveryInfoDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

@Deprecated
public class OrderListAty extends BaseActivity implements View.OnClickListener, OrderListener<OrderBundle> {
    /**
     * Order number of the latest charge request, set by createCharge and read by onActivityResult,
     * which ignores payment results while this is null.
     */
    public String payOrderNo;

    public TextView titleView;
    public RecyclerView orderRecycler;
    public OrderListAdapter adapter;

    public ZXProgressDialog progressDialog;
    /**
     * Single API instance shared by the list, cancel and charge requests.
     */
    public OrderApi orderApi = ApiClient.getRetrofit().create(OrderApi.class);

    /**
     * One of the FilterPopupWindow TYPE_ constants; loadOrders maps it to status or isOnline query
     * values, and the title shows the filter name.
     */
    public int orderType = FilterPopupWindow.TYPE_ALL;
    public List<Order> orders = new ArrayList<>();
    /**
     * Last page the server confirmed, taken from the response's current value; pull-to-refresh
     * resets it to 1 and load-more requests this plus one.
     */
    public int page = 1;

    public RefreshLayout refreshLayout;
    public EmptyView stateView;

    /**
     * Kept so startPolling can tell whether a timer is still running and avoid starting a second
     * one.
     */
    public Subscription pollSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        initViews();
        // Needed for onOrdersChanged to receive store updates; it is balanced by removeListener in
        // onDestroy.
        PaidOrderStore.getInstance().addListener(this);
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_title_icon).setOnClickListener(this);
        titleView.setOnClickListener(this);

        orderRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        orderRecycler.setLayoutManager(new LinearLayoutManager(this));
        orderRecycler.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new OrderListAdapter(this);
        orderRecycler.setAdapter(adapter);

        // 配置下拉刷新与上拉加载
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollDrag(true);
        // 下拉刷新:从第一页重新加载
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 first makes a successful response go through setOrders, replacing
                // the list instead of appending, and resetNoMoreData re-enables load-more after an
                // earlier last page.
                page = 1;
                refreshLayout.resetNoMoreData();
                loadOrders(page, orderType);
            }
        });
        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page field is not advanced here, only when a response arrives, so a failed
                // load-more asks for the same page again next time.
                loadOrders(page + 1, orderType);
            }
        });
        // Fires the refresh listener above, so the first page loads on startup without a separate
        // call.
        refreshLayout.autoRefresh();

        progressDialog = new ZXProgressDialog(activity);

        stateView = new EmptyView(findViewById(R.id.stateview));
    }

    /**
     * 每秒刷新一次列表中的订单项
     */
    private void startPolling() {
        // Repeated onResume calls reuse a running timer; a new one is created only when none
        // exists yet or the previous one has been unsubscribed.
        if (pollSubscription == null || pollSubscription.isUnsubscribed()) {
            pollSubscription = Observable.interval(1L, TimeUnit.SECONDS)//每隔一秒发射一个整数，初始延时一秒
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())//主线程执行回调
                    .subscribe(new Subscriber<Long>() {//绑定观察者，使用一个订阅者作为参数传入，并返回对应的订阅
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            pollSubscription.isUnsubscribed();
                        }

                        @Override
                        public void onNext(Long tick) {
                            if (adapter != null) {
                                // No request is made per tick; the adapter decides which rows to
                                // redraw.
                                adapter.refreshActionableItems();
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting the timer here restarts ticking whenever the screen comes back to the
        // foreground.
        startPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the store from calling onOrdersChanged on a destroyed activity.
        PaidOrderStore.getInstance().removeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = PayResultHandler.parseResult(requestCode, resultCode, data);//解析支付结果
        if ("invalid".equals(result)) return;//结果无效则退出

        // Without a charge created by this activity there is no order number to wait for.
        if (payOrderNo == null) return;
        // 101 为扫码支付页的请求码
        if (result.equals("success") && requestCode == 101 && resultCode == RESULT_OK) {
            progressDialog.show();
            // On the QR path every callback only closes the progress dialog; the row itself is
            // updated through onOrdersChanged, which also dismisses it.
            PaidOrderStore.getInstance().waitForPayment(this, payOrderNo, new PaidOrderStore.OrderCallback() {
                @Override
                public void onPaid(String orderId) {
                    progressDialog.dismiss();
                }

                @Override
                public void onNotPaid(String orderId) {//未到账
                    progressDialog.dismiss();
                }

                @Override
                public void error(Throwable throwable) {
                    progressDialog.dismiss();
                }
            });
        } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK){
            PaidOrderStore.getInstance().waitForPayment(this, payOrderNo, new PaidOrderStore.OrderCallback() {
                @Override
                public void onPaid(String orderId) {
                    progressDialog.dismiss();
                    App.getInstance().showToast("支付成功");
                }

                @Override
                public void onNotPaid(String orderId) {
                    progressDialog.dismiss();
                    App.getInstance().showToast(getString(R.string.payment_fail));
                }

                @Override
                public void error(Throwable throwable) {
                    progressDialog.dismiss();
                    App.getInstance().showToast(getString(R.string.payment_fail));
                }
            });
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OrderListAty.class);
        context.startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_title:
            case R.id.tv_title_icon:
                // A null list skips the popup but still records the click before returning.
                if (orders == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                FilterPopupWindow filterPopup = new FilterPopupWindow(OrderListAty.this, orderType);
                filterPopup.setListener(new FilterPopupWindow.FilterListener() {
                    @Override
                    public void onFilterSelected(FilterPopupWindow.FilterItem filterItem) {
                        // Changing the filter also sets the title ("我的订单" for TYPE_ALL, otherwise
                        // the item name), and autoRefresh runs the refresh listener, so page
                        // returns to 1 and the list reloads with the new type.
                        orderType = filterItem.type;
                        titleView.setText(orderType == FilterPopupWindow.TYPE_ALL ? "我的订单" : filterItem.name);
                        refreshLayout.autoRefresh();
                    }
                });
                // Anchors the popup under the tapped view with a 0.7dp vertical offset converted
                // to pixels.
                PopupUtils.showAsDropDown(filterPopup, v,0, DensityUtils.dp2px(activity,.7f));
                break;
        }
        // Every path except the early return reaches this tracking call; that return tracks the
        // click itself.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 取消订单
     */
    private void cancelOrder(int position) {
        // The row is looked up by position when the request starts, and again by the same position
        // when the response arrives.
        String orderNo = adapter.getOrder(position).order_no;
        orderApi.cancelOrder(orderNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderCancelResponse>(activity) {
                    @Override
                    public void onNext(OrderCancelResponse orderCancelResponse) {
                        super.onNext(orderCancelResponse);
                        // Only a result of 1 marks the row cancelled; any other result leaves the
                        // row unchanged.
                        if (orderCancelResponse.getResult() == 1) {
                            adapter.getOrder(position).setCancelState();//更新哪一笔订单设置为已经取消
                            adapter.notifyItemChanged(position);//通知订单更新UI
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 创建取消订单的弹窗
     */
    public void showCancelDialog(final int position) {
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
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closes the dialog before the request starts; the row changes only after
                        // the server confirms.
                        cancelOrder(position);

                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).show();
    }

    private void loadOrders(final int page, int type) {

        // Each known type sets exactly one of these two values; a type not listed leaves both
        // null.
        String status = null;
        String isOnline = null;

        // For example, TYPE_LIVE sends status "2" with isOnline null, and TYPE_ALL sends isOnline
        // "true" with no status.
        switch (type) {
            case FilterPopupWindow.TYPE_ALL:
                isOnline = "true";
                break;
            case FilterPopupWindow.TYPE_SUMMER_WINTER:
                status = "1";
                break;
            case FilterPopupWindow.TYPE_LIVE:
                status = "2";
                break;
            case FilterPopupWindow.TYPE_QUALITY_COIN:
                status = "11";
                break;
            case FilterPopupWindow.TYPE_OFFLINE_CLASS:
                status = "5";
                break;
            case FilterPopupWindow.TYPE_CANTEEN:
                status = "9";
                break;
        }

        // Page size is fixed at 20 orders per request.
        orderApi.getOrdersPaged(page, 20, status, isOnline)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderListResponse>() {
                    @Override
                    public void onNext(OrderListResponse orderListResponse) {
                        super.onNext(orderListResponse);
                        // A null response only stops the refresh spinner; the list and page field
                        // are left as they were.
                        if (orderListResponse == null) {
                            refreshLayout.finishRefresh();
                            return;
                        }
                        // An empty result shows the empty state on page 1 and ends load-more on
                        // later pages; the page field keeps its old value in both cases.
                        if (orderListResponse.orders == null || orderListResponse.orders.size() == 0) {
                            if (page == 1) {
                                stateView.showEmpty(R.drawable.icon_order_empty, "暂无订单");
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            return;
                        }

                        // The field takes the server's current page rather than the requested one,
                        // so the next load-more asks for current plus one: a response with current
                        // 3 leads to a request for page 4.
                        OrderListAty.this.page = orderListResponse.current;
                        if (OrderListAty.this.page == 1) {
                            adapter.setOrders(orderListResponse.orders);
                            if (adapter.getItemCount() == 0)
                                stateView.showEmpty(R.drawable.icon_order_empty, "暂无订单");
                            else stateView.hide();
                            refreshLayout.finishRefresh();
                            // When the first page is also the last (current 1, total_pages 1),
                            // load-more is disabled at once.
                            if (orderListResponse.current == orderListResponse.total_pages) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            adapter.addOrders(orderListResponse.orders);
                            // With current 4 of 4 load-more stops for good; with current 2 of 4 it
                            // ends normally and further pages can be requested.
                            if (orderListResponse.current == orderListResponse.total_pages) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The branch depends on the page argument, not the page field. A failed
                        // load-more from page 2 takes the else path.
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * 异步创建支付对象
     *
     * @param channel 支付方式
     * @param orderNo 订单号
     */
    public void createCharge(final String channel, final String orderNo, String openId) {
        // Stored before the request so onActivityResult knows which order to wait for; a failed
        // charge leaves it set.
        payOrderNo = orderNo;
        orderApi.charge(channel, orderNo, openId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>(activity) {//绑定观察者，使用一个订阅者作为参数传入，并返回对应的订阅
                    @Override
                    public void onNext(ChargeResponse chargeResponse) {
                        super.onNext(chargeResponse);
                        if (chargeResponse.getResult() == 1) {//成功
                            // The two QR channels open the QR screen with request code 101, which
                            // onActivityResult checks, with true for the Alipay code and false for
                            // WeChat. Every other channel hands the charge JSON to Pingpp, whose
                            // result returns under Pingpp.REQUEST_CODE_PAYMENT.
                            if ("alipay_qr".equals(channel)) {
                                OtherPayActivity.start(OrderListAty.this,
                                        OtherPayActivity.PayInfo.create(orderNo, chargeResponse.getCharge().getCredential().alipay_qr, true, chargeResponse.getCharge().getCreated(), chargeResponse.getCharge().getAmount()),
                                        101);
                            } else if ("wx_pub_qr".equals(channel)) {
                                OtherPayActivity.start(OrderListAty.this,
                                        OtherPayActivity.PayInfo.create(orderNo, chargeResponse.getCharge().getCredential().wx_pub_qr, false, chargeResponse.getCharge().getCreated(), chargeResponse.getCharge().getAmount()),
                                        101);
                            } else {
                                String chargeJson = chargeResponse.getChargeJson();
                                Pingpp.createPayment(OrderListAty.this, chargeJson);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // PaymentErrorHandler gets the error first, and the default subscriber
                        // handling runs only when it returns false.
                        if (!PaymentErrorHandler.handleWeChatError(e, channel)) {
                            super.onError(e);
                        }
                    }
                });
    }

    @Override
    public void onOrdersChanged(OrderBundle orderBundle) {
        // Only the first order in the bundle is used, placed at the row found by the bundle's
        // order id.
        if (orderBundle.getOrders() != null){
            int position = adapter.findPositionByOrderNo(orderBundle.getOrderId());//找到当前订单的位置
            adapter.updateOrder(position, orderBundle.getOrders().get(0));//更新当前订单状态
            progressDialog.dismiss();//关闭加载框
            // Posts an Event with code 10007 on the default EventBus after each row update.
            EventBus.getDefault().post(new Event<>(10007));
        }
    }

    public void loadAddress(String orderId){
        // The dialog is dismissed in both onNext and onError, so it closes whichever way the
        // request ends.
        progressDialog.show();

        ApiClient.getRetrofit().create(AddressApi.class).getOrderAddress(orderId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderAddressResponse>(activity) {
                    @Override
                    public void onNext(OrderAddressResponse addressResponse) {
                        super.onNext(addressResponse);
                        progressDialog.dismiss();
                        // With code 1 and address_info present, the dialog shows the receiver and
                        // mobile entries and the full address. With code 1 and no address_info
                        // nothing is shown, and any other code shows the server message as a
                        // toast.
                        if (addressResponse == null) return;
                        if (addressResponse.getCode() == 1){
                            if (addressResponse.address_info != null){
                                DeliveryInfoDialog.show(activity, addressResponse.address_info.get("receiver"), addressResponse.address_info.get("mobile"), addressResponse.getFullAddress());
                            }
                        } else {
                            App.getInstance().showToast(addressResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressDialog.dismiss();
                    }
                });
    }
}
