/*
 * Shows an order confirmation screen for a class purchase and creates the order on the server from
 * a Bundle passed through start. onCreate reads prices, refund flags, subclass lists and a JSON
 * product description from that bundle; then initViews binds the views and showPriceInfo fills in
 * prices, the refund notice and, when a delivery address is needed, the address area. The default
 * address is fetched from the address list and written both to the address field and to
 * productInfo.extra.address_id, which is serialized into the create-order request. Tapping confirm
 * goes through loadingListener, then an address confirmation dialog when needed, then submitOrder.
 * submitOrder either hands a zero-amount order to the class-join handler, or adds the new order
 * number to the same bundle and opens the payment-method screen.
 */
package com.melrato.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.user.delivery.DeliveryListAty;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.api.rxjava.ZXSubscriberNew;
import com.melrato.app.bean.address.AddressListResponse;
import com.melrato.app.bean.address.DeliveryAddress;
import com.melrato.app.bean.order.OrderCreateProductInfo;
import com.melrato.app.bean.order.OrderCreateResponse;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.button.StateButton;
import com.google.gson.Gson;

import app.api.AddressApi;
import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.subject.SubjectRepository;
import app.network.ApiClient;
import payment.popup.LiveClassJoinHandler;
import app.util.AnalyticsTracker;
import app.util.DebouncedClickListener;
import app.util.DensityUtils;
import app.util.PriceFormatter;
import com.afollestad.materialdialogs.DialogAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 确认订单页面
 */
public class OrderConfirmAty extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private DeliveryAddress address;
    private View addressContainer;
    private View addressLayout;  //显示地址的布局
    private TextView nameText;  //收件人姓名
    private TextView mobileText;  //收件人手机号
    private TextView addressText;  //收件人地址
    private TextView otherText;  //其他地址
    /**
     * Shows totalPrice, the full order amount, while priceText and needPayText show needPayPrice,
     * the amount still due.
     */
    private TextView totalText;
    private TextView priceText;
    private TextView notSupportRefundText;
    private TextView needPayText;
    private StateButton confirmButton;
    private View progressContainer;
    /**
     * Null until a paid order is created; once set, a further confirm tap shows the
     * duplicate-order dialog instead of submitting again.
     */
    private String orderNo;
    private LiveClassJoinHandler payHelper;
    /**
     * Integer amount that is only ever turned into text through PriceFormatter.format, and is also
     * sent in analytics and in the success info.
     */
    private int totalPrice;
    private boolean supportRefund;
    private boolean needAddress;
    private int status;
    private boolean hasStartedOrFinishedSubclass; //是否有已开始或已结束的小课
    private OrderCreateProductInfo productInfo;
    private Gson gson;
    private String classSubject;
    /**
     * subclassSubjects and subclassPrices are parallel arrays: submitOrder reads subclassPrices at
     * each index of subclassSubjects, so the price array needs at least as many entries.
     */
    private String[] subclassSubjects;
    private int[] subclassPrices;
    /**
     * Amount due; zero selects the free path in submitOrder, and any other value is formatted and
     * sent with the paid order.
     */
    private int needPayPrice;
    private String classId;
    private int whereFrom; //来源
    /**
     * The launch bundle, kept so that submitOrder can add "order_no" to it and forward it
     * unchanged to ChoosePaymentsAty.
     */
    private Bundle extras;
    /**
     * One API instance per activity, created from the shared Retrofit client when the field is
     * initialized.
     */
    private OrderApi orderApi = ApiClient.getRetrofit().create(OrderApi.class);

    /**
     * Wraps the caller's bundle under the key "extra", which onCreate requires. With CLEAR_TOP and
     * SINGLE_TOP, an instance already in the task is reused and the activities above it are
     * cleared; the bundle values are read only in onCreate.
     */
    public static void start(Context context, Bundle extras) {
        Intent starter = new Intent(context, OrderConfirmAty.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("extra", extras);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        // The layout is already set, but without the bundle nothing can be shown, so the screen
        // closes and the return skips every read below.
        if (!getIntent().hasExtra("extra")) {
            finish();
            return;
        }

        extras = getIntent().getBundleExtra("extra");
        // Missing keys fall back to 0, false or "0"; a missing "is_support_refund" therefore
        // counts as not refundable and triggers the refund dialog.
        totalPrice = extras.getInt("total_price", 0);
        supportRefund = extras.getBoolean("is_support_refund", false);
        status = extras.getInt("status");
        hasStartedOrFinishedSubclass = extras.getBoolean("has_started_or_finished_subclass");
        needAddress = extras.getBoolean("is_need_address", false);
        String infoStr = extras.getString("pruducts_info", "");
        needPayPrice = extras.getInt("need_pay_price", 0);
        classId = extras.getString("class_id", "0");
        whereFrom = extras.getInt("where_from", 0);
        classSubject = extras.getString("class_subject", "");
        // "subclass_subjects" must be present: its length is read below for analytics and again on
        // every confirm tap.
        subclassSubjects = extras.getStringArray("subclass_subjects");
        subclassPrices = extras.getIntArray("subclass_price");

        gson = new Gson();
        // productInfo is the request payload; loadDefaultAddress overwrites its extra.address_id,
        // and submitOrder serializes it back to JSON.
        productInfo = gson.fromJson(infoStr, OrderCreateProductInfo.class);

        // initViews must run first, because showPriceInfo writes into the views it binds and also
        // creates payHelper.
        initViews();
        showPriceInfo();

        // Entry analytics event carrying the current subject name, the number of subclasses and
        // the total price.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("学科", SubjectRepository.getCurrentSubject().getName());
        hashMap.put("小课数量", subclassSubjects.length);
        hashMap.put("订单价格", totalPrice);
        AnalyticsTracker.INSTANCE.trackEvent(this, "直播_确认订单页_进入", hashMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up an address the user added or set as default in
        // DeliveryListAty, because that screen is opened without waiting for a result.
        if (needAddress) {
            loadDefaultAddress();
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("确认订单");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        addressContainer = findViewById(R.id.address_container);
        addressLayout = findViewById(R.id.address_layout_1);
        nameText = findViewById(R.id.tv_name);
        mobileText = findViewById(R.id.tv_mobile);
        addressText = findViewById(R.id.tv_address);
        otherText = findViewById(R.id.tv_other);
        totalText = findViewById(R.id.tv_total);
        priceText = findViewById(R.id.tv_need_pay1);
        notSupportRefundText = findViewById(R.id.tv_notsupport_refund);
        needPayText = findViewById(R.id.tv_need_pay);
        confirmButton = findViewById(R.id.btn_confirm);
        progressContainer = findViewById(R.id.progress_container);
        // Confirm taps go through the debounced listener, while the "other address" text uses this
        // activity's onClick.
        confirmButton.setOnClickListener(loadingListener);
        otherText.setOnClickListener(this);
    }

    /**
     * Requests the address list with the subscription bound to the activity lifecycle, and picks
     * the entry whose is_default is 1. When several are flagged, the loop keeps the last one: with
     * flags 0, 1, 1 the third address is chosen.
     */
    private void loadDefaultAddress() {
        ApiClient.getRetrofit().create(AddressApi.class)
            .getAddressList()
            .compose(bindToLifecycle())
            .compose(RxSchedulers.transformer())
            .subscribe(new ZXSubscriberNew<AddressListResponse>(this) {
                @Override
                public void onSuccess(AddressListResponse response) {
                    if (response.getCode() == 1) {
                        DeliveryAddress defaultAddress = null;
                        for (DeliveryAddress address : response.data.getAddresses()) {
                            if (address.getIs_default() == 1) {
                                defaultAddress = address;
                            }
                        }

                        // With a default, the address is shown and confirm is enabled; without
                        // one, address_id is reset to 0 and showNoAddress disables confirm, so no
                        // order can go out without an address.
                        if (defaultAddress != null) {
                            address = defaultAddress;
                            productInfo.extra.address_id = address.getId();
                            showAddress(defaultAddress);
                        } else {
                            address = null;
                            productInfo.extra.address_id = 0;
                            showNoAddress();
                        }
                    } else {
                        // A response code other than 1 only shows the server message and leaves
                        // the previous address and button state as they were.
                        App.getInstance().showToast(response.getMsg());
                    }
                }

                @Override
                public boolean consumeError(Throwable e) {
                    return false;
                }
            });
    }

    /**
     * Fills the three price texts, then decides the notice. A non-refundable course shows a dialog
     * plus the inline notice; a refundable course with started or finished subclasses shows only
     * the inline replay notice; otherwise the notice stays hidden.
     */
    private void showPriceInfo() {
        String totalPriceStr = PriceFormatter.symbol + PriceFormatter.format(totalPrice);
        totalText.setText(totalPriceStr);

        String needPayStr = PriceFormatter.symbol + PriceFormatter.format(needPayPrice);
        priceText.setText(needPayStr);

        needPayText.setText("还需支付" + PriceFormatter.symbol + PriceFormatter.format(needPayPrice));

        notSupportRefundText.setVisibility(View.GONE);
        if (!supportRefund) {
            new MaterialDialog.Builder(this)
                .content((CharSequence) "小助手提示：本课程不支持退款换课哦^_^")
                .positiveText("好的，我知道了")
                .show();
            notSupportRefundText.setText("小助手提示：本课程不支持退款换课哦^_^");
            notSupportRefundText.setVisibility(View.VISIBLE);
        } else if (hasStartedOrFinishedSubclass) {
            notSupportRefundText.setText("所报课程中有回放课程，回放课程不支持退费和换课");
            notSupportRefundText.setVisibility(View.VISIBLE);
        }

        // The address area is shown and the list requested only when the order needs delivery.
        if (needAddress) {
            addressContainer.setVisibility(View.VISIBLE);
            loadDefaultAddress();
        } else {
            addressContainer.setVisibility(View.GONE);
        }

        // payHelper is created here, so the free-order path in submitOrder depends on
        // showPriceInfo having run.
        payHelper = new LiveClassJoinHandler(this, classId);
    }

    /**
     * Fills the address rows, drops the extra bottom padding, and removes the click on the address
     * text, since changing the address then goes through otherText.
     */
    private void showAddress(DeliveryAddress address) {
        addressLayout.setVisibility(View.VISIBLE);
        otherText.setVisibility(View.VISIBLE);
        addressText.setPadding(
            addressText.getPaddingLeft(),
            addressText.getPaddingTop(),
            addressText.getPaddingRight(),
            0
        );
        addressText.setText(address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress());
        nameText.setText(address.getName());
        mobileText.setText(address.getMobile());
        addressText.setOnClickListener(null);
        confirmButton.setEnabled(true);
    }

    /**
     * Turns the address text into a padded placeholder that opens the address list when tapped,
     * and hides the row layout and otherText.
     */
    private void showNoAddress() {
        addressLayout.setVisibility(View.GONE);
        otherText.setVisibility(View.GONE);
        addressText.setPadding(
            addressText.getPaddingLeft(),
            addressText.getPaddingTop(),
            addressText.getPaddingRight(),
            DensityUtils.dp2px(this, 13.0F)
        );
        addressText.setText("请选择您的收货地址");
        addressText.setOnClickListener(this);
        confirmButton.setEnabled(false);
    }

    /**
     * onClickAction() with no argument swaps the button label for the progress view;
     * resetClickable, besides its base behaviour, reverses that swap. submitOrder calls
     * onClickAction() itself, so the spinner appears only when a request actually starts.
     */
    private DebouncedClickListener loadingListener = new DebouncedClickListener() {
        @Override
        public void onClickAction() {
            progressContainer.setVisibility(View.VISIBLE);
            confirmButton.setText("");
        }

        @Override
        public void resetClickable() {
            super.resetClickable();
            progressContainer.setVisibility(View.GONE);
            confirmButton.setText("确认订单");
        }

        @Override
        public void onClickAction(View v) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("学科", SubjectRepository.getCurrentSubject().getName());
            hashMap.put("大课标题", classSubject);
            hashMap.put("小课数量", subclassSubjects.length);
            hashMap.put("订单价格", totalPrice);
            AnalyticsTracker.INSTANCE.trackEvent(OrderConfirmAty.this, "直播_确认订单页_确认订单_点击", hashMap);

            // Guard against buying the same order twice in this screen; the button is reset at
            // once because no request is made.
            if (!TextUtils.isEmpty(orderNo)) {
                new MaterialDialog.Builder(activity)
                    .content((CharSequence) "该商品已有订单，请勿重复购买")
                    .negativeText("好的")
                    .positiveText("查看订单")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                            materialDialog.dismiss();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                            materialDialog.dismiss();
                            OrderListAty.start(activity);
                            finish();
                        }
                    })
                    .show();
                resetClickable();
                return;
            }

            // Orders needing delivery first show the address for confirmation; the others are
            // submitted directly.
            if (needAddress) {
                showAddressConfirmDialog();
            } else {
                submitOrder();
            }
        }
    };

    /**
     * Builds the confirmation view from local TextViews that shadow the fields of the same names.
     * A null address gives labels with empty values, although confirm is disabled in that state by
     * showNoAddress.
     */
    private void showAddressConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_order_address_confirm, null);
        TextView nameText = view.findViewById(R.id.tv_name);
        TextView mobileText = view.findViewById(R.id.tv_mobile);
        TextView addressText = view.findViewById(R.id.tv_address);
        if (address != null) {
            nameText.setText("收件人：" + address.getName());
            mobileText.setText("手机号码：" + address.getMobile());
            addressText.setText("详细地址：" + address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress());
        } else {
            nameText.setText("收件人：");
            mobileText.setText("手机号码：");
            addressText.setText("详细地址：");
        }

        // "确认" submits the order; "重新选择" only dismisses the dialog, and the user then changes the
        // address through the address area.
        new MaterialDialog.Builder(this)
            .customView(view, false)
            .positiveText("确认")
            .negativeText("重新选择")
            .positiveColorRes(R.color.themeColor)
            .negativeColorRes(R.color.text_gray)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                    materialDialog.dismiss();
                    submitOrder();
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                    materialDialog.dismiss();
                }
            })
            .show();
        // The button is reset as soon as the dialog is shown, before any choice; if the user
        // confirms, submitOrder shows the spinner again.
        loadingListener.resetClickable();
    }

    /**
     * Shows the spinner and serializes productInfo as it stands, so the address_id last set by
     * loadDefaultAddress goes into the request.
     */
    private void submitOrder() {
        loadingListener.onClickAction();
        String infoStr = gson.toJson(productInfo);
        // The branch keys on needPayPrice, the amount the paid path sends. A zero amount due
        // always sends "0" and skips the payment screen.
        if (needPayPrice == 0) {
            orderApi.createPriceOrder(infoStr, "0")
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.transformer())
                    .subscribe(new ZXSubscriber<OrderCreateResponse>(activity) {
                        @Override
                        public void onNext(OrderCreateResponse response) {
                            super.onNext(response);
                            if (response.getCode() == 1) {
                                // Builds the success data for the class-join handler: one row per
                                // subclass with its formatted price. For subjects ["A","B"] with
                                // prices [100,200] this gives two rows and a subTotal of 2.
                                OrderSuccessAty.OrderInfo successOderInfo = new OrderSuccessAty.OrderInfo();
                                successOderInfo.title = classSubject;
                                successOderInfo.totalPrice = totalPrice;
                                successOderInfo.realMoney = needPayPrice;
                                List<String[]> itemStrs = new ArrayList<>();
                                for (int i = 0; i < subclassSubjects.length; i++) {
                                    itemStrs.add(new String[]{subclassSubjects[i], PriceFormatter.symbol + PriceFormatter.format(subclassPrices[i])});
                                }

                                successOderInfo.itemStrs = itemStrs;
                                successOderInfo.subTotal = subclassSubjects.length;

                                // On success the handler takes over navigation, and this screen
                                // stays open.
                                payHelper.loadClassAndNavigate(whereFrom, successOderInfo);
                            } else {
                                App.getInstance().showToast("下单失败");
                            }
                            // Whatever the response code, the button is restored one second later;
                            // the null check guards the delayed run.
                            confirmButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingListener != null) {
                                        loadingListener.resetClickable();
                                    }
                                }
                            }, 1000);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            loadingListener.resetClickable();
                        }
                    });
        } else {
            // The paid path sends the amount due as formatted text instead of "0".
            orderApi.createPriceOrder(infoStr, PriceFormatter.format(needPayPrice))
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.transformer())
                    .subscribe(new ZXSubscriber<OrderCreateResponse>(activity) {
                        @Override
                        public void onNext(OrderCreateResponse response) {
                            super.onNext(response);
                            if (response.getCode() == 1) {
                                // The order number is stored, so a repeat tap is caught by the
                                // guard, and it is put into the shared bundle before that bundle
                                // is forwarded to the payment screen.
                                orderNo = response.order_no;
                                extras.putString("order_no", orderNo);
                                ChoosePaymentsAty.start(activity, extras);
                                finish();
                                // The reset is delayed by one second, after finish() has already
                                // been called on this screen.
                                confirmButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingListener != null) {
                                            loadingListener.resetClickable();
                                        }
                                    }
                                }, 1000);
                            } else if (response.getCode() == 20200) {
                                // 20200：该商品已有订单
                                new MaterialDialog.Builder(activity)
                                    .content((CharSequence) "该商品已有订单，请勿重复购买")
                                    .negativeText("好的")
                                    .positiveText("查看订单")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                                            materialDialog.dismiss();
                                        }
                                    })
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                                            materialDialog.dismiss();
                                            OrderListAty.start(activity);
                                            finish();
                                        }
                                    })
                                    .show();
                                // Unlike the success path, the duplicate-order and failure
                                // branches reset the button immediately so that the user can act
                                // again.
                                loadingListener.resetClickable();
                            } else {
                                // Shows the server message, or "下单失败" when the message is empty.
                                new MaterialDialog.Builder(activity)
                                    .content((TextUtils.isEmpty(response.getMsg())) ? "下单失败" : response.getMsg())
                                    .positiveText("确定")
                                    .show();
                                loadingListener.resetClickable();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            loadingListener.resetClickable();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // The back event is logged before the default back handling; the title bar's left button
        // also comes through here.
        AnalyticsTracker.INSTANCE.trackEvent(this, "直播_确认订单页_返回");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The placeholder address text and otherText both open the address list, and the chosen
        // address is picked up by the reload in onResume.
        switch (v.getId()) {
            case R.id.tv_address:
            case R.id.tv_other:
                DeliveryListAty.start(activity);
                break;
        }
    }
}
