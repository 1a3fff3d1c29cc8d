/*
 * Order confirmation screen: it receives a cart group through its intent, lays the cart's courses
 * out as a list, lets the user pick a coupon and a delivery address, and then creates the order on
 * the server. On creation, bindData flattens the cart into the shared items list, grouping
 * complete bundle (union) purchases under a reduced-price header. The adapter renders items by the
 * runtime type of each entry. Choosing a coupon runs this chain: the coupon page result, then
 * CouponHelper.setCouponId, then calculatePrice, then a server price call, then applyDiscounts,
 * which writes new prices into cart and rebuilds items through bindData. Submitting goes through
 * address checks and an optional confirm dialog to either the cart-order API or the offline-order
 * API, and on success hands the order number to the payment chooser.
 */
package com.melrato.app.activity.payment.order.order_confirm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.melrato.app.activity.payment.order.order_list.OrderListAty2;
import com.melrato.app.activity.user.delivery.DeliveryListAty;
import com.melrato.app.activity.user.mycourse.MyCourseActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.address.AddressListResponse;
import com.melrato.app.bean.address.DeliveryAddress;
import com.melrato.app.bean.cart.ldl.CalCartPriceParams;
import com.melrato.app.bean.cart.ldl.CalCartPriceResponse;
import com.melrato.app.bean.live.GetUnionResponse;
import com.melrato.app.bean.offline.OfflineOrderResponse;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.bean.order.OrderCreateResponse;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.common_adapter_vh.CommonDividerVH;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.afollestad.materialdialogs.DialogAction;
import app.order.detail2.OrderGroup;
import app.order.detail2.OrderItem;
import app.navigator.OnTitleClickListener;
import app.api.AddressApi;
import app.api.CartGroupApi;
import app.api.OrderApi;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.util.AnalyticsTracker;
import app.util.DateRangeFormatter;
import app.util.DensityUtils;
import app.util.PriceFormatter;
import app.util.SpanBuilder;
import app.util.ThemeColorUtil;
import app.net.error.RxSchedulers;
import app.router.PageRouter;
import app.view.span.VerticalLineSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmAty2 extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used by start and startOffline when the caller launches this screen for a
     * result.
     */
    public static final int REQUEST_ORDER = 10;
    /**
     * Request code for the coupon picker page; onActivityResult only reads a coupon id when it
     * sees this code.
     */
    public static final int REQUEST_COUPON = 20;

    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public TextView addressText;
    public TextView tipText;
    public TextView priceText;// 应付金额
    public ZXProgressFragDialog progressDialog;
    public OrderGroup cart;
    public OfflineOrderResponse.DataBean offlineFormData;
    public Adapter adapter;
    public TextView totalText;
    public TextView couponPriceText;
    public TextView reducedText;
    public View couponCard;
    public CouponHelper couponHelper;
    /**
     * Id of the chosen delivery address, or -1 when none is set; submitOrder sends null instead of
     * -1, and the confirm button blocks while it is -1 and an address is needed.
     */
    public int addressId = -1;
    /**
     * Sent to the cart-order API; onCreate sets it to 1 when the cart's from value is 2, otherwise
     * 0.
     */
    public int orderType = 0;
    /**
     * Set to true by bindData when any course needs an address or any shown bundle carries
     * materials; nothing in this class sets it back to false.
     */
    public boolean needAddress = false;

    /**
     * receiverName, mobile and detailAddress mirror the address currently shown, so the confirm
     * dialog can repeat it; resetAddress nulls all three.
     */
    public String receiverName;
    public String mobile;
    public String detailAddress;

    /**
     * Cart and original totals from the last successful price calculation; applyDiscounts copies
     * them into cart.
     */
    public long cartPrice;
    public long originalPrice;

    /**
     * Flat row model shared by bindData and the adapter: OrderItem, SpaceItem, ReducedPriceItem
     * and UnionItem objects in display order; applyDiscounts clears it before rebinding.
     */
    public List<Object> items = new ArrayList<>();

    /**
     * Row click handler shared by the course and gift view holders; it looks the row up in items
     * by adapter position.
     */
    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            // NO_POSITION is reported while a row is being laid out or removed and would fail as a
            // list index.
            if (pos == RecyclerView.NO_POSITION) return;
            Object item = items.get(pos);
            if (item instanceof OrderItem) {
                //课程点击
            } else if (item instanceof UnionItem) {
                //联报赠品点击
            }
        }
    };

    /**
     * 加载收货地址信息
     */
    private void loadAddress() {
        // The progress dialog stays up until onNext or onError hides it.
        showProgress(true);
        ApiClient.getRetrofit().create(AddressApi.class)
                .getAddressList()
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AddressListResponse>() {
                    @Override
                    public void onNext(AddressListResponse response) {
                        super.onNext(response);
                        showProgress(false);
                        // A code of 1 means success; any other code only shows the server message
                        // and leaves the current address untouched.
                        if (response.getCode() == 1) {
                            DeliveryAddress defaultAddress = null;
                            // The loop does not stop at the first match, so if several addresses
                            // are marked default the last one in the list wins.
                            for (DeliveryAddress address : response.data.getAddresses()) {
                                if (address.getIs_default() == 1) {
                                    defaultAddress = address;
                                }
                            }
                            if (defaultAddress != null) {
                                addressId = defaultAddress.getId();
                                showAddress(defaultAddress.getName(), defaultAddress.getMobile(), defaultAddress.getFullAddress());
                            } else {
                                // With no default address the selection is cleared, so a needed
                                // address must be picked before submitting.
                                addressId = -1;
                                resetAddress();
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


    /**
     * Builds the payable-price line, then turns cart items into rows: plain courses become single
     * rows, and courses sharing a bundle id become one group if the bundle is complete. Groups and
     * single courses are sorted together, newest first. bindData appends to items without clearing
     * it, so callers that rebind must clear items first, as applyDiscounts does. It needs
     * couponHelper to exist, since it reads the current discount.
     */
    private void bindData() {
        //设置价格
        SpannableStringBuilder builder = SpanBuilder
                .create("应付金额：", this)
                .append(PriceFormatter.currencySymbol + PriceFormatter.format(cart.getPrice()))
                .color(0xffffa000).size(1.57f)
                .build();
        priceText.setText(builder);


        // Each entry is either one plain course or a whole bundle; the sort below orders the list
        // by these entries.
        List<SortEntry> sortEntries = new ArrayList<>();
        //合并
        Map<String, List<OrderItem>> unionArray = new HashMap<>();
        for (OrderItem item : cart.getItems()) {
            if(item.getNeedAddress()==1){
                needAddress = true;
            }
            // An empty or "0" bundle id marks a course bought on its own; its sort key is the time
            // it was added to the cart.
            if (TextUtils.isEmpty(item.getUnionId()) || "0".equals(item.getUnionId())) {
                sortEntries.add(new SortEntry(item.getInCartAt(), SortEntry.TYPE_NORMAL, item.getGoodsId(), item));
            } else {
                String unionId = item.getUnionId();
                // Groups courses by bundle id, keeping the cart's order within each group.
                if (unionArray.get(unionId) == null) {
                    List<OrderItem> list = new ArrayList<>();
                    list.add(item);
                    unionArray.put(unionId, list);
                } else {
                    List<OrderItem> list = unionArray.get(unionId);
                    list.add(item);
                    unionArray.put(unionId, list);
                }
            }
        }

        // Each group is matched to its bundle info by id; a group whose id has no matching info
        // adds no rows at all.
        for (Map.Entry<String, List<OrderItem>> entry : unionArray.entrySet()) {
            String unionId = entry.getKey();
            for (GetUnionResponse.Data info : cart.getUnionInfos()) {
                if (unionId.equals(info.getUnion_id())) {
                    List<OrderItem> list = entry.getValue();
                    // A bundle counts as complete only when the cart holds exactly as many of its
                    // courses as the bundle's class list. For example, 3 of 3 courses forms a
                    // group, while 2 of 3 courses falls back to two plain rows keyed by their cart
                    // time.
                    if (list.size()> 0 && list.size() == info.getClass_list().size()) {
                        // Orders the courses inside a bundle by their in-bundle sort value,
                        // ascending.
                        Collections.sort(list, new Comparator<OrderItem>() {
                            @Override
                            public int compare(OrderItem o1, OrderItem o2) {
                                return o1.getUnionSort() - o2.getUnionSort() > 0 ? 1 : -1;
                            }
                        });
                        // After that sort, the first course's group sort value becomes the whole
                        // bundle's sort key.
                        SortEntry entry2 = new SortEntry(list.get(0).getUnionGroupSort(), SortEntry.TYPE_UNION, unionId, null);
                        sortEntries.add(entry2);
                    } else {
                        for (OrderItem item : list) {
                            sortEntries.add(new SortEntry(item.getInCartAt(), SortEntry.TYPE_NORMAL, item.getGoodsId(), item));
                        }
                    }

                    break;
                }
            }
        }

        // Descending by sort key, so higher keys (later cart times for plain courses) come first.
        // Bundle keys and cart times are compared on the same scale.
        Collections.sort(sortEntries, new Comparator<SortEntry>() {
            @Override
            public int compare(SortEntry o1, SortEntry o2) {
                return Long.compare(o2.sortKey, o1.sortKey);
            }
        });

        for (SortEntry sortEntry : sortEntries) {
            if (sortEntry.type == SortEntry.TYPE_NORMAL) {
                items.add(sortEntry.item);
                // Each plain course is followed by an 8dp gap.
                items.add(new SpaceItem(DensityUtils.dpToPx(8), 0));
            } else if (sortEntry.type == SortEntry.TYPE_UNION) {
                GetUnionResponse.Data info = null;
                for (GetUnionResponse.Data ui : cart.getUnionInfos()) {
                    if (ui.getUnion_id().equals(sortEntry.unionId)) {
                        info = ui;
                        break;
                    }
                }
                // The bundle saving is the sum of its courses' real prices minus the bundle price.
                // For example, courses at 3000 and 2000 in a bundle priced 4000 give a header
                // reading 1000 off.
                long reduced = 0l;
                if (unionArray.containsKey(sortEntry.unionId) && info != null) {
                    List<OrderItem> list = unionArray.get(sortEntry.unionId);
                    for (OrderItem item : list) {
                        reduced += item.getRealPrice();
                    }
                    reduced -= info.getReal_price();
                    items.add(new ReducedPriceItem(reduced));
                    // A 1dp divider sits under the header, and the loop below puts 1dp dividers
                    // between courses but not after the last one.
                    items.add(new SpaceItem(DensityUtils.dpToPx(1), 0));
                }
                if (unionArray.containsKey(sortEntry.unionId)) {
                    List<OrderItem> list = unionArray.get(sortEntry.unionId);
                    int position = 0;
                    for (OrderItem item : list) {
                        items.add(item);
                        if(position!=unionArray.get(sortEntry.unionId).size()-1) {
                            items.add(new SpaceItem(DensityUtils.dpToPx(1), 0));
                        }
                        position++;
                    }
                }
                // After the bundle's courses come a 1dp divider, an optional gift row when the
                // bundle has materials, and an 8dp gap closing the group.
                items.add(new SpaceItem(DensityUtils.dpToPx(1), 0));
                if (info.getMaterials_info().size()>0) {
                    items.add(new UnionItem(info));
                }
                items.add(new SpaceItem(DensityUtils.dpToPx(8), 0));
                // Bundles that ship materials need an address even when none of their courses do.
                if (!needAddress && info != null && info.getMaterials_info().size() > 0) {
                    needAddress = true;
                }
            }
        }

        // A new adapter is set on every bind, so the adapter field always points at the one
        // attached to the list.
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        // The address row is hidden when nothing needs shipping, and onResume skips loading
        // addresses in that case.
        addressText.setVisibility(needAddress ? View.VISIBLE : View.GONE);//不需要地址时隐藏
        totalText.setText(PriceFormatter.currencySymbol + PriceFormatter.format(cart.getTotalPrice()));
        // The reduction line is total minus payable. When a coupon discount is positive, the
        // smaller value (total minus payable minus discount) is shown. For example, total 10000,
        // payable 8000 and discount 500 show 1500 reduced and 500 coupon.
        long totalReduced = Math.min(cart.getTotalPrice() - cart.getPrice(), cart.getTotalPrice() - cart.getPrice() - couponHelper.discountAmount);
        if (couponHelper.discountAmount > 0) {
            couponPriceText.setText("-" + PriceFormatter.currencySymbol + PriceFormatter.format(couponHelper.discountAmount));
            reducedText.setText("-" + PriceFormatter.currencySymbol + PriceFormatter.format(totalReduced));

        } else {
            couponPriceText.setText("-" + PriceFormatter.currencySymbol + PriceFormatter.format(couponHelper.discountAmount));
            reducedText.setText("-" + PriceFormatter.currencySymbol + PriceFormatter.format(cart.getTotalPrice() - cart.getPrice()));
        }


        // The tip is shown only when the cart reports started or finished lessons; it is never
        // hidden again here.
        if (cart.isStartedOrFinishedSubClass()) {
            tipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the screen's views and wires the address row, coupon card and confirm button to
     * this activity's onClick.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("确认订单");
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so the list scrolls with its parent container instead of
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        addressText = findViewById(R.id.tv_address);
        priceText = findViewById(R.id.tv_price);
        tipText = findViewById(R.id.tv_tip);
        totalText = findViewById(R.id.text1);
        reducedText = findViewById(R.id.text2);
        couponPriceText = findViewById(R.id.text6);
        couponCard = findViewById(R.id.coupon_card);

        addressText.setOnClickListener(this);
        couponCard.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

    }

    /**
     * Builds one JSON entry per cart course and posts them to the cart-order endpoint with the
     * order type and coupon id. On success it opens the payment chooser and closes this screen.
     * Known error codes get tailored dialog messages.
     */
    private void submitOrder() {
        try {
            JSONArray goodsItems = new JSONArray();
            for (OrderItem item : cart.getItems()) {
                JSONObject object = new JSONObject();
                object.put("goods_id", item.getGoodsId());

                JSONObject extraObject = new JSONObject();
                // A group id of -1 means no group purchase: the activity type becomes 0 and the
                // activity id is null. Android's JSONObject.put with a null value leaves the key
                // out.
                int activityId = cart.getGroupId() == -1 ? -1 : cart.getGroupId();
                int acitivityType = cart.getGroupId() == -1 ? 0 : 1;
                extraObject.put("activity_type", acitivityType);
                extraObject.put("activity_id", activityId == -1 ? null : activityId);
                // The same address id is attached to every course entry; -1 is sent as an absent
                // key.
                extraObject.put("address_id", addressId == -1? null : addressId);
                object.put("extra",extraObject);
                goodsItems.put(object);
            }

            showProgress(true);
            ApiClient.getRetrofit().create(OrderApi.class)
                    .createShoppingCartOrder(goodsItems.toString(), orderType, couponHelper.getCouponIdValue())
                    .compose(bindLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<OrderCreateResponse>() {
                        @Override
                        public void onNext(OrderCreateResponse response) {
                            super.onNext(response);
                            showProgress(false);
                            if (response.getCode() == 1) {//订单创建成功
                                String order_no = response.order_no;
                                // The first ten characters of the order number are parsed as the
                                // countdown value passed to the payment screen. A shorter or
                                // non-numeric prefix throws while parsing.
                                long countdown = Long.parseLong(order_no.substring(0, 10));

                                ChoosePayments2Aty.start(OrderConfirmAty2.this, cart.getPrice(), order_no, countdown,
                                        1);
                                finish();
                            } else if (response.getCode() == 20200 || response.getCode() == 20201) {
                                showError(cart.getFrom(),"当前列表存在支付课程订单！",response.getCode());
                            } else if (response.getCode() == 20202) {
                                showError(cart.getFrom(),"当前列表存在下线课程！",response.getCode());
                            } else {//其他情况
                                showError(cart.getFrom(),response.getMsg(),response.getCode());
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            showProgress(false);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            showProgress(false);
        }


    }


    /**
     * Maps each object in items to a view type by its class and binds it; any object that is not a
     * header, gift or spacer is treated as a course.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final int itemType = 1;
        public final int headerType = 2;
        public final int prizeType = 3;
        public final int dividerType = 4;

        /**
         * Joins time, cycle and lesson count with three-space gaps and places a vertical-line
         * image over the middle space of each gap. For example, a 10-character time puts the first
         * line at index 11. With a 4-character cycle, the second gap starts at 10+3+4=17 and its
         * line sits at 18. An empty cycle leaves out that part and its gap.
         */
        private SpannableString buildTitle(String time, String cycle, String sub) {
            int timeLen = time.length();
            int cycleLen = cycle.length();
            int subLen = sub.length();
            Drawable drawable = getResources().getDrawable(R.drawable.icon_small_vertical_line);
            // The drawable needs bounds before a span can draw it; its minimum size is used.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            if (cycleLen == 0) {
                SpannableString span = new SpannableString(time + "   " + sub);
                span.setSpan(new VerticalLineSpan(drawable, 1), timeLen + 1, timeLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return span;
            } else {
                SpannableString span = new SpannableString(time + "   " + cycle + "   " + sub);
                span.setSpan(new VerticalLineSpan(drawable, 1), timeLen + 1, timeLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new VerticalLineSpan(drawable, 1), timeLen + 3 + cycleLen + 1, timeLen + 3 + cycleLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return span;
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof ReducedPriceItem) {
                return headerType;
            } else if (item instanceof UnionItem) {
                return prizeType;
            } else if (item instanceof SpaceItem) {
                return dividerType;
            } else {
                return itemType;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            int viewType = getItemViewType(position);
            if (viewType == itemType) {
                OrderItem order = (OrderItem) item;
                ItemVH vh = (ItemVH) holder;
                vh.titleText.setText(order.getTitle());
                // The price color is reset on every bind because holders are reused between rows.
                vh.priceText.setTextColor(Color.parseColor("#FFA000"));

                // Shows the remaining-sections tag only when the count is positive, and hides it
                // otherwise so a recycled tag does not linger.
                if(order.getLeftSubCount() >0){
                    vh.tagText.setVisibility(View.VISIBLE);
                    vh.tagText.setText(String.format("剩余%s章节", order.getLeftSubCount()));
                }
                else{
                    vh.tagText.setVisibility(View.GONE);
                }

                // Three price layouts. With a coupon chosen and a course price that differs from
                // its original, the original is shown followed by the paid price. Without a group
                // purchase, only the real price is shown. For a group purchase, the group icon is
                // shown with the real price in the danger color followed by the original price.
                if(Long.valueOf(couponHelper.getCouponIdValue())>0 && order.getRealPrice() != order.getOriginalPrice()){
                    vh.groupIcon.setVisibility(View.GONE);
                    SpannableStringBuilder mBuilder = SpanBuilder.create("", vh.groupIcon.getContext())
                            .append(PriceFormatter.currencySymbol + PriceFormatter.format(order.getOriginalPrice()))
                            .color(ThemeColorUtil.getTextColorThird(vh.groupIcon.getContext())).size(1.0f)
                            .append(" 实付 " + PriceFormatter.currencySymbol + PriceFormatter.format(order.getRealPrice()))
                            .color(ThemeColorUtil.getTextColorTitle(vh.groupIcon.getContext())).size(1.0f)
                            .build();
                    vh.priceText.setText(mBuilder);
                }
                else if(cart.getGroupId()==-1) {
                    vh.groupIcon.setVisibility(View.GONE);
                    vh.priceText.setText(PriceFormatter.currencySymbol + PriceFormatter.format(order.getRealPrice()));
                }
                else{
                    //拼团图标
                    Context context = vh.groupIcon.getContext();
                    vh.groupIcon.setVisibility(View.VISIBLE);
                    SpannableStringBuilder mBuilder = SpanBuilder.create("", vh.groupIcon.getContext())
                            .append(PriceFormatter.currencySymbol)
                            .color(ThemeColorUtil.getBrandDanger(context)).size(0.6f)
                            .append(PriceFormatter.format(order.getRealPrice()))
                            .color(ThemeColorUtil.getBrandDanger(context)).size(1.0f)
                            .append(PriceFormatter.currencySymbol + PriceFormatter.format(order.getOriginalPrice()))
                            .color(ThemeColorUtil.getTextColorThird(context)).size(1.0f).bold()
                            .build();
                    vh.priceText.setText(mBuilder);
                }

                // Class start and end times are stored in seconds and turned into milliseconds for
                // the formatter.
                String classTime = DateRangeFormatter.format(order.getClassStartTime() * 1000L, order.getClassEndTime() * 1000L);
                String cycle = order.getTimeCycle();
                String sub = "共" + order.getTotalSubCount() + "节";
                vh.timeText.setText(buildTitle(classTime, cycle, sub));
                vh.teacherText.setText("授课老师：" + order.getTeachers());

                // Adds up material quantities across the course's entries. For example, entries of
                // 1 and 2 show a count of 3; no materials hides the row.
                if (order.getMaterialInfoList() != null && order.getMaterialInfoList().size() != 0) {
                    int sum = 0;
                    for (Order3.MaterialInfo materialInfo : order.getMaterialInfoList()) {
                        sum += materialInfo.quantity;
                    }
                    vh.presentText.setText("教材&福利 x " + sum);
                    vh.presentLayout.setVisibility(View.VISIBLE);
                } else {
                    vh.presentLayout.setVisibility(View.GONE);
                }

                // For this course type the info line is always hidden; for other types it shows
                // only when the course cannot be refunded (canRefund is 0).
                if("面授".equals(cart.getCourseType())){
                    vh.infoText.setVisibility(View.GONE);
                }
                else {
                    vh.infoText.setVisibility(order.getCanRefund() != 0 ? View.GONE : View.VISIBLE);
                }
            } else if (viewType == dividerType) {
                SpaceItem space = (SpaceItem) item;
                CommonDividerVH vh = (CommonDividerVH) holder;
                // Spacer height comes from the SpaceItem in pixels, already converted from dp in
                // bindData.
                vh.setHeight(space.height);
                vh.setColor(ThemeColorUtil.getBorderColor(vh.itemView.getContext()));
            } else if (viewType == headerType) {
                ReducedPriceItem headerItem = (ReducedPriceItem) item;
                UnionHeaderVH vh = (UnionHeaderVH) holder;
                vh.headerText.setText("已减" + PriceFormatter.currencySymbol + PriceFormatter.format(headerItem.price));
                vh.headerText.setTextColor(0xffffa000);
            } else if (viewType == prizeType) {
                UnionItem unionItem = (UnionItem) item;
                UnionPrizeVH vh = (UnionPrizeVH) holder;
                // The gift count is the sum of the bundle's material quantities, or 0 when the row
                // has no bundle data.
                if (unionItem.union != null) {
                    int sum = 0;
                    for (Order3.MaterialInfo materialInfo : unionItem.union.getMaterials_info()) {
                        sum += materialInfo.quantity;
                    }
                    vh.titleText.setText("联报赠品 x " + sum);
                } else {
                    vh.titleText.setText("联报赠品 x " + 0);
                }

            }
        }

        /**
         * Inflates a layout per view type; course and gift holders receive the shared click
         * handler. An unknown type leaves the holder null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == itemType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_order_confirm, parent, false);
                holder = new ItemVH(itemView);
                ((ItemVH) holder).listener = itemClickListener;
            } else if (viewType == headerType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_order_confirm_union_header, parent, false);
                holder = new UnionHeaderVH(itemView);
            } else if (viewType == prizeType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_union_union_prize, parent, false);
                holder = new UnionPrizeVH(itemView);
                ((UnionPrizeVH) holder).listener = itemClickListener;
            } else if (viewType == dividerType) {
                holder = CommonDividerVH.create(parent);
            }

            return holder;
        }
    }

    /**
     * Holds the course row views. Clicks go to the shared handler with the holder's adapter
     * position and are then reported to the analytics helper.
     */
    public static class ItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnTitleClickListener listener;
        public TextView titleText;
        public TextView tagText;
        public TextView priceText;
        public TextView timeText;
        public TextView infoText;
        public TextView teacherText;
        public TextView presentText;
        public View presentLayout;
        public View groupIcon;

        public ItemVH(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            tagText = itemView.findViewById(R.id.tv_tag);
            priceText = itemView.findViewById(R.id.tv_price);
            timeText = itemView.findViewById(R.id.tv_time);
            infoText = itemView.findViewById(R.id.text1);
            teacherText = itemView.findViewById(R.id.tv_teacher);
            presentText = itemView.findViewById(R.id.tv_present);
            presentLayout = itemView.findViewById(R.id.ll_present);
            groupIcon = itemView.findViewById(R.id.iv_group_icon);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {

            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Gift row holder; it registers itself as the row's click listener in the constructor.
     */
    public static class UnionPrizeVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public OnTitleClickListener listener;

        public UnionPrizeVH(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text1);

            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {

            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    public static class UnionHeaderVH extends RecyclerView.ViewHolder {
        public TextView headerText;

        public UnionHeaderVH(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.text1);
        }
    }

    /**
     * Sort unit for bindData: either a plain course (type TYPE_NORMAL with its item) or a whole
     * bundle (TYPE_UNION with its id and no item).
     */
    public static class SortEntry {

        static final int TYPE_NORMAL = 1;
        static final int TYPE_UNION = 2;

        public long sortKey;
        public int type;
        public String unionId;
        public OrderItem item;

        public SortEntry(long sortKey, int type, String unionId, OrderItem item) {
            this.sortKey = sortKey;
            this.type = type;
            this.unionId = unionId;
            this.item = item;
        }
    }

    /**
     * Keeps the chosen coupon id and the coupon label in sync with price results. It holds the
     * activity through a weak reference, so each method checks the reference before touching views
     * or starting a recalculation.
     */
    public class CouponHelper {
        /**
         * The empty string means no coupon; getCouponIdValue turns it into 0.
         */
        public String couponId = "";
        public WeakReference<OrderConfirmAty2> activityRef;
        public TextView couponPriceText;
        /**
         * Coupon saving from the latest calculation; bindData reads it to fill the coupon and
         * reduction lines.
         */
        public int discountAmount = 0;
        public TextView couponText;

        public CouponHelper(OrderConfirmAty2 activity) {
            activityRef = new WeakReference<>(activity);
            if (activityRef.get() != null) {
                couponPriceText = activityRef.get().findViewById(R.id.tv_coupon_price);
                couponText = activityRef.get().findViewById(R.id.tv_coupon);
                // The coupon label's paint flags are replaced, so only fake-bold stays set.
                couponText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            }
        }

        /**
         * Empty gives 0 and digits give their value; a non-numeric id throws
         * NumberFormatException.
         */
        public int getCouponIdValue() {
            return TextUtils.isEmpty(couponId) ? 0 :Integer.parseInt(couponId);
        }

        /**
         * The id is stored before the activity check, so it is kept even if the activity is gone.
         * An empty or 0 id clears the label and the discount right away. Passing needCalculate
         * starts a server price calculation, whose result comes back through updateDiscount.
         */
        public void setCouponId(String couponId, boolean needCalculate) {
            this.couponId = couponId;

            if (activityRef.get() == null) {
                return;
            }

            if (TextUtils.isEmpty(couponId) || Integer.parseInt(couponId) == 0) {
                couponPriceText.setText("未使用礼券");
                discountAmount = 0;
            }

            //更新计算出的最终价格
            if (needCalculate) {
                activityRef.get().calculatePrice(getCouponIdValue());
            }
        }

        /**
         * The discounted label shows only when discount lines exist and a positive coupon id was
         * used; otherwise it returns to the unused text and plain paint flags. The amount is
         * stored in either case.
         */
        public void updateDiscount(List<CalCartPriceResponse.GoodsDiscount> discounts, int amount, int couponId) {
            if (activityRef.get() == null) {
                return;
            }

            discountAmount = amount;

            if (discounts != null && couponId > 0) {
                // The amount is a number in the units PriceFormatter.format expects, the same
                // units used for every price on this screen.
                couponPriceText.setText("-¥" + PriceFormatter.format((long) amount));
                couponPriceText.setTextColor(ThemeColorUtil.getBrandOrange(activityRef.get()));
                couponPriceText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            } else {
                couponPriceText.setText("未使用礼券");
                couponPriceText.setTextColor(ThemeColorUtil.getTextColorThird(activityRef.get()));
                couponPriceText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            }

        }
    }

    /**
     * Row model for a bundle's gift line; the adapter binds it with the prize layout.
     */
    public static class UnionItem {
        public GetUnionResponse.Data union;

        public UnionItem(GetUnionResponse.Data union) {
            this.union = union;
        }
    }

    /**
     * Row model for a bundle header; price is the amount saved by the bundle.
     */
    public static class ReducedPriceItem {
        public long price;

        public ReducedPriceItem(long price) {
            this.price = price;
        }
    }

    /**
     * Row model for a divider; height is in pixels.
     */
    public static class SpaceItem {
        public int height;
        public int type;

        public SpaceItem(int height, int type) {
            this.height = height;
            this.type = type;
        }
    }


    /**
     * Finishes at once when no cart is passed under "data". Otherwise it reads the optional
     * offline form, derives the order type, and builds the coupon helper before bindData, which
     * reads the helper's discount.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order2);
        if (getIntent() == null || !getIntent().hasExtra("data")) {
            finish();
            return;
        }
        cart = (OrderGroup) getIntent().getSerializableExtra("data");
        offlineFormData = (OfflineOrderResponse.DataBean) getIntent().getSerializableExtra("offlineformdata");
        orderType = cart.getFrom() == 2 ? 1 : 0;
        couponHelper = new CouponHelper(this);
        initViews();
        bindData();
    }

    /**
     * The address list is reloaded each time the screen resumes, so an address picked on the
     * delivery list page shows up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(needAddress){
            loadAddress();
        }
    }

    /**
     * Creates the dialog lazily. A hide request before any show is ignored, so early errors do not
     * touch a dialog that does not exist yet.
     */
    private void showProgress(boolean show) {
        if (!show && progressDialog == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }
        if (show) {
            progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles the address row, confirm button and coupon card. Every path reports the click to the
     * analytics helper once before leaving.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_address) {
            DeliveryListAty.start(this);//地址选择
        } else if (view.getId() == R.id.btn_confirm) {//提交订单
            // An empty cart does nothing.
            if (cart==null || cart.getItems().size() == 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            // Blocks submission while an address is needed but none is chosen.
            if (needAddress && addressId == -1) {
                App.getInstance().showZhixinToast("请填写邮寄地址");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            //埋点
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("课程个数", cart.getItems().size());
            properties.put("实付金额", PriceFormatter.format(cart.getPrice()));
            properties.put("是否需要地址", needAddress ? "是" : "否");
            properties.put("是否包含联报", cart.getUnionInfos().size() > 0 ? "是" : "否");
            properties.put("是否团购", cart.getGroupId() == -1 ? "否" : "是");
            properties.put("课程归属", cart.getCourseBelong());

            AnalyticsTracker.instance.trackEvent(activity, "课程清单_提交订单_点击", properties);




            // With an address the user confirms it first and the dialog submits. Without one, the
            // order is sent right away: offline form data selects the offline endpoint, otherwise
            // the cart endpoint is used.
            if (needAddress) {
                showAddressConfirmDialog();
            } else {
                if(offlineFormData!=null){
                    submitOfflineOrder();
                }
                else {
                    submitOrder();
                }
            }
        } else if (view.getId() == R.id.coupon_card) {//查看可用优惠券
            if (cart==null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            // Coupons are refused for group purchases (group id other than -1).
            if(cart.getGroupId()!=-1){
                App.getInstance().showZhixinToast("团购不可使用优惠券");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            // Goods ids are joined with commas in reverse cart order. For example, items A, B, C
            // give "C,B,A".
            StringBuilder orderIds = new StringBuilder();
            for (int i = cart.getItems().size()-1; i >= 0; i--) {
                OrderItem item = cart.getItems().get(i);
                orderIds.append(item.getGoodsId());
                if(i>0){ orderIds.append(","); }
            }
            HashMap<String, Object> datas = new HashMap<>();
            HashMap<String, Object> parmas = new HashMap<>();
            parmas.put("state",1);
            parmas.put("goods_ids",orderIds.toString());
            parmas.put("page",1);
            parmas.put("page_size",40);
            // The picker page gets the query parameters nested under "parmars" plus the currently
            // chosen coupon id; its result arrives in onActivityResult under REQUEST_COUPON.
            datas.put("parmars",parmas);
            datas.put("coupon_id",couponHelper.getCouponIdValue());
            PageRouter.routeForResult(activity, PageRouter.ROUTES.get("orderDiscount"), datas, REQUEST_COUPON);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Sends one entry per course to the order API on the alternate server, each carrying course
     * ids and the student details copied from the offline form. On success it opens the payment
     * chooser like submitOrder does.
     */
    private void submitOfflineOrder(){
        if(offlineFormData==null){
            return;
        }

        HashMap<String,Object> orderV2Param = new HashMap<>();
        List<OfflineOrderResponse.DataBean> offlineOrderList = new ArrayList<>();
        for (OrderItem item : cart.getItems()) {

            // Activity id and type stay 0 unless the cart is a group purchase; then the group id
            // and each course's own activity type are used.
            int acitivityId = 0;
            int acitivityType = 0;
            if(cart.getGroupId()!=-1){
                acitivityId = cart.getGroupId();
                acitivityType = item.getActivityType();
            }

            //课程信息
            OfflineOrderResponse.DataBean data = new OfflineOrderResponse.DataBean();
            // The class id is parsed from text; a non-numeric id throws NumberFormatException
            // here.
            data.class_id = Integer.valueOf(item.getClassId());
            data.activity_type = acitivityType;
            data.activity_id = acitivityId;
            data.goods_id = item.getGoodsId();
            data.goods_type = item.getGoodsType();

            //学生信息
            data.city = offlineFormData.city;
            data.student_name = offlineFormData.student_name;
            data.grade = offlineFormData.grade;
            data.phone = offlineFormData.phone;
            data.school = offlineFormData.school;

            offlineOrderList.add(data);
        }

        orderV2Param.put("goods_items",offlineOrderList);
        // The coupon id is only included when one is chosen.
        if(couponHelper.getCouponIdValue()>0){
            orderV2Param.put("coupon_id",couponHelper.getCouponIdValue());
        }

        showProgress(true);
        ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl())
                .create(OrderApi.class)
                .createOrder(orderV2Param)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderCreateResponse>() {
                    @Override
                    public void onNext(OrderCreateResponse response) {
                        super.onNext(response);
                        showProgress(false);
                        if (response.getCode() == 1) {//订单创建成功
                            // A success response without data does nothing further, and the screen
                            // stays open.
                            if(response.getData()!=null){
                                String order_no = response.getData().order_no;

                                long countdown = Long.parseLong(order_no.substring(0, 10));

                                ChoosePayments2Aty.start(OrderConfirmAty2.this, cart.getPrice(), order_no, countdown,
                                        1);
                                finish();
                            }
                        }else if(response.getCode() == 81025 || response.getCode() == 81012){
                                showError(cart.getFrom(),"该课程存在待支付订单",response.getCode());
                        } else {
                            showError(cart.getFrom(),response.getMsg(),response.getCode());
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
     * Reads the coupon id from the picker's result map and applies it with a recalculation.
     * super.onActivityResult runs once on every path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUPON) {//优惠券回调
            if (data == null || data.getExtras() == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // The result is a map stored under the "_flutter_result_" extra; a missing map or
            // missing "couponId" leaves the current coupon unchanged.
            HashMap<String, Object> result = (HashMap<String, Object>) (data.getExtras()).get("_flutter_result_");
            String id = null;
            if (result == null || (id = (String) result.get("couponId")) == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            //选择优惠券
            couponHelper.setCouponId(id, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server to price the cart with the given coupon. Success stores the totals, updates
     * the coupon label and applies per-course prices. A response without data or a network error
     * clears the discount and resets the coupon to "0" without another recalculation.
     */
    private void calculatePrice(final int couponId) {

        //未加载订单
        if (cart == null) {
            return;
        }
        List<CalCartPriceParams.Item> goodsItems = new ArrayList<>();
        for (OrderItem item : cart.getItems()) {
            CalCartPriceParams.Item calItem = new CalCartPriceParams.Item();
            calItem.goods_id = item.getGoodsId();
            calItem.goods_type = item.getGoodsType();
            // Activity fields come from the group purchase when there is one, otherwise from the
            // course's bundle id, and are 0 for plain courses.
            if (cart.getGroupId() != -1) {
                calItem.activity_id = cart.getGroupId();
                calItem.activity_type = item.getActivityType();
            }else if (!TextUtils.isEmpty(item.getUnionId()) && !"0".equals(item.getUnionId())) {
                calItem.activity_id = Integer.valueOf(item.getUnionId());
                calItem.activity_type = item.getActivityType();
            }
            else {
                calItem.activity_id = 0;
                calItem.activity_type = 0;
            }

            goodsItems.add(calItem);
        }

        CalCartPriceParams params = new CalCartPriceParams();
        params.coupon_id = couponId;
        // compute is set so the response carries computed totals and per-goods discounts.
        params.compute = true;
        params.goods_items = goodsItems;

        ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl())
                .create(CartGroupApi.class)
                .calCartPrice(params)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CalCartPriceResponse>() {
                    @Override
                    public void onNext(CalCartPriceResponse response) {
                        super.onNext(response);
                        if (response.getData() != null) {
                            cartPrice = (long) response.getData().cart_price;
                            originalPrice = (long) response.getData().original_price;
                            List<CalCartPriceResponse.GoodsDiscount> discounts = response.getData().getGoods_discounts();
                            int discountAmount = 0;
                            if (discounts != null) {
                                for (CalCartPriceResponse.GoodsDiscount dis : discounts) {
                                    if (dis.coupon_id > 0) {
                                        discountAmount += dis.original_price - dis.real_price;
                                    }
                                }
                            }
                            //更新CouponHelper
                            couponHelper.updateDiscount(discounts, discountAmount, couponId);
                            applyDiscounts(discounts, discountAmount);
                        } else {
                            App.getInstance().showZhixinToast(response.getMsg());
                            // The failure path resets the discount and label; applyDiscounts
                            // returns at once for null, so cart prices stay as they were.
                            couponHelper.updateDiscount(null, 0, 0);
                            applyDiscounts(null, 0);
                            couponHelper.setCouponId("0", false);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        couponHelper.updateDiscount(null, 0, 0);
                        applyDiscounts(null, 0);
                        couponHelper.setCouponId("0", false);
                    }
                });
    }

    /**
     * Writes the server totals and per-course prices into cart, then rebuilds the rows. It needs
     * cartPrice and originalPrice set by the same response first.
     */
    private void applyDiscounts(List<CalCartPriceResponse.GoodsDiscount> discounts, int amount) {
        if(discounts==null){
            return ;
        }
        // The totals are narrowed to int for the cart's setters.
        cart.setPrice((int) cartPrice);
        cart.setTotalPrice((int) originalPrice);
        List<Long> goodsIds = new ArrayList<>();
        for (int i = 0; i < cart.getItems().size(); i++) {
            for (CalCartPriceResponse.GoodsDiscount dis : discounts) {
                // A course with no matching discount line keeps the prices it already had.
                long goodId = Long.valueOf(cart.getItems().get(i).getGoodsId());
                // Per-course prices are overwritten from every discount line that matches the
                // goods id, so courses no longer covered by a coupon return to their plain prices.
                if (goodId == dis.goods_id) {
                    cart.getItems().get(i).setOriginalPrice(dis.original_price);
                    cart.getItems().get(i).setRealPrice(dis.real_price);
                }
            }
        }
        // bindData appends to items, so the list is cleared first to avoid duplicate rows.
        if (items != null) {
            items.clear();
        }
        bindData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a modal message that only closes through its button. For the listed codes, a cart
     * opened from source 1 navigates by code and closes, and a cart from source 2 returns
     * RESULT_OK and closes. Any other code or source just closes the dialog.
     */
    private void showError(final int from,String msg,int code) {
        new MaterialDialog
                .Builder(this)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(msg)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if(code==20200 || code==20201 || code==20202|| code==81012 || code==81025){
                            if(from == 1){
                                if (code == 20200 || code == 81012) {
                                    MyCourseActivity.start(OrderConfirmAty2.this);
                                } else if (code == 20201 || code == 81025) {
                                    OrderListAty2.start(OrderConfirmAty2.this);
                                } else if (code == 20202) {
                                    MainActivity.launchMain(OrderConfirmAty2.this);
                                }
                                finish();
                            }
                            else if (from == 2){
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the prompt text with a location icon and clears the stored address fields.
     */
    private void resetAddress(){
        addressText.setText("请选择教材的邮寄地址");
        addressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location, 0, R.drawable.icon_right_arrow, 0);
        receiverName = null;
        mobile = null;
        detailAddress = null;
    }

    /**
     * Shows name, number and address over two lines and stores them for the confirm dialog.
     */
    private void showAddress(String name, String number, String address) {
        SpannableStringBuilder builder = SpanBuilder
                .create("", this)
                .append(name + "  ").color(Color.parseColor("#333333"))
                .append(number + "\n").color(Color.parseColor("#939393"))
                .append(address).color(Color.parseColor("#333333"))
                .build();
        addressText.setText(builder);
        addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_right_arrow, 0);
        receiverName = name;
        mobile = number;
        detailAddress = address;
    }

    /**
     * Repeats the stored address for the user to check. Confirming submits through the same
     * offline-or-cart choice as the confirm button; choosing again only closes the dialog.
     */
    private void showAddressConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_order_address_confirm, null);
        TextView nameText = view.findViewById(R.id.tv_name);
        TextView numberText = view.findViewById(R.id.tv_mobile);
        TextView addressTv = view.findViewById(R.id.tv_address);
        nameText.setText("收件人：" + receiverName);
        numberText.setText("手机号码：" + mobile);
        addressTv.setText("详细地址：" + detailAddress);
        new MaterialDialog
                .Builder(this)
                .customView(view,false)
                .positiveText("确认")
                .negativeText("重新选择")
                .positiveColorRes(R.color.themeColor)
                .negativeColorRes(R.color.text_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if(offlineFormData!=null){
                            submitOfflineOrder();
                        }
                        else {
                            submitOrder();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance on top of the stack instead of
     * stacking a second one. The result comes back under REQUEST_ORDER.
     */
    public static void start(Activity activity, OrderGroup order) {
        Intent intent = new Intent(activity, OrderConfirmAty2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("data", order);
        activity.startActivityForResult(intent, REQUEST_ORDER);
    }

    /**
     * Same as start, but also passes the offline form, which makes submission use the offline
     * order endpoint.
     */
    public static void startOffline(Activity activity, OrderGroup order,OfflineOrderResponse.DataBean offlineFormData) {
        Intent intent = new Intent(activity, OrderConfirmAty2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("data", order);
        intent.putExtra("offlineformdata",offlineFormData);
        activity.startActivityForResult(intent, REQUEST_ORDER);
    }

}
