/*
 * Shows the details of one order in a recycler list. The order number comes from the launch
 * intent, and the adapter holds the current Order3. Requests to load the details, cancel the order
 * and add its goods to the cart go through Retrofit observables bound to the activity lifecycle.
 * The load and cancel requests show a shared progress dialog, and every request hides it when it
 * ends. A local payment-success broadcast reloads the details, and while the order has state 1 a
 * one-second timer redraws the first list row. On back, the current order goes back to the caller
 * as the activity result.
 */
package com.melrato.app.activity.payment.order.order_list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.bean.order.OrderCancelResponse;
import com.melrato.app.bean.order.OrderDetailResponse;
import com.melrato.app.bean.order.RefundType;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;

import app.api.CartApi;
import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.util.SpanBuilder;
import app.order.refund.RefundLauncher;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class OrderDetailAty2 extends BaseActivity {

    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public OrderDetailAdapter adapter;
    public ZXProgressFragDialog progressDialog;
    /**
     * Order number from the launch intent. It is used for the first load, and by the cancel dialog
     * when no order has loaded yet.
     */
    public String orderNo;
    /**
     * Null until a detail response with code 1 and non-null data arrives, then replaced on each
     * reload. State 1 starts polling, and a successful cancel sets state 6.
     */
    public Order3 order;
    /**
     * Subscription of the polling timer. startPolling checks it so that a second interval is not
     * started while one is still live.
     */
    public Subscription subscription;
    /**
     * If the broadcast has no order_no and no order has loaded yet, nothing is reloaded.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String orderNo = intent.getStringExtra("order_no");
            if(!TextUtils.isEmpty(orderNo)) {
                //intent传值指定了order_no，是支付成功回调，刷新订单详情
                loadOrderDetail(orderNo);
            }else if(order != null) {
                //order_no为空时，按当前订单号再刷新一次订单详情
                loadOrderDetail(order.order_no);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail2);

        // Without an order_no extra the activity finishes at once. The return skips view setup,
        // the first load and receiver registration.
        if (getIntent().hasExtra("order_no")) {
            orderNo = getIntent().getStringExtra("order_no");
        } else {
            finish();
            return;
        }

        initViews();
        loadOrderDetail(orderNo);

        // The receiver is removed again in onDestroy, so reloads only happen while this activity
        // exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.melrato.app.orderdetail.paysuccess"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the order is still null, because the load is asynchronous. So this
        // only restarts polling on later resumes, and the first start comes from a successful
        // load.
        if(order != null && order.state == 1) {
            startPolling();
        }
    }

    private void initViews(){
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("订单详情");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new OrderDetailAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    // 每秒刷新一次首项
    private void startPolling() {
        // This guard makes repeated calls, from onResume and from each reload that sees state 1,
        // reuse the running timer instead of stacking a new one.
        if(subscription == null || subscription.isUnsubscribed()) {
            // interval(0, 1, SECONDS) emits right away and then every second. Each tick is handled
            // on the main thread and rebinds only list position 0, not the whole list.
            subscription = Observable.interval(0, 1, TimeUnit.SECONDS).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    subscription.isUnsubscribed();
                }

                @Override
                public void onNext(Long aLong) {
                    if(adapter != null)
                        adapter.notifyItemChanged(0);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Order3 is passed as an extra, so it must be Serializable or Parcelable. The extra is
        // null if the details never loaded.
        Intent intent = new Intent();
        intent.putExtra("order", order);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadOrderDetail(String orderNo) {
        // The dialog may be skipped here when the fragment state is already saved. The hide calls
        // below still run safely.
        showProgress(true);
        ApiClient.getPassportRetrofit().create(OrderApi.class).getOrderDetail(orderNo).compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderDetailResponse>() {
                    @Override
                    public void onNext(OrderDetailResponse response) {
                        super.onNext(response);
                        showProgress(false);
                        if(response == null) {
                            return;
                        }
                        // Code 1 means success. Any other code shows the server message and keeps
                        // the order already shown. A null data field also leaves the screen
                        // unchanged.
                        if (response.getCode() == 1) {
                            if(response.data != null) {
                                order = response.data;
                                adapter.setOrder(order);
                                adapter.notifyDataSetChanged();
                                if(order.state == 1) {
                                    startPolling();
                                }
                            }
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showProgress(false);
                    }
                });
    }

    private void showProgress(boolean show) {
        // Hiding before any dialog was created does nothing.
        if(!show && progressDialog == null) {
            return;
        }

        // Showing a DialogFragment after onSaveInstanceState would throw from the FragmentManager,
        // so the show is skipped. Hiding uses dismissAllowingStateLoss so it still works in that
        // state.
        if(show && getSupportFragmentManager().isStateSaved()) {
            return;
        }

        if(progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }

        if(show) {
            // The tag is the dialog class's simple name, so every show uses the same tag.
            progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        }else{
            progressDialog.dismissAllowingStateLoss();
        }

    }

    //加入购课单
    public void addToCart() {

        // The order must already be loaded. Builds a JSON array of the goods_id of each non-null
        // sub-order. For example, sub-orders with goods 11 and 12 give "[11,12]". A null sub-order
        // list sends "[]".
        JSONArray jsonArray = new JSONArray();
        List<Order3.SubOrder> subOrders = order.various;
        if(subOrders != null) {
            for(Order3.SubOrder sub: subOrders) {
                if(sub != null)
                    jsonArray.put(sub.goods_id);
            }
        }
        ApiClient.getRetrofit().create(CartApi.class).addToCart(jsonArray.toString()).compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        // No dialog is shown for this request. So the hide call here only affects
                        // a dialog left showing by another request.
                        showProgress(false);
                        if(response.getCode() == 1) {
                            App.getInstance().showToast("已加入购课单");
                            // Only on success does the adapter mark the sub-orders as added.
                            // Failures only show the server message.
                            adapter.markSubOrderAdded();
                        }else{
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showProgress(false);
                    }
                });
    }

    //显示取消订单确认弹窗
    public void showCancelDialog() {

        // The message has two styled parts: the question in dark grey, then a lighter note drawn
        // at 0.8 of the normal text size.
        SpannableStringBuilder builder = SpanBuilder.from("您确定要取消订单吗？", this)
                .setForegroundColor(Color.parseColor("#333333"))
                .append("\n\n温馨提示：订单取消后不可恢复，优惠将一并取消！")
                .setForegroundColor(Color.parseColor("#A3A3A3"))
                .setProportion(0.8f)
                .create();

        // Cancelling only happens on the positive button. The negative button just closes the
        // dialog.
        new MaterialDialog.Builder(this).title("提示").content(builder)
                .positiveText("确定").negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The number of the displayed order is used here, falling back to the one
                        // from the launch intent.
                        cancelOrder(order != null ? order.order_no : orderNo);
                    }
                }).show();
    }

    //取消订单
    private void cancelOrder(String orderNo) {
        showProgress(true);
        ApiClient.getRetrofit().create(OrderApi.class).cancelOrder(orderNo).compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderCancelResponse>() {
                    @Override
                    public void onNext(OrderCancelResponse response) {
                        super.onNext(response);
                        showProgress(false);
                        if(response == null) {
                            return;
                        }
                        if (response.getCode() == 1) {
                            //订单取消成功，刷新订单详情
                            order.state = 6;
                            adapter.setOrder(order);
                            adapter.notifyDataSetChanged();
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showProgress(false);
                    }
                });
    }

    /**
     * The order parameter here is a sub-order, and it hides the activity's order field inside this
     * method.
     */
    public void requestRefund(Order3.SubOrder order, Order3.ProductType productType,int id) {
        RefundType refundType;
        // OnlineClass with id 3 or 4 maps to REFUND_EXP, and any other id maps to REFUND_CAMP.
        // LiveClass and SubLiveClass map to REFUND_LIVE. Every other product type maps to
        // REFUND_SHISU. For example, OnlineClass with id 2 gives REFUND_CAMP.
        switch (productType) {
            case OnlineClass:
                refundType = (id==3||id==4)? RefundType.REFUND_EXP : RefundType.REFUND_CAMP;
                break;
            case LiveClass:
            case SubLiveClass:
                refundType = RefundType.REFUND_LIVE;
                break;
            default:
                refundType = RefundType.REFUND_SHISU;
                break;
        }
        // The launcher reports start and finish through this callback, which shows and hides the
        // same progress dialog the other requests use.
        new RefundLauncher().startRefund(order, refundType,this,new RefundLauncher.RefundRequestCallback(){

            @Override
            public void onStarted() {
                showProgress(true);
            }

            @Override
            public void onFinished() {
                showProgress(false);
            }
        });

    }

    public static void start(Activity activity, String orderNo){
        Intent intent = new Intent(activity, OrderDetailAty2.class);
        // With CLEAR_TOP and SINGLE_TOP, if an instance is already in the task, activities above
        // it are cleared and that instance is reused instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("order_no", orderNo);
        // Request code 1000 lets the caller match this result, whose extra "order" is set in
        // onBackPressed.
        activity.startActivityForResult(intent, 1000);
    }

}
