package com.melrato.app.activity.payment.quark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.payment.RetryException;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.adapter.payment.QuarkDetailAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.charge.ChargeResponse;
import com.melrato.app.bean.quark.QuarkTransaction;
import com.melrato.app.bean.quark.QuarkTransactionResponse;
import com.melrato.app.widget.LoadMoreAdapter;
import com.melrato.app.widget.dialog.PayDialog;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.CoinApi;
import app.api.OrderApi;
import app.net.error.ErrorHandler;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import payment.result.PayResultHandler;
import payment.result.PaymentErrorHandler;
import ui.filter.FilterPopup;
import payment.popup.RetryWithDelay;
import app.util.DensityUtils;
import core.helper.app.util.PopupUtils;
import app.view.chat.EmptyView;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class QuarkDetailAty extends BaseActivity implements View.OnClickListener {
    public TextView titleView;
    public EmptyView stateView;
    public PtrFrameLayout refreshLayout;
    public RecyclerView recyclerView;
    public QuarkDetailAdapter adapter;
    public ZXProgressDialog progressDialog;

    public String filter = "";
    public int page;
    public int pageSize = 10;
    public int totalPage;
    public CoinApi transactionApi = ApiClient.getRetrofit().create(CoinApi.class);
    public OrderApi chargeApi = ApiClient.getRetrofit().create(OrderApi.class);

    private static final int REQUEST_CODE_PAY = 101;

    /**
     * Row of the item being paid; -1 means none. It is kept so onActivityResult can find the row
     * to refresh after a payment result.
     */
    public int selectedPosition = -1;
    public QuarkDetailAdapter.OnPayClickListener itemClickListener = new QuarkDetailAdapter.OnPayClickListener() {
        @Override
        public void onPayClick(View view, final int position, final QuarkDetailAdapter.QuarkDetailItem item) {
            selectedPosition = position;

            final PayDialog dialog = new PayDialog();
            Bundle arguments = new Bundle();
            // The shown amount comes from the row's transaction price; the charge itself is
            // requested by order number, not by this amount.
            dialog.putInfoArgument(arguments, "\u8fd8\u9700\u652f\u4ed8\uffe5" + item.transaction.getPrice());
            dialog.putButtonNamesArgument(arguments, "\u652f\u4ed8", "\u53d6\u6d88");
            dialog.show(getSupportFragmentManager());
            dialog.setListener(new PayDialog.OnPayListener() {
                @Override
                public void onPay(View view, int which) {
                    dialog.dismiss();
                    String channel = "";
                    // The dialog's button index selects the payment channel. The two QR channels
                    // are handled differently in requestCharge.
                    switch (which) {
                        case 1:
                            channel = "wx";
                            break;
                        case 2:
                            channel = "alipay";
                            break;
                        case 3:
                            channel = "alipay_qr";
                            break;
                        case 4:
                            channel = "wx_pub_qr";
                            break;
                    }
                    requestCharge(channel, item.transaction.getOrder_no());
                }

                @Override
                public void onCancel(View view) {
                    dialog.dismiss();
                }
            });
        }
    };

    public LoadMoreAdapter.OnLoadMoreListener loadMoreListener = new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The field page holds the last page loaded, so this asks for the one after it.
            loadTransactions(page + 1, pageSize, filter, false);
        }
    };

    /**
     * Opens a new instance each call, with no flags; the list loads itself once the activity is
     * shown.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, QuarkDetailAty.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quark_detail);
        initViews();
    }

    private void initViews() {
        stateView = new EmptyView(findViewById(R.id.stateview));
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_title_icon).setOnClickListener(this);
        titleView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuarkDetailAdapter(recyclerView);
        adapter.setLoadMoreListener(loadMoreListener);
        adapter.setLoading(false);
        adapter.setPayListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        progressDialog = new ZXProgressDialog(this);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the RecyclerView itself rather than the passed content view, so pull-down
                // only starts when the list is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A refresh restarts from page 1. The field is reset here and is only incremented
                // once a non-empty page arrives.
                page = 0;
                loadTransactions(page + 1, pageSize, filter, true);
            }
        });
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load goes through autoRefresh, so it runs onRefreshBegin like a user
                // pull.
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = PayResultHandler.parseResult(requestCode, resultCode, data);

        // Polling starts only on a "success" result and only while a row is selected. Other
        // results leave the list as it is.
        boolean isPaySuccess = result != null && result.equals("success");

        if (isPaySuccess && selectedPosition != -1) {
            pollOrderFinish(adapter.getDetail(selectedPosition), selectedPosition);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_title:
            case R.id.tv_title_icon:
                FilterPopup pop = new FilterPopup(activity, filter);
                pop.setListener(new FilterPopup.OnFilterSelectListener() {
                    @Override
                    public void onFilterSelected(FilterPopup.FilterItem filterItem) {
                        filter = filterItem.value;
                        // A new filter reloads from page 1 through onRefreshBegin.
                        refreshLayout.autoRefresh();
                        titleView.setText(filter.equals("") ? "\u660e\u7ec6" : filterItem.label);
                    }
                });
                PopupUtils.showAsDropDown(pop, v, 0, DensityUtils.dp2px(activity, 0.7f));
                break;
            default:
                break;
        }

        // Runs on every path through this switch because none of its cases return early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The parameter page is the page being requested, and it shadows the field, which counts pages
     * already loaded. For example, a refresh with the field at 0 requests page 1, and the field
     * becomes 1 on success.
     */
    private void loadTransactions(final int page, final int pageSize, String filter, final boolean isRefresh) {
        transactionApi.fetchTransactions(page, filter, pageSize)
                .compose(this.<QuarkTransactionResponse>bindLifecycle())
                .compose(RxSchedulers.<QuarkTransactionResponse>applySchedulers())
                .subscribe(new ZXSubscriber<QuarkTransactionResponse>(activity) {
                    @Override
                    public void onNext(QuarkTransactionResponse quarkTransactionResponse) {
                        super.onNext(quarkTransactionResponse);
                        // The pull-to-refresh header is closed on every response, including ones
                        // whose result is not 1.
                        refreshLayout.refreshComplete();
                        if (quarkTransactionResponse.getResult() == 1) {
                            QuarkDetailAty.this.totalPage = quarkTransactionResponse.totalPage;
                            if (quarkTransactionResponse.user_quarks != null && quarkTransactionResponse.user_quarks.size() > 0) {
                                stateView.hide();
                                QuarkDetailAty.this.page++;
                                if (isRefresh) {
                                    // The requested page number and size are stored in each item,
                                    // so pollOrderFinish can later refetch the same page.
                                    adapter.setDetails(buildItems(quarkTransactionResponse.user_quarks, page, pageSize));
                                    adapter.setState(LoadMoreAdapter.STATE_NONE);
                                    // After a refresh, load-more stays off only when the server
                                    // reports no pages.
                                    if (totalPage == 0) {
                                        adapter.setLoading(false);
                                    } else {
                                        adapter.setLoading(true);
                                    }
                                } else {
                                    adapter.addDetails(buildItems(quarkTransactionResponse.user_quarks, page, pageSize));
                                    if (QuarkDetailAty.this.page >= totalPage) {
                                        // STATE_END is the one used once no further pages remain.
                                        adapter.setState(LoadMoreAdapter.STATE_END);
                                    } else {
                                        adapter.setState(LoadMoreAdapter.STATE_NONE);
                                    }
                                }
                            } else {
                                // An empty first page shows the empty view. buildItems turns a
                                // null list into an empty one, so the adapter is cleared.
                                if (QuarkDetailAty.this.page == 0) {
                                    stateView.showEmpty(R.drawable.icon_course_empty, "\u6682\u65e0\u660e\u7ec6");
                                    adapter.setState(LoadMoreAdapter.STATE_NONE);
                                    adapter.setDetails(buildItems(quarkTransactionResponse.user_quarks, page, pageSize));
                                } else {
                                    adapter.setState(LoadMoreAdapter.STATE_END);
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.refreshComplete();
                    }
                });
    }

    private void requestCharge(final String channel, final String orderNo) {
        // QR channels open OtherPayActivity for a result under REQUEST_CODE_PAY. Other channels
        // hand the charge JSON to Pingpp. Either way the outcome is read in onActivityResult.
        chargeApi.charge(channel, orderNo, "0")
                .compose(this.<ChargeResponse>bindLifecycle())
                .compose(RxSchedulers.<ChargeResponse>applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>(activity) {
                    @Override
                    public void onNext(ChargeResponse chargeResponse) {
                        super.onNext(chargeResponse);
                        if (chargeResponse.getResult() == 1) {
                            if ("alipay_qr".equals(channel)) {
                                OtherPayActivity.start(QuarkDetailAty.this,
                                        OtherPayActivity.PayInfo.create(orderNo,
                                                chargeResponse.getCharge().getCredential().alipay_qr, true,
                                                chargeResponse.getCharge().getCreated(),
                                                chargeResponse.getCharge().getAmount()),
                                        REQUEST_CODE_PAY);
                            } else if ("wx_pub_qr".equals(channel)) {
                                OtherPayActivity.start(QuarkDetailAty.this,
                                        OtherPayActivity.PayInfo.create(orderNo,
                                                chargeResponse.getCharge().getCredential().wx_pub_qr, false,
                                                chargeResponse.getCharge().getCreated(),
                                                chargeResponse.getCharge().getAmount()),
                                        REQUEST_CODE_PAY);
                            } else {
                                Pingpp.createPayment(QuarkDetailAty.this, chargeResponse.getChargeJson());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When PaymentErrorHandler.handleWeChatError returns true it has dealt
                        // with the error, and the default handling is skipped.
                        if (!PaymentErrorHandler.handleWeChatError(e, channel)) {
                            super.onError(e);
                        }
                    }
                });
    }

    /**
     * Maps kind to the page number, flags to the page size, and extra to the transaction id.
     * pollOrderFinish reads them back in that meaning.
     */
    private List<QuarkDetailAdapter.QuarkDetailItem> buildItems(List<QuarkTransaction> transactions, int page, int pageSize) {
        List<QuarkDetailAdapter.QuarkDetailItem> items = new ArrayList<>();
        if (transactions != null) {
            for (QuarkTransaction transaction : transactions) {
                QuarkDetailAdapter.QuarkDetailItem item = new QuarkDetailAdapter.QuarkDetailItem();
                item.kind = page;
                item.flags = pageSize;
                item.extra = transaction.getId();
                item.transaction = transaction;
                items.add(item);
            }
        }
        return items;
    }

    // Reloads the item's page until the paid transaction is reported as finished
    private void pollOrderFinish(QuarkDetailAdapter.QuarkDetailItem item, final int position) {
        if (item == null) {
            return;
        }
        final int transactionId = item.extra;
        progressDialog.show();
        // Refetches only the page the item came from, using the current filter.
        transactionApi.fetchTransactions(item.kind, filter, item.flags)
                .flatMap(new Func1<QuarkTransactionResponse, Observable<QuarkTransaction>>() {
                    @Override
                    public Observable<QuarkTransaction> call(final QuarkTransactionResponse quarkTransactionResponse) {
                        return Observable.create(new Observable.OnSubscribe<QuarkTransaction>() {
                            @Override
                            public void call(Subscriber<? super QuarkTransaction> subscriber) {
                                new ErrorHandler<QuarkTransactionResponse>().handleResult(quarkTransactionResponse);
                                if (quarkTransactionResponse.getResult() == 1) {
                                    List<QuarkTransaction> transactions = quarkTransactionResponse.user_quarks;
                                    if (transactions != null) {
                                        QuarkTransaction target = null;
                                        for (QuarkTransaction transaction : transactions) {
                                            // A row only counts once both the id matches and its
                                            // state is "finish". A matching row in any other state
                                            // still leads to a retry.
                                            if (transaction.getId() == transactionId && "finish".equals(transaction.getState())) {
                                                target = transaction;
                                                break;
                                            }
                                        }
                                        if (target != null) {
                                            subscriber.onNext(target);
                                            subscriber.onCompleted();
                                        } else {
                                            // A RetryException here makes retryWhen resubscribe,
                                            // which repeats the page request.
                                            subscriber.onError(new RetryException("The quark is not update yet."));
                                        }
                                    } else {
                                        subscriber.onError(new RetryException("The quark is not update yet."));
                                    }
                                }
                            }
                        });
                    }
                })
                .retryWhen(new RetryWithDelay(3, 1000))
                .compose(this.<QuarkTransaction>bindLifecycle())
                .compose(RxSchedulers.<QuarkTransaction>applySchedulers())
                .subscribe(new Subscriber<QuarkTransaction>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog shown before polling is dismissed here and in
                        // onNext, so neither ending leaves it on screen.
                        progressDialog.dismiss();
                        // A RetryException reaching this point means the row was still not
                        // finished when retrying stopped.
                        if (e instanceof RetryException) {
                            App.getInstance().showToast("\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                            return;
                        }
                        new ErrorHandler<>().handleError(e);
                    }

                    @Override
                    public void onNext(QuarkTransaction transaction) {
                        progressDialog.dismiss();
                        // Only the row at the saved position is replaced; the rest of the list is
                        // not reloaded.
                        adapter.updateTransaction(transaction, position);
                    }
                });
    }
}
