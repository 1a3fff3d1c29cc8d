/*
 * Shows a bundle of courses offered together at a discount and lets the user either go to order
 * confirmation or add the picked courses to the cart. onCreate reads the goods ids and the scene
 * from the intent, then loadUnionData fetches the bundle and turns it into row entries for
 * CartAdapter. Each time the list is built or a checkbox is toggled, updatePriceAndButton runs.
 * For scenes 1 and 2 it asks the server for a price through calcCartPrice, which fills cartPrice
 * and originalPrice for goToConfirmOrder; for other scenes it works out the price locally. The
 * confirm button's tag then decides which action a tap starts.
 */
package com.melrato.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.cart.CalCartPriceResponse;
import com.melrato.app.bean.cart.Chapters;
import com.melrato.app.bean.cart.GoodsInfo;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.live.GetUnionResponse;
import com.melrato.app.bean.offline.OfflineOrderResponse;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.OfflineCourseFormDialog;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;

import app.order.detail2.OrderGroup;
import app.order.detail2.OrderItem;
import app.navigator.OnTitleClickListener;
import app.api.CartApi;
import app.api.LiveApi;
import app.api.OrderApi;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.network.response.OfflineCacheResponse;
import app.net.error.RxSchedulers;
import app.module.stats.PageStats;
import app.util.AnalyticsTracker;
import app.util.DateRangeFormatter;
import app.util.DensityUtils;
import app.util.PriceFormatter;
import app.util.SpanBuilder;

import io.flutter.plugin.common.EventChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity's state is held in public fields that the adapter, the view holders and the
     * network callbacks read and write directly.
     */
    public ImageView backView;
    public RecyclerView recyclerView;
    public TextView tipView, priceView;
    public GetUnionResponse.Data unionData;
    public StateButton confirmButton;
    public ZXProgressFragDialog progressDialog;
    public CartAdapter adapter;
    public List<ListEntry> items = new ArrayList<>();
    /**
     * Ids of the courses that are always shown as fixed (already chosen). Element 0 is also the
     * key used to fetch the bundle, so the array must not be empty.
     */
    public String[] goodsIds;
    /**
     * Scenes 1 and 2 price the selection on the server and offer checkable courses. Scene 3, set
     * by startForOrder, fixes every course and prices locally. Defaults to 1 when the extra is
     * absent.
     */
    public int scene;

    /**
     * Set only by startForOrder; passed to getUnion and null for the other entry point.
     */
    public String orderNo;

    /**
     * Read only as an analytics property.
     */
    public String subject;

    /**
     * True when every course in the bundle is fixed, so there are no checkboxes and the confirm
     * button goes straight to checkout with tag 1.
     */
    public boolean allUnionSelected;

    // 取所有可选课程的勾选状态  因为当前课程是固定勾选
    public Map<String, Boolean> checkedMap = new HashMap<>();

    /**
     * Number of checkable rows. It is only assigned when there is at least one, and
     * updatePriceAndButton compares it with the number of checked ids.
     */
    public int unionCount;

    /**
     * Filled from the last successful calcCartPrice response; goToConfirmOrder copies both into
     * the order group, so they stay 0 until that response arrives.
     */
    public int cartPrice;
    public int originalPrice;

    /**
     * Stops the popup-shown analytics event from firing again, because calcCartPrice runs after
     * every checkbox toggle.
     */
    public boolean isExposureEvent = true;

    /**
     * Set while the list is built when any course has goods_type 5. It switches the goods_type
     * sent for pricing to 5 and makes checkout open the offline form first. Nothing here sets it
     * back to false.
     */
    public boolean isOffline = false;

    /**
     * Created on the first checkout tap and then reused, so later taps keep the same listener and
     * order parameters.
     */
    public OfflineCourseFormDialog offlineCourseDialog;

    /**
     * Non-null once the offline form has been submitted; goToConfirmOrder then opens the offline
     * variant of the confirm screen.
     */
    public OfflineOrderResponse.DataBean offlineOrder;

    /**
     * On form submit, the returned order data is stamped with the activity id and activity type 2,
     * which is the same type goToConfirmOrder puts on each item. It is then posted for caching to
     * the alpha base URL, not the default client. goToConfirmOrder runs only from onNext, so
     * checkout does not go ahead unless the cache call succeeds.
     */
    public OfflineCourseFormDialog.OnSubmitListener offlineOrderListener = new OfflineCourseFormDialog.OnSubmitListener() {
        @Override
        public void onSubmit(OfflineOrderResponse.DataBean dataBean, boolean needAddress, int activityId) {
            offlineOrder = dataBean;
            offlineOrder.activity_id = activityId;
            offlineOrder.activity_type = 2;
            ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl())
                    .create(OrderApi.class).cacheOfflineOrder(offlineOrder)
                    .compose(UnionActivity.this.<OfflineCacheResponse>bindLifecycle())
                    .compose(RxSchedulers.<OfflineCacheResponse>ioToMain())
                    .subscribe(new ZXSubscriber<OfflineCacheResponse>() {
                        @Override
                        public void onNext(OfflineCacheResponse response) {
                            super.onNext(response);
                            goToConfirmOrder();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union);
        initViews();

        // Both static starters put "goodsIds", so an intent without it did not come through them
        // and the screen closes before any request is made.
        if (getIntent().hasExtra("goodsIds")) {
            goodsIds = getIntent().getStringArrayExtra("goodsIds");
            scene = getIntent().getIntExtra("scene", 1);
            orderNo = getIntent().getStringExtra("order_no");
            subject = getIntent().getStringExtra("subject");
            loadUnionData();
        } else {
            finish();
        }
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tipView = (TextView) findViewById(R.id.tv_tip);
        priceView = (TextView) findViewById(R.id.tv_price);
        confirmButton = (StateButton) findViewById(R.id.btn_confirm);
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);

        // The adapter is attached while items is still empty, so the list stays blank until
        // loadUnionData fills it and calls notifyDataSetChanged.
        adapter = new CartAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // The tag is null until updatePriceAndButton first runs, so taps before the bundle has
            // loaded do nothing.
            if (v.getTag() == null)
                return;
            // Tag 1 means every course is fixed, tag 2 means every checkable course is checked,
            // and tag 3 means a partial selection in scene 1 that goes to the cart instead.
            int code = (int) v.getTag();
            if (code == 1 || code == 2) {
                // 全选去结算按钮 或者勾选全选
                if (isOffline) {
                    // 面授课程先弹出填写资料弹窗
                    if (null == offlineCourseDialog) {
                        // The form gets the first listed course's goods id and the union id parsed
                        // as an int. If the union id is not a decimal integer, Integer.valueOf
                        // throws here.
                        offlineCourseDialog = new OfflineCourseFormDialog();
                        offlineCourseDialog.setOrderParams(unionData.getClass_list().get(0).getGoods_id(),
                                false,
                                Integer.valueOf(unionData.getUnion_id()), 0);
                        offlineCourseDialog.setListener(offlineOrderListener);
                    }
                    // Each tap shows the form again; checkout only goes on through
                    // offlineOrderListener.
                    offlineCourseDialog.show(getSupportFragmentManager());
                } else {
                    goToConfirmOrder();
                }
            } else if (code == 3) {
                // 勾选后，加入购课单
                addToCart();
            }
        } else if (v == backView) {
            // Closes the screen without any change to the cart.
            finish();
        } else if (v.getId() == R.id.tv_right) {
            showExplainDialog();
        }
    }

    /**
     * One list row. type is one of CartAdapter's TYPE_ constants; text is used only by the tip row
     * and count only by the prize row.
     */
    public static class ListEntry {

        public int type;

        public String text;

        public int count;

        public ListEntry(int type) {
            this.type = type;
        }
    }

    /**
     * A course row. Its fields are copied from GoodsInfo in loadUnionData so that binding does no
     * work beyond formatting.
     */
    public static class GoodsEntry extends ListEntry {

        public GoodsInfo goodsInfo;
        public String subjectName;
        public String teachers;
        public String beginEndText;
        public String timeCycle;
        public String lessonCountText;

        /**
         * Empty unless the user already holds part of the course; the badge is hidden when empty.
         */
        public String leftCountText;

        public String classId;
        public String goodsId;
        /**
         * Any non-zero value blocks checking the row in itemClickListener.
         */
        public int orderState;
        /**
         * Either the remaining-chapters price or the full price, whichever loadUnionData picked.
         */
        public long price;

        public List<Order3.MaterialInfo> materials;

        /**
         * Sum of the quantity of every material, shown as the count on the gifts line.
         */
        public int materialCount;

        public GoodsEntry(int type) {
            super(type);
        }
    }

    /**
     * Reads the activity's items list directly. Each entry's type is used as the view type, so
     * rows of the same kind share recycled holders.
     */
    public class CartAdapter extends RecyclerView.Adapter {

        public static final int TYPE_CURRENT_HEADER = 1;
        public static final int TYPE_UNION_HEADER = 2;
        public static final int TYPE_PRIZE = 3;
        public static final int TYPE_TIP = 4;
        public static final int TYPE_GOODS_ORDERED = 5;
        /**
         * Fixed and checkable courses share one layout; binding hides the checkbox for fixed ones.
         */
        public static final int TYPE_GOODS_SELECTABLE = 6;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            ListEntry entry = items.get(position);
            return entry.type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            if (viewType == TYPE_CURRENT_HEADER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_current_header, parent, false);
                CurrentHeaderViewHolder viewHolder = new CurrentHeaderViewHolder(view);
                viewHolder.clickListener = itemClickListener;
                holder = viewHolder;
            } else if (viewType == TYPE_UNION_HEADER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_header, parent, false);
                HeaderViewHolder viewHolder = new HeaderViewHolder(view);
                holder = viewHolder;
            } else if (viewType == TYPE_PRIZE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_prize, parent, false);
                PrizeViewHolder viewHolder = new PrizeViewHolder(view);
                viewHolder.clickListener = itemClickListener;
                holder = viewHolder;
            } else if (viewType == TYPE_TIP) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_tip, parent, false);
                TipViewHolder viewHolder = new TipViewHolder(view);
                holder = viewHolder;
            } else if (viewType == TYPE_GOODS_SELECTABLE || viewType == TYPE_GOODS_ORDERED) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shopping_cart, parent, false);
                GoodsViewHolder viewHolder = new GoodsViewHolder(view);
                viewHolder.clickListener = itemClickListener;
                holder = viewHolder;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_GOODS_SELECTABLE || type == TYPE_GOODS_ORDERED) {
                GoodsEntry entry = (GoodsEntry) items.get(position);
                GoodsViewHolder viewHolder = (GoodsViewHolder) holder;
                if (entry.type == TYPE_GOODS_ORDERED) {
                    viewHolder.checkView.setVisibility(View.GONE);
                } else {
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                    // A goods id with no entry in checkedMap is shown as unchecked.
                    boolean checked = checkedMap.get(entry.goodsId) != null ? checkedMap.get(entry.goodsId) : false;
                    viewHolder.checkView.setImageResource(checked ? R.drawable.icon_pitch_on : R.drawable.icon_check_normal);
                }
                viewHolder.titleView.setText(entry.subjectName);
                viewHolder.teacherView.setText("授课老师：" + entry.teachers);
                // The date range and the lesson count were already formatted when the entry was
                // built.
                viewHolder.timeView.setText(entry.beginEndText + "  |  " + entry.lessonCountText);
                viewHolder.priceView.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(entry.price));

                // The remaining-chapters badge only appears for partly held courses.
                if (!TextUtils.isEmpty(entry.leftCountText)) {
                    viewHolder.leftNumView.setText(entry.leftCountText);
                    viewHolder.leftNumView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.leftNumView.setVisibility(View.GONE);
                }

                List<Order3.MaterialInfo> materials = entry.materials;
                // Example: two materials with quantities 1 and 2 show a gift count of 3. With no
                // materials the whole gifts line is hidden.
                if (materials != null && materials.size() > 0) {
                    viewHolder.presentLayout.setVisibility(View.VISIBLE);
                    viewHolder.presentView.setText("教材&福利 x " + entry.materialCount);
                } else {
                    viewHolder.presentLayout.setVisibility(View.GONE);
                }
            } else if (type == TYPE_PRIZE) {
                ListEntry entry = items.get(position);
                PrizeViewHolder viewHolder = (PrizeViewHolder) holder;
                // count is the sum over the bundle-level materials, set where the prize row is
                // added.
                viewHolder.textView.setText("联报赠品 x " + entry.count);
            } else if (type == TYPE_TIP) {
                ListEntry entry = items.get(position);
                TipViewHolder viewHolder = (TipViewHolder) holder;
                viewHolder.textView.setText(entry.text);
            }
        }
    }

    /**
     * Holder for the static bundle section header; there is nothing to look up or bind.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * The whole header row can be tapped, and the tap opens the bundle explanation dialog through
     * itemClickListener.
     */
    public static class CurrentHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnTitleClickListener clickListener;

        public View view;

        public CurrentHeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return -1 while a row is being laid out or removed;
            // itemClickListener drops negative positions.
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Holder for the bundle gifts row; tapping it reaches itemClickListener, which does nothing
     * for this type.
     */
    public static class PrizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnTitleClickListener clickListener;

        public TextView textView;

        public PrizeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Holder for the closing row that shows the bundle description text.
     */
    public static class TipViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TipViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text1);
        }
    }

    /**
     * Holder for both kinds of course row; a tap anywhere on the row counts as a checkbox toggle.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnTitleClickListener clickListener;

        public ImageView checkView;
        public TextView titleView;
        public TextView timeView;
        public TextView teacherView;
        public TextView presentView;
        public View presentLayout;
        public TextView priceView;

        public SuperTextView leftNumView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            teacherView = (TextView) itemView.findViewById(R.id.tv_teacher);
            presentView = (TextView) itemView.findViewById(R.id.tv_present);
            presentLayout = itemView.findViewById(R.id.ll_present);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            leftNumView = (SuperTextView) itemView.findViewById(R.id.tv_left_num);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Shared click handler for the rows, dispatched on the entry type at the tapped position.
     */
    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Ignores the -1 position that RecyclerView reports for rows that are no longer bound.
            if (position < 0)
                return;
            ListEntry entry = items.get(position);
            if (entry.type == CartAdapter.TYPE_PRIZE) {
                // 联报礼品

            } else if (entry.type == CartAdapter.TYPE_CURRENT_HEADER) {
                // 当前课程标题，显示联报说明
                showExplainDialog();
            } else if (entry.type == CartAdapter.TYPE_GOODS_ORDERED) {
                // 固定的当前课程
                GoodsEntry goodsEntry = (GoodsEntry) entry;
                switch (view.getId()) {
                }
            } else if (entry.type == CartAdapter.TYPE_GOODS_SELECTABLE) {
                // 需要自己勾选的课程

                // 存在订单支付，不可勾选
                GoodsEntry goodsEntry = (GoodsEntry) entry;
                // The checks run in order: an existing order, then whether the course can be
                // bought, then whether it is online. Only the first failing check shows a toast.
                if (goodsEntry.orderState != 0) {
                    App.getInstance().showZhixinToast("存在支付订单，不可勾选");
                    return;
                }

                // 售罄或者结课 or限报  不可勾选
                if (!goodsEntry.goodsInfo.canBuy()) {
                    // A remaining-chapters price of 0 is taken to mean the course has ended; any
                    // other value means it is full.
                    App.getInstance().showZhixinToast(goodsEntry.goodsInfo.getLeft_sub_price() == 0 ? "课程已结束，不可勾选"  : "课程已报满，不可勾选" );
                    return;
                }

                // 下线  不可勾选
                if (goodsEntry.goodsInfo.getOnline() != 1) {
                    // A course passes this check only when online is exactly 1.
                    App.getInstance().showZhixinToast("课程已下线，不可勾选");
                    return;
                }

                // A checkable row that passed the checks has order_state 0, and in scenes 1 and 2
                // loadUnionData already put its key, so this flips an existing value. Only that
                // row is rebound, and then the price is asked for again.
                checkedMap.put(goodsEntry.goodsId, !checkedMap.get(goodsEntry.goodsId));
                adapter.notifyItemChanged(position);
                updatePriceAndButton();
            }
        }
    };

    private void loadUnionData() {
        // The server's scene flag is 1 only for the order scene (3) and 0 for every other scene.
        int scene = this.scene == 3 ? 1 : 0;
        ApiClient.getRetrofit().create(LiveApi.class).getUnion(goodsIds[0], scene, orderNo)
                .compose(UnionActivity.this.<GetUnionResponse>bindLifecycle())
                .compose(RxSchedulers.<GetUnionResponse>ioToMain())
                .subscribe(new ZXSubscriber<GetUnionResponse>() {
                    @Override
                    public void onNext(GetUnionResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1 && response.data != null) {

                            // Clearing items lets a repeated load rebuild the list from scratch;
                            // checkedMap is not cleared here.
                            items.clear();

                            unionData = response.data;

                            // 加入购课车场景下，判断课程是否支付
                            if (UnionActivity.this.scene == 1) {
                                // Only goodsIds[0] counts: if that course already has an order,
                                // the screen closes with a toast before anything is shown. Other
                                // listed courses with orders do not close it.
                                boolean hasPayGoods = false;

                                for (GoodsInfo info : unionData.getClass_list()) {
                                    if (info.getOrder_state() != 0) {
                                        if (goodsIds[0].equals(info.getGoods_id())) {
                                            hasPayGoods = true;
                                        }
                                    }
                                }

                                if (hasPayGoods) {
                                    App.getInstance().showZhixinToast("存在支付订单");
                                    finish();
                                    return;
                                }
                            }

                            // end_at is in seconds and is multiplied by 1000 for Date, which
                            // expects milliseconds.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                            // Discount type 1 is described as a percentage-style discount; any
                            // other type is described as a fixed reduction.
                            if (response.data.getDiscount_type() == 1) {
                                tipView.setText("同时报名以上课程享受联报" + response.data.getDiscountStr() + "折优惠\n联报截止日期：" + formatter.format(new Date(response.data.getEnd_at() * 1000L)));
                            } else {
                                tipView.setText("同时报名以上课程享受直减" + response.data.getDiscountStr() + "优惠\n联报截止日期：" + formatter.format(new Date(response.data.getEnd_at() * 1000L)));
                            }

                            // Total gift quantity across the whole bundle; the prize row is added
                            // only when it is above 0.
                            int totalPrize = 0;
                            for (Order3.MaterialInfo info : response.data.getMaterials_info()) {
                                totalPrize += info.quantity;
                            }

                            List<GoodsEntry> headers = new ArrayList<>();
                            List<GoodsEntry> members = new ArrayList<>();

                            for (GoodsInfo info : response.data.getClass_list()) {

                                // One course with goods_type 5 is enough to treat the whole
                                // checkout as offline.
                                if (info.getGoods_type() == 5) {
                                    isOffline = true;
                                }

                                // A course counts as fixed when its id is among the ids passed in.
                                boolean goodsIdGroup = false;

                                for (String goodsId : goodsIds) {
                                    if (goodsId.equals(info.getGoods_id())) {
                                        goodsIdGroup = true;
                                        break;
                                    }
                                }

                                GoodsEntry entry;

                                // In scene 3 every course is fixed, so no checkboxes appear and
                                // all courses go into the header group.
                                if (goodsIdGroup || UnionActivity.this.scene == 3) {
                                    entry = new GoodsEntry(CartAdapter.TYPE_GOODS_ORDERED);
                                } else {
                                    entry = new GoodsEntry(CartAdapter.TYPE_GOODS_SELECTABLE);
                                    // 加入购课车和解锁课程场景 可勾选课程默认状态
                                    if (UnionActivity.this.scene == 1 || UnionActivity.this.scene == 2) {
                                        // 未报名 且 在售的选修课，默认为勾选状态
                                        if (info.getOrder_state() == 0) {
                                            // Default checked state: on only if the course can be
                                            // bought and is online. Courses that already have an
                                            // order get no entry, so they show as unchecked.
                                            checkedMap.put(info.getGoods_id(), info.canBuy() && info.getOnline() == 1);
                                        }
                                    }
                                }

                                entry.goodsInfo = info;
                                entry.subjectName = info.getSubject();
                                entry.goodsId = info.getGoods_id();
                                entry.classId = info.getClass_id();
                                entry.orderState = info.getOrder_state();
                                entry.teachers = info.getTeachers();
                                // Example: with left_sub_count 4 the row shows left_sub_price;
                                // with left_sub_count 0 it shows the full price.
                                entry.price = info.getLeft_sub_count() > 0 ? info.getLeft_sub_price() : info.getPrice();
                                entry.lessonCountText = "共" + info.getChapters().size() + "节";
                                entry.beginEndText = DateRangeFormatter.format(info.getBegin_at() * 1000L, info.getEnd_at() * 1000L);
                                entry.timeCycle = info.getTimeCycle();

                                // 部分用户已报名的数据
                                entry.leftCountText = (info.getChapters().size() > info.getLeft_sub_count() && info.getLeft_sub_count() > 0)? String.format("剩余%s章节", info.getLeft_sub_count()) : "";

                                entry.materials = info.getMaterials_info();

                                // Sums material quantities per course; the course list is the
                                // materials list itself, stored unchanged above.
                                for (Order3.MaterialInfo materialInfo : info.getMaterials_info()) {
                                    entry.materialCount += materialInfo.quantity;
                                }

                                // Rows are sorted into two groups so that fixed courses are listed
                                // before checkable ones, whatever order the server sent.
                                if (entry.type == CartAdapter.TYPE_GOODS_SELECTABLE) {
                                    members.add(entry);
                                } else {
                                    headers.add(entry);
                                }
                            }

                            // When every course is fixed, only the course rows are added, with no
                            // section headers. Otherwise each non-empty group gets its own header
                            // row in front of it.
                            if (headers.size() > 0 && headers.size() == response.data.getClass_list().size()) {
                                // 所有课程都是当前课程 即是全选状态
                                allUnionSelected = true;
                                items.addAll(headers);
                            } else {
                                allUnionSelected = false;
                                if (headers.size() > 0) {
                                    items.add(new ListEntry(CartAdapter.TYPE_CURRENT_HEADER));
                                    items.addAll(headers);
                                }
                                if (members.size() > 0) {
                                    // Set only here, so it stays at its earlier value when there
                                    // are no checkable rows.
                                    unionCount = members.size();
                                    items.add(new ListEntry(CartAdapter.TYPE_UNION_HEADER));
                                    items.addAll(members);
                                }
                            }


                            if (totalPrize > 0) {
                                ListEntry prizeHeader = new ListEntry(CartAdapter.TYPE_PRIZE);
                                prizeHeader.count = totalPrize;
                                items.add(prizeHeader);
                            }

                            // The tip row is always last, after the optional prize row.
                            ListEntry tip = new ListEntry(CartAdapter.TYPE_TIP);
                            tip.text = unionData.getDesp();
                            items.add(tip);

                            adapter.notifyDataSetChanged();

                            // Runs only after the list is built, because it reads checkedMap,
                            // unionCount and allUnionSelected, which the loop above sets.
                            updatePriceAndButton();
                        } else {
                            // When the code is not 1 or data is missing, the list and the button
                            // are left as they were.
                            App.getInstance().showZhixinToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Sets the price text and the confirm button from the current selection. Scenes 1 and 2 ask
     * the server for the price; any other scene hides the button and computes the discount locally
     * from unionData.
     */
    private void updatePriceAndButton() {
        // 联报场景
        if (scene == 1 || scene == 2) {
            // The request holds every checked id first, then every fixed id, each as an object
            // with goods_id and goods_type. A fixed id could also be sent twice if it had a true
            // entry in checkedMap.
            JSONArray array = new JSONArray();

            int checkCount = 0;

            for (Map.Entry<String, Boolean> entry : checkedMap.entrySet()) {
                if (entry.getValue()) {
                    checkCount++;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("goods_id", entry.getKey());
                        // goods_type is the same for every entry: 5 if the bundle is offline,
                        // otherwise 2.
                        object.put("goods_type", isOffline ? 5 :  2);
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (String id : goodsIds) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("goods_id", id);
                    object.put("goods_type", isOffline ? 5 : 2);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The request starts before the button is updated; the price text changes later, when
            // the response comes in.
            calcCartPrice(array.toString());

            if (allUnionSelected) {
                // 全选状态 显示去结算
                confirmButton.setText("去结算");
                confirmButton.setTag(1);
                confirmButton.setEnabled(true);
            } else {

                // Example: with unionCount 2, checking both rows gives tag 2. The checkCount > 0
                // condition keeps 0 == 0 from matching when there are no checkable rows.
                if (checkCount > 0 && checkCount == unionCount) {
                    // 显示勾选全选
                    confirmButton.setText("去结算");
                    confirmButton.setTag(2);
                    confirmButton.setEnabled(true);
                } else if (scene == 1) {
                    // 显示加入购课单
                    confirmButton.setText("加入购课单");
                    // A partial selection in scene 1 offers adding to the cart instead of
                    // checkout.
                    confirmButton.setTag(3);
                    confirmButton.setEnabled(true);
                } else if (scene == 2) {
                    confirmButton.setText("去结算");
                    confirmButton.setEnabled(false);
                }
            }

            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);

            // Local price, used outside scenes 1 and 2. Discount type 1 treats discount_val as the
            // percentage kept, cut down to a whole number; the other type subtracts it directly.
            int totalPrice = unionData.getTotal_price();
            int realPrice;
            // Example: total 9900 with type 1 and value 85 gives 85 × 9900 / 100 = 8415, so 1485
            // is shown as saved. With the other type and value 1000, the price is 8900 and 1000 is
            // saved.
            if (unionData.getDiscount_type() == 1) {
                // 优惠形式折扣，直接截断取整
                realPrice = (int) (unionData.getDiscount_val() * totalPrice / 100.0F);
            } else {
                realPrice = totalPrice - unionData.getDiscount_val();
            }
            int minusPrice = totalPrice - realPrice;

            // The total is drawn larger and in amber, and the amount saved goes on a second,
            // smaller line.
            SpannableStringBuilder priceText = SpanBuilder.create("合计:", UnionActivity.this)
                    .append(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format((long) realPrice)).relativeSize(1.3F).foregroundColor(0xFFFFA000)
                    .append("\n已减" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format((long) minusPrice)).relativeSize(0.85F)
                    .build();
            priceView.setText(priceText);
        }
    }

    /**
     * A hide request before any dialog exists does nothing. Later shows and hides reuse the same
     * dialog instance.
     */
    private void showLoading(boolean show) {
        if (!show && progressDialog == null)
            return;
        if (progressDialog == null)
            progressDialog = new ZXProgressFragDialog();
        if (show) {
            // The dialog's simple class name is used as the fragment tag.
            progressDialog.show(UnionActivity.this.getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the selection JSON and shows the returned cart price. It keeps cart_price and
     * original_price for checkout and copies this bundle's real price from union_map into
     * unionData, which the analytics calls read.
     */
    private void calcCartPrice(String cartJson) {
        showLoading(true);
        ApiClient.getRetrofit().create(CartApi.class).calCartPrice(cartJson)
                .compose(UnionActivity.this.<CalCartPriceResponse>bindLifecycle())
                .compose(RxSchedulers.<CalCartPriceResponse>ioToMain())
                .subscribe(new ZXSubscriber<CalCartPriceResponse>() {
                    @Override
                    public void onNext(CalCartPriceResponse response) {
                        super.onNext(response);
                        // The loading dialog is hidden before the code is checked, so it also
                        // closes for error responses.
                        showLoading(false);
                        if (response.getCode() == 1) {
                            // Both prices are stored as int; goToConfirmOrder reads them later.
                            cartPrice = (int) response.cart_price;
                            originalPrice = (int) response.original_price;

                            // Example: original 9900 and cart 8415 give a second line showing 1485
                            // saved. If they are equal, the difference is 0, an empty string is
                            // added, and no saving line appears.
                            int minusPrice = originalPrice - cartPrice;
                            SpannableStringBuilder priceText = SpanBuilder.create("合计:", UnionActivity.this)
                                    .append(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(response.cart_price)).relativeSize(1.3F).foregroundColor(0xFFFFA000)
                                    .append(minusPrice > 0 ? (CharSequence) ("\n已减" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format((long) minusPrice)) : "").relativeSize(0.85F)
                                    .build();
                            priceView.setText(priceText);

                            // Only the entry whose key equals this bundle's union id is used;
                            // entries for other unions are skipped.
                            if (response.union_map != null && unionData != null) {
                                for (Map.Entry<String, CalCartPriceResponse.UnionMapItem> item: response.union_map.entrySet()) {
                                    if (item.getKey().equals(unionData.getUnion_id())) {
                                        unionData.setReal_price(item.getValue().real_price);
                                    }
                                }
                            }

                            // Scene 1 only. It runs after real_price was updated above, so the
                            // reported total is the server's figure.
                            if (scene == 1 && isExposureEvent) {
                                HashMap<String, Object> props = new HashMap<>();
                                props.put("大课名称", subject);
                                props.put("联报课程个数", unionData.getClass_list().size());
                                props.put("合计金额", PriceFormatter.format((long) unionData.getReal_price()));
                                props.put("优惠形式", unionData.getDiscount_type() == 1 ? unionData.getDiscountStr() + "折" : "直减" + unionData.getDiscountStr());

                                // The event carries the course name, the number of courses in the
                                // bundle, the formatted real price and the discount description.
                                AnalyticsTracker.instance.trackEvent(activity, "课程详情_联报弹窗_弹出", props);

                                // 弹出事件只上报一次
                                isExposureEvent = false;
                            }
                        } else {
                            response.getCode();
                            App.getInstance().showZhixinToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The loading dialog is also hidden when the request fails, so it does not
                        // stay on screen.
                        showLoading(false);
                    }
                });
    }

    /**
     * Builds an order group from every course in the bundle, not only the checked ones. It is
     * reached only through tags 1 and 2, where every course is either fixed or checked. It opens
     * the confirm screen and then closes this one.
     */
    private void goToConfirmOrder() {
        if (scene == 1) {
            HashMap<String, Object> props = new HashMap<>();
            props.put("大课名称", subject);
            props.put("联报课程个数", unionData.getClass_list().size());
            props.put("合计金额", PriceFormatter.format((long) unionData.getReal_price()));
            props.put("优惠形式", unionData.getDiscount_type() == 1 ? unionData.getDiscountStr() + "折" : "直减" + unionData.getDiscountStr());

            AnalyticsTracker.instance.trackEvent(activity, "课程详情_联报弹窗_去结算_点击", props);
        }

        OrderGroup group = new OrderGroup();

        // These are the prices from the last calcCartPrice response, not the local calculation.
        group.setPrice(cartPrice);

        group.setCourseType(isOffline ? "面授" : "直播");

        group.setTotalPrice(originalPrice);

        if (scene == 2) {
            // 来源 1，直接下单 2，解锁课程
            group.setFrom(2);
        } else {
            // 来源 1，直接下单 2，解锁课程
            group.setFrom(1);
        }

        List<OrderItem> orderItems = new ArrayList<>();

        // Becomes true as soon as any chapter of any course has started, and stays true for the
        // rest of the loop.
        boolean isStart = false;

        int index = 0;
        for (GoodsInfo info : unionData.getClass_list()) {
            OrderItem item = new OrderItem();
            item.setTitle(info.getSubject());

            item.setClassId(info.getClass_id());

            item.setGoodsId(info.getGoods_id());

            item.setGoodsType(info.getGoods_type());

            item.setActivityType(2);

            item.setUnionId(unionData.getUnion_id());
            // The sort index is the course's position in the server's class list, and the group
            // sort is always 0.
            item.setUnionSort(index);
            item.setUnionGroupSort(0L);

            item.setInCartAt(info.getIn_cart_at());

            // Example: 10 chapters with left_sub_count 4 records 4. With left_sub_count 10, or
            // anything not below the chapter count, it records 0.
            item.setLeftSubCount(info.getChapters().size() > info.getLeft_sub_count() ? info.getLeft_sub_count() : 0);

            item.setOriginalPrice(info.getPrice());

            // Uses left_sub_price whenever it is positive. Entry rows above choose the price by
            // left_sub_count instead.
            item.setRealPrice(info.getLeft_sub_price() > 0 ? info.getLeft_sub_price() : info.getPrice());

            item.setClassStartTime(info.getBegin_at());

            item.setClassEndTime(info.getEnd_at());

            item.setCanRefund(info.getCan_refund());

            item.setNeedAddress(info.getNeed_address());

            item.setTimeCycle(info.getTimeCycle());

            item.setTeachers(info.getTeachers());

            item.setTotalSubCount(info.getChapters().size());

            item.setMaterialInfoList(info.getMaterials_info());

            // 判断大课是否在进行中或者是已经结束
            long today = System.currentTimeMillis() / 1000;
            // Chapter begin_at is in seconds, which is why the current time above was divided by
            // 1000 before comparing.
            for (Chapters chapters : info.getChapters()) {
                if (today >= chapters.getBegin_at()) {
                    isStart = true;
                    break;
                }
            }

            orderItems.add(item);

            index++;
        }

        // An empty class list leaves the screen open without starting the confirm screen.
        if (orderItems.size() == 0) {
            return;
        }

        group.setStartedOrFinishedSubClass(isStart);

        group.setItems(orderItems);

        List<GetUnionResponse.Data> datas = new ArrayList<>();
        datas.add(unionData);
        group.setUnionInfos(datas);

        // Set only after the offline form was submitted and cached, so its presence selects the
        // offline checkout.
        if (offlineOrder != null) {
            OrderConfirmAty2.startOffline(this, group, offlineOrder);
        } else {
            OrderConfirmAty2.start(this, group);
        }

        // This screen is closed once the confirm screen has been started.
        finish();
    }

    /**
     * Adds the fixed ids and every checked id to the cart as a flat JSON array of id strings,
     * unlike the array of objects used for pricing.
     */
    private void addToCart() {
        if (scene == 1) {
            HashMap<String, Object> props = new HashMap<>();
            props.put("大课名称", subject);
            props.put("优惠形式", unionData.getDiscount_type() == 1 ? unionData.getDiscountStr() + "折" : "直减" + unionData.getDiscountStr());

            AnalyticsTracker.instance.trackEvent(activity, "课程详情_联报弹窗_加入购课单_点击", props);
        }

        JSONArray array = new JSONArray();

        for (String id : goodsIds) {
            array.put(id);
        }

        // Ids whose value is false are left out, and so are courses that have no map entry.
        if (checkedMap.size() > 0) {
            for (Map.Entry<String, Boolean> entry : checkedMap.entrySet()) {
                if (entry.getValue()) {
                    array.put(entry.getKey());
                }
            }
        }

        // The loading dialog stays up until either callback below hides it.
        showLoading(true);
        ApiClient.getRetrofit().create(CartApi.class).addCartGoodsIds(array.toString())
                .compose(UnionActivity.this.<ApiResponse>bindLifecycle())
                .compose(RxSchedulers.<ApiResponse>ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        showLoading(false);
                        if (response.getCode() == 1) {
                            App.getInstance().showZhixinToast("加入购课单成功");

                            // 发送全局消息
                            EventBus.getDefault().post(new Event<>(10011));

                            // After EventBus posts event 10011 to in-app listeners, the Flutter
                            // side is asked to reload through its event sink, but only if a sink
                            // has been registered.
                            EventChannel.EventSink eventSink = PageStats.eventSink;
                            if (eventSink != null) {
                                eventSink.success("reload");
                            }
                            // The screen closes only on success; on an error code it stays open
                            // with the server message.
                            finish();
                        } else {
                            App.getInstance().showZhixinToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showLoading(false);
                    }
                });
    }

    /**
     * Builds a dialog whose custom view has a white background. The radii array takes x,y pairs
     * for top-left, top-right, bottom-right and bottom-left, so only the top corners get the 5dp
     * rounding. The close icon dismisses the dialog.
     */
    private void showExplainDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_union_explain, null);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        float[] radii = {DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(5.0F)};
        background.setCornerRadii(new float[]{radii[0], radii[1], radii[0], radii[1], 0, 0, 0 ,0});
        dialogView.setBackground(background);
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .show();
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts the bundle screen in the given scene with no order number, so getUnion receives a
     * null orderNo.
     */
    public static void startWithScene(Context context, String[] goodsIds, int scene, String subject) {
        Intent intent = new Intent(context, UnionActivity.class);
        intent.putExtra("goodsIds", goodsIds);
        intent.putExtra("scene", scene);
        intent.putExtra("subject", subject);
        context.startActivity(intent);
    }

    /**
     * Always uses scene 3, which makes every course fixed and shows the price without a button. No
     * subject is passed, so analytics would get null for it.
     */
    public static void startForOrder(Context context, String[] goodsIds, String orderNo){
        Intent intent = new Intent(context, UnionActivity.class);
        intent.putExtra("goodsIds", goodsIds);
        intent.putExtra("scene", 3);
        intent.putExtra("order_no", orderNo);
        context.startActivity(intent);
    }
}
