/*
 * Runs a two-tab course cart screen. Each tab is a PageCartFragment that owns its item list and
 * its selection maps. The activity re-points its own map fields at the visible fragment's maps,
 * derives the totals, the check-all state and the confirm button from them, and asks the server
 * for the price of the checked goods. ItemAdapter draws the mixed list of goods rows, union
 * headers, invalid header, dividers and shadows from the maps that refreshUi hands it. In checkout
 * mode (editMode 0) the confirm button builds an OrderGroup and opens OrderConfirmAty2, for some
 * tabs after an offline form has been cached; in edit mode it deletes the edit-checked goods and
 * then reloads the page.
 */
package com.melrato.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.cart.CartCountResponse;
import com.melrato.app.bean.cart.Chapters;
import com.melrato.app.bean.cart.GoodsInfo;
import com.melrato.app.bean.cart.ldl.CalCartPriceParams;
import com.melrato.app.bean.cart.ldl.CalCartPriceResponse;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.live.GetUnionResponse;
import com.melrato.app.bean.offline.OfflineOrderResponse;
import com.melrato.app.widget.ZXIndicatorTitleView;
import com.melrato.app.widget.common_adapter_vh.CommonDividerVH;
import com.melrato.app.widget.common_adapter_vh.CommonShadowVH;
import com.melrato.app.widget.dialog.OfflineCourseFormDialog;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;

import app.api.CartApi;
import app.api.CartGroupApi;
import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.order.detail2.OrderGroup;
import app.order.detail2.OrderItem;
import app.module.stats.PageStats;
import app.navigator.OnTitleClickListener;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.network.response.OfflineCacheResponse;
import app.util.DateRangeFormatter;
import app.util.DensityUtils;
import app.util.PriceFormatter;
import app.util.SpanBuilder;
import app.view.span.VerticalLineSpan;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Hosts the tab pager and the bottom bar. refreshUi is the single point that syncs the bar and the
 * visible adapter with the current fragment, and it runs after a page change, a selection change,
 * a mode toggle and a check-all click.
 */
public class ShoppingCartAty extends BaseActivity {

    /**
     * One goods row of the cart. goodsId is the key in every selection map. submitOrder copies
     * unionId, groupIndex and addTime into the OrderItem as the union id, the union sort and the
     * union group sort.
     */
    public static class CartGoodsItem {
        public String goodsId;
        public String unionId;
        public GoodsInfo goodsInfo;
        /**
         * Shown as the count after the materials label, and only when the goods has materials
         * info.
         */
        public int quantity;
        public int groupIndex;
        public long addTime;
        /**
         * In checkout mode a disabled item shows the disabled check icon, whatever its entry in
         * the selected map.
         */
        public boolean disabled;
    }

    /**
     * A marker with no state. An instance in the item list becomes a TYPE_INVALID_HEADER row whose
     * clear view reports clicks to the listener.
     */
    public static class InvalidHeaderItem {
    }

    /**
     * At bind time topMargin is passed as the shadow direction and bottomMargin, in dp, becomes
     * the shadow height. The remaining fields are only set by the five-argument constructor.
     */
    public static class ShadowItem {
        private int bottomMargin;
        private int topMargin;
        public int height;
        public int direction;
        public boolean selected;

        public ShadowItem(int bottomMargin, int topMargin) {
            this.bottomMargin = bottomMargin;
            this.topMargin = topMargin;
        }

        public ShadowItem(int bottomMargin, int topMargin, int height, int direction, boolean selected) {
            this.bottomMargin = bottomMargin;
            this.topMargin = topMargin;
            this.height = height;
            this.direction = direction;
            this.selected = selected;
        }
    }

    /**
     * All three values are in dp and are converted at bind time; paddingStart and paddingEnd
     * become the divider's start and end margins.
     */
    public static class DividerItem {
        private int height;
        private int paddingStart;
        private int paddingEnd;

        public DividerItem(int height, int paddingStart, int paddingEnd) {
            this.height = height;
            this.paddingStart = paddingStart;
            this.paddingEnd = paddingEnd;
        }
    }

    /**
     * Header row for a union group. expanded decides whether the check icon and the status text
     * are shown, and unionData supplies the discount type and the discount string for the header
     * text.
     */
    public static class UnionGroup {
        public String unionId;
        public GetUnionResponse.Data unionData;
        public List<String> goodsIds;
        public boolean expanded;
        public boolean showCheck;
    }

    /**
     * Bundles a cart item with a time, a sort key and its union id.
     */
    public static class GoodsSortEntry {
        public long time;
        public int sort;
        public String unionId;
        public CartGoodsItem item;

        public GoodsSortEntry(long time, int sort, String unionId, CartGoodsItem item) {
            this.time = time;
            this.sort = sort;
            this.unionId = unionId;
            this.item = item;
        }
    }

    /**
     * Both the check icon and the whole row report the same adapter position, so the listener
     * tells them apart by the view it receives.
     */
    public static class UnionHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView checkIcon;
        public ImageView tagIcon;

        public TextView textView;

        public OnTitleClickListener listener;


        public UnionHeaderHolder(@NonNull View itemView) {
            super(itemView);

            checkIcon = itemView.findViewById(R.id.iv_check);
            tagIcon = itemView.findViewById(R.id.iv_icon);
            textView = itemView.findViewById(R.id.text1);
            checkIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);

        }

        /**
         * getAdapterPosition returns RecyclerView.NO_POSITION while the row is being removed or a
         * layout is pending, so the listener has to cope with -1.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Only the clear view is wired to the listener; taps elsewhere on this header do nothing.
     */
    public static class InvalidHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public View clearView;
        public OnTitleClickListener listener;


        public InvalidHeaderHolder(@NonNull View itemView) {
            super(itemView);
            // findViewById returns null if the inflated layout lacks tv_clear, and the next line
            // would then throw, so the header layout must contain that id.
            clearView = itemView.findViewById(R.id.tv_clear);
            clearView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Holds one goods row. Only the row itself gets a click listener, so a selection toggle
     * arrives as a row click at the adapter position.
     */
    public static class GoodsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;

        public TextView teacherView;

        public TextView timeView;

        public TextView priceView;

        public SuperTextView leftNumView;

        public View presentLayout;

        public TextView presentView;

        public ImageView checkIcon;


        public OnTitleClickListener listener;

        public GoodsHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_check);

            titleView = itemView.findViewById(R.id.tv_title);

            timeView = itemView.findViewById(R.id.tv_time);

            teacherView = itemView.findViewById(R.id.tv_teacher);

            presentView = itemView.findViewById(R.id.tv_present);

            presentLayout = itemView.findViewById(R.id.ll_present);

            priceView = itemView.findViewById(R.id.tv_price);

            leftNumView = itemView.findViewById(R.id.tv_left_num);

            // The listener is read when the click happens, so a listener set after construction
            // still receives clicks.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, this.getAdapterPosition());
            }
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }
    }

    public static class BlankHolder extends RecyclerView.ViewHolder {

        public BlankHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setBackgroundColor(0xFFFFFF);

        }
    }

    /**
     * The row type comes from the class of each object in items. The selection maps are stored by
     * reference rather than copied, and refreshUi passes in the fragment's own map instances, so a
     * change in the fragment shows on the next bind.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public OnTitleClickListener listener;
        /**
         * 0 means checkout selection and reads the selected map; any other value means edit
         * selection and reads editSelected.
         */
        public int mode;
        public final int TYPE_GOODS = 1;
        public final int TYPE_INVALID_HEADER = 2;
        public final int TYPE_UNION_HEADER = 3;
        public final int TYPE_SHADOW = 4;
        public final int TYPE_DIVIDER = 5;
        /**
         * Gray applied to every text field of a row whose goods is flagged invalid.
         */
        public final int invalidColor = Color.parseColor("#959696");
        public List<Object> items = new ArrayList<>();
        /**
         * Keyed by goodsId. A missing key is drawn as unchecked, the same as false.
         */
        public HashMap<String, Boolean> selected = new HashMap<>();
        public HashMap<String, Boolean> editSelected = new HashMap<>();
        /**
         * Keyed by unionId and filled by the activity's updateUnionChecked. Union headers unbox
         * these values directly, so every union shown needs an entry.
         */
        public HashMap<String, Boolean> unionChecked = new HashMap<>();

        public void setSelected(HashMap<String, Boolean> selected) {
            this.selected = selected;
        }

        public void setEditSelected(HashMap<String, Boolean> editSelected) {
            this.editSelected = editSelected;
        }

        public void setUnionChecked(HashMap<String, Boolean> unionChecked) {
            this.unionChecked = unionChecked;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The checks run in order and anything that matches none of them falls through to
         * TYPE_SHADOW. Items must therefore hold only these five classes, because binding casts a
         * fall-through object to ShadowItem.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof CartGoodsItem) {
                return TYPE_GOODS;
            }
            if (item instanceof InvalidHeaderItem) {
                return TYPE_INVALID_HEADER;
            }
            if (item instanceof UnionGroup) {
                return TYPE_UNION_HEADER;
            }
            if (item instanceof DividerItem) {
                return TYPE_DIVIDER;
            }
            return TYPE_SHADOW;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // One checked icon is shared by goods rows and union headers.
            int checkedIcon = R.drawable.icon_pitch_on;
            if (viewType == TYPE_GOODS) {
                CartGoodsItem item = (CartGoodsItem) items.get(position);
                GoodsHolder goodsHolder = (GoodsHolder) holder;
                // The title and the teacher string are parsed as HTML, so markup inside them is
                // rendered rather than shown as text.
                goodsHolder.titleView.setText(Html.fromHtml(item.goodsInfo.getTitle()));
                goodsHolder.teacherView.setText(Html.fromHtml("授课老师：" + item.goodsInfo.getTeachers()));
                // begin_at and end_at arrive in seconds; multiplying by 1000L turns them into
                // milliseconds in long arithmetic for the formatter.
                String dateRange = DateRangeFormatter.format(item.goodsInfo.getBegin_at() * 1000L,
                        item.goodsInfo.getEnd_at() * 1000L);
                String timeCycle = item.goodsInfo.getTimeCycle();
                String chapterCount = "共" + item.goodsInfo.getChapters().size() + "节";
                goodsHolder.timeView.setText(
                        buildTimeText(dateRange, timeCycle, chapterCount, goodsHolder.timeView.getContext()));
                // A partial purchase is shown only when the remaining chapter count lies strictly
                // between 0 and the chapter total. With 10 chapters, 4 remaining shows
                // left_sub_price and the remaining-chapter label; 0 or 10 remaining falls to the
                // full price and hides the label. Each branch sets the visibility itself because
                // holders are recycled.
                if (item.goodsInfo.getLeft_sub_count() > 0
                        && item.goodsInfo.getLeft_sub_count() < item.goodsInfo.getChapters().size()) {
                    goodsHolder.priceView.setText(
                            PriceFormatter.currencySymbol + PriceFormatter.format(item.goodsInfo.getLeft_sub_price()));
                    goodsHolder.leftNumView.setText(String.format("剩余%s章节", item.goodsInfo.getLeft_sub_count()));
                    goodsHolder.leftNumView.setVisibility(View.VISIBLE);
                } else {
                    goodsHolder.priceView.setText(
                            PriceFormatter.currencySymbol + PriceFormatter.format(item.goodsInfo.getPrice()));
                    goodsHolder.leftNumView.setVisibility(View.GONE);
                }
                // The materials line shows the item quantity, for example quantity 2 gives the
                // label followed by "x 2".
                if (item.goodsInfo.getMaterials_info().size() > 0) {
                    goodsHolder.presentLayout.setVisibility(View.VISIBLE);
                    goodsHolder.presentView.setText("教材&福利 x " + item.quantity);
                } else {
                    goodsHolder.presentLayout.setVisibility(View.GONE);
                }
                // An invalid row is disabled, loses its check icon and turns gray. The else branch
                // restores the enabled state, the icon and every colour, because a recycled holder
                // may still carry the gray state.
                if (item.goodsInfo.getIs_invalid() == 1) {
                    goodsHolder.itemView.setEnabled(false);
                    goodsHolder.checkIcon.setVisibility(View.GONE);
                    goodsHolder.titleView.setTextColor(invalidColor);
                    goodsHolder.timeView.setTextColor(invalidColor);
                    goodsHolder.teacherView.setTextColor(invalidColor);
                    goodsHolder.priceView.setTextColor(invalidColor);
                    goodsHolder.presentView.setTextColor(invalidColor);
                } else {
                    goodsHolder.itemView.setEnabled(true);
                    goodsHolder.checkIcon.setVisibility(View.VISIBLE);
                    // In checkout mode the disabled flag wins, then a missing entry shows
                    // unchecked, then the Boolean decides. Edit mode skips the disabled check and
                    // reads editSelected the same way, so a disabled item can still be ticked for
                    // deletion.
                    if (mode == 0) {
                        if (item.disabled) {
                            goodsHolder.checkIcon.setImageResource(R.drawable.icon_check_disabled);
                        } else if (selected.get(item.goodsId) == null) {
                            goodsHolder.checkIcon.setImageResource(R.drawable.icon_check_normal);
                        } else {
                            goodsHolder.checkIcon.setImageResource(
                                    !selected.get(item.goodsId) ? R.drawable.icon_check_normal : checkedIcon);
                        }
                    } else if (editSelected.get(item.goodsId) == null) {
                        goodsHolder.checkIcon.setImageResource(R.drawable.icon_check_normal);
                    } else {
                        goodsHolder.checkIcon.setImageResource(
                                !editSelected.get(item.goodsId) ? R.drawable.icon_check_normal : checkedIcon);
                    }
                    // These colours are the normal-row counterparts of the invalid gray set in the
                    // branch above.
                    goodsHolder.titleView.setTextColor(Color.parseColor("#333333"));
                    goodsHolder.timeView.setTextColor(Color.parseColor("#979898"));
                    goodsHolder.teacherView.setTextColor(Color.parseColor("#a1a1a1"));
                    goodsHolder.priceView.setTextColor(Color.parseColor("#FFA000"));
                    goodsHolder.presentView.setTextColor(Color.parseColor("#aaaaaa"));
                }
            } else if (viewType == TYPE_DIVIDER) {
                DividerItem divider = (DividerItem) items.get(position);
                CommonDividerVH dividerHolder = (CommonDividerVH) holder;
                // The divider's height and its start and end margins are stored in dp and
                // converted to pixels here.
                dividerHolder.setHeight(DensityUtils.dpToPx(divider.height));
                dividerHolder.setMargins(DensityUtils.dpToPx(divider.paddingStart),
                        DensityUtils.dpToPx(divider.paddingEnd));
            } else if (viewType == TYPE_SHADOW) {
                ShadowItem shadow = (ShadowItem) items.get(position);
                CommonShadowVH shadowHolder = (CommonShadowVH) holder;
                // The shadow holder takes topMargin as its direction and bottomMargin as its
                // height, in that order.
                shadowHolder.setDirection(shadow.topMargin);
                shadowHolder.setHeight(DensityUtils.dpToPx(shadow.bottomMargin));
            } else if (viewType == TYPE_UNION_HEADER) {
                UnionGroup group = (UnionGroup) items.get(position);
                UnionHeaderHolder unionHolder = (UnionHeaderHolder) holder;
                // Expanded headers show the check icon and a text that depends on the group check
                // state. Collapsed headers hide the icon with INVISIBLE, which keeps its space,
                // and show only the discount.
                boolean expanded = group.expanded;
                int tagIcon = R.drawable.icon_tag_lianbao;
                if (expanded) {
                    unionHolder.checkIcon.setVisibility(View.VISIBLE);
                    // These three lines unbox unionChecked.get directly, so they require an entry
                    // for group.unionId. updateUnionChecked writes one for each key of the grouped
                    // goods before every refresh.
                    unionHolder.checkIcon.setImageResource(
                            !unionChecked.get(group.unionId) ? R.drawable.icon_check_normal : checkedIcon);
                    unionHolder.tagIcon.setImageResource(
                            unionChecked.get(group.unionId) ? R.drawable.icon_tag_lianbao_fill : tagIcon);
                    if (unionChecked.get(group.unionId)) {
                        // A discount_type of 1 renders the discount string followed by "折"; any
                        // other type renders "直减" followed by the string. With type 1 and string
                        // "8" the checked header reads "已满足联报优惠，结算8折".
                        SpannableStringBuilder spannableStringBuilder = SpanBuilder.create("已满足联报优惠，结算",
                                        unionHolder.textView.getContext())
                                .append(group.unionData.getDiscount_type() == 1
                                        ? group.unionData.getDiscountStr() + "折"
                                        : "直减" + group.unionData.getDiscountStr())
                                .color(0xFFFFA000)
                                .build();
                        unionHolder.textView.setText(spannableStringBuilder);
                    } else {
                        // The unchecked header uses the same discount wording, placed between a
                        // lead-in and the trailing "优惠".
                        SpannableStringBuilder spannableStringBuilder = SpanBuilder.create("下列课程满足联报",
                                        unionHolder.textView.getContext())
                                .append(group.unionData.getDiscount_type() == 1
                                        ? group.unionData.getDiscountStr() + "折"
                                        : "直减" + group.unionData.getDiscountStr())
                                .color(0xFFFFA000)
                                .append("优惠")
                                .build();
                        unionHolder.textView.setText(spannableStringBuilder);
                    }
                } else {
                    unionHolder.checkIcon.setVisibility(View.INVISIBLE);
                    unionHolder.tagIcon.setImageResource(R.drawable.icon_tag_lianbao);
                    // The collapsed header starts from an empty string, so only the discount text
                    // and "优惠" appear.
                    SpannableStringBuilder spannableStringBuilder = SpanBuilder.create("",
                                    unionHolder.textView.getContext())
                            .append(group.unionData.getDiscount_type() == 1
                                    ? group.unionData.getDiscountStr() + "折"
                                    : "直减" + group.unionData.getDiscountStr())
                            .color(0xFFFFA000)
                            .append("优惠")
                            .build();
                    unionHolder.textView.setText(spannableStringBuilder);
                }
            }
        }

        /**
         * The listener is copied into each holder as the holder is created, so setListener must be
         * called before the first layout; a later call does not reach holders that already exist.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_GOODS) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_shopping_cart, parent, false);
                GoodsHolder goodsHolder = new GoodsHolder(view);
                holder = goodsHolder;
                goodsHolder.setListener(listener);
            } else if (viewType == TYPE_INVALID_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_shopping_cart_invalid_header, parent, false);
                InvalidHeaderHolder invalidHolder = new InvalidHeaderHolder(view);
                holder = invalidHolder;
                invalidHolder.setListener(listener);
            } else if (viewType == TYPE_UNION_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_shopping_cart_union_header, parent, false);
                UnionHeaderHolder unionHolder = new UnionHeaderHolder(view);
                holder = unionHolder;
                unionHolder.listener = listener;
            } else {
                // Dividers and shadows use the shared holder factories. Any other unknown type
                // yields null.
                holder = viewType == TYPE_DIVIDER ? CommonDividerVH.create(parent)
                        : viewType == TYPE_SHADOW ? CommonShadowVH.create(parent) : null;
            }
            return holder;
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        /**
         * A non-null list is kept by reference, so the caller's later edits to it show on the next
         * notify. Null clears the current list in place instead of replacing it.
         */
        public void setItems(List<Object> items) {
            if (items != null) {
                this.items = items;
            } else {
                this.items.clear();
            }
        }

        // 日期、上课周期、节数之间用竖线图标分隔
        private SpannableString buildTimeText(String dateRange, String timeCycle, String chapterCount, Context context) {
            int dateLength = dateRange.length();
            int cycleLength = timeCycle.length();
            chapterCount.length();
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_small_vertical_line);
            // A Drawable draws nothing until its bounds are set, so the line is sized to its
            // minimum width and height before it goes into the spans.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (cycleLength == 0) {
                SpannableString string = new SpannableString(dateRange + "   " + chapterCount);
                string.setSpan(new VerticalLineSpan(drawable, 1), dateLength + 1, dateLength + 2, 33);
                return string;
            }
            SpannableString string = new SpannableString(dateRange + "   " + timeCycle + "   " + chapterCount);
            string.setSpan(new VerticalLineSpan(drawable, 1), dateLength + 1, dateLength + 2, 33);
            int cycleEnd = dateLength + 3 + cycleLength;
            string.setSpan(new VerticalLineSpan(drawable, 1), cycleEnd + 1, cycleEnd + 2, 33);
            return string;
        }
    }

    /**
     * The number of tabs comes from this array: the fragments array and the navigator count use
     * its length, and TabPagerAdapter.getCount returns 2, which must stay equal to it.
     */
    private final String[] tabTitles = new String[]{"直播课", "面授课"};
    private Button confirmButton;
    private TextView priceView;
    private ViewPager viewPager;
    private View emptyView;
    private TextView editView;
    private TextView titleView;
    /**
     * 0 is checkout selection and 1 is edit (delete) selection. The adapter mode and the fragment
     * mode are set from this field.
     */
    private int editMode = 0;

    private TextView checkAllView;
    /**
     * These three maps are re-pointed at the current fragment's maps by refreshUi, selectAll and
     * deleteSelectedCourses, so writing to them changes that fragment's state.
     */
    private HashMap<String, Boolean> selectedMap = new HashMap<>();
    private HashMap<String, Boolean> editSelectedMap = new HashMap<>();
    private HashMap<String, Boolean> unionCheckedMap = new HashMap<>();

    private TabPagerAdapter pagerAdapter;
    private List<GetUnionResponse.Data> unionList;

    /**
     * Union id to the goods in that union, taken from the current fragment's unionGroups;
     * updateUnionChecked reads it.
     */
    private Map<String, List<CartGoodsItem>> groupedGoods = new HashMap<>();
    private MagicIndicator magicIndicator;

    private ZXProgressFragDialog progressDialog;
    /**
     * 直播课 面授课
     */
    private PageCartFragment[] fragments;
    /**
     * Built on the first confirm on a tab whose fragment has isLive set, and then kept for later
     * confirms, so it holds the order params given at creation.
     */
    private OfflineCourseFormDialog offlineForm;

    /**
     * The last values returned by calculatePrice. submitOrder sends them in the OrderGroup, and a
     * failed price call leaves the earlier values in place.
     */
    private int cartPrice, originalPrice;

    /**
     * Set when the offline form is submitted and handed to OrderConfirmAty2.startOffline by
     * submitOrder.
     */
    private OfflineOrderResponse.DataBean pendingOfflineOrder;

    public static void start(Context context) {
        Intent intent = new Intent(context, ShoppingCartAty.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_cart);

        initViews();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the visible page, clears its checkout (or edit) selection through selectAll, and
     * refreshes the title count. The selection is cleared on the list held before the reload
     * completes.
     */
    @Override
    public void onResume() {
        super.onResume();


        int pos = viewPager.getCurrentItem();
        if (fragments[pos] != null) {
            fragments[pos].onLazyLoad();
        }

        selectAll(false);
        loadCartCount();
    }

    // region http request

    private void loadCartCount(){
        // A response code of 1 writes the count into the title, for example "购课单(3)". Any other
        // code or an error leaves the title unchanged.
        ApiClient.getRetrofit().create(CartApi.class).getCartCount().compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<CartCountResponse>() {
            @Override
            public void onNext(CartCountResponse cartCountResponse) {
                super.onNext(cartCountResponse);
                if (cartCountResponse.getCode() == 1) {
                    titleView.setText(String.format("购课单(%s)", cartCountResponse.cart_count));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }



    /**
     * 提交订单 并传递相关数据
     */
    private void submitOrder() {
        int pos = viewPager.getCurrentItem();
        if (fragments[pos] == null) {
            return;
        }
        List<Object> data = fragments[pos].getItems();

        OrderGroup orderGroup = new OrderGroup();
        orderGroup.setPrice(cartPrice);
        orderGroup.setFrom(2);
        orderGroup.setTotalPrice(originalPrice);

        List<OrderItem> items = new ArrayList<>();

        boolean isOverTime = false;

        // The cost grows with checked ids times list size. A goods id that appears in two rows
        // would add two OrderItems.
        for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
            if (entry.getValue()) {
                for (Object obj : data) {
                    if (obj instanceof CartGoodsItem) {
                        CartGoodsItem item = (CartGoodsItem) obj;
                        if (entry.getKey().equals(item.goodsId)) {
                            OrderItem orderItem = new OrderItem();
                            orderItem.setTitle(item.goodsInfo.getTitle());
                            orderItem.setClassId(item.goodsInfo.getClass_id());
                            orderItem.setGoodsId(item.goodsId);
                            orderItem.setGoodsType(item.goodsInfo.getGoods_type());
                            orderItem.setUnionId(item.unionId);
                            orderItem.setUnionSort(item.groupIndex);
                            orderItem.setUnionGroupSort(item.addTime);
                            orderItem.setInCartAt(item.goodsInfo.getIn_cart_at());
                            // The remaining count is kept only when it is below the chapter total.
                            // With 10 chapters, 4 gives 4 and 10 gives 0.
                            orderItem.setLeftSubCount(
                                    item.goodsInfo.getLeft_sub_count() < item.goodsInfo.getChapters().size() ?
                                            item.goodsInfo.getLeft_sub_count() :
                                            0);
                            orderItem.setOriginalPrice(item.goodsInfo.getPrice());
                            // The real price is left_sub_price whenever that price is positive;
                            // unlike the row display, this does not check the remaining chapter
                            // count.
                            orderItem.setRealPrice(
                                    item.goodsInfo.getLeft_sub_price() > 0 ? item.goodsInfo.getLeft_sub_price()
                                            : item.goodsInfo.getPrice());
                            orderItem.setClassStartTime(item.goodsInfo.getBegin_at());
                            orderItem.setClassEndTime(item.goodsInfo.getEnd_at());
                            orderItem.setCanRefund(item.goodsInfo.getCan_refund());
                            orderItem.setNeedAddress(item.goodsInfo.getNeed_address());
                            orderItem.setTimeCycle(item.goodsInfo.getTimeCycle());
                            orderItem.setTeachers(item.goodsInfo.getTeachers());
                            orderItem.setTotalSubCount(item.goodsInfo.getChapters().size());
                            orderItem.setMaterialInfoList(item.goodsInfo.getMaterials_info());
                            // The union id is parsed as an integer; a positive id sets activity
                            // type 2, and zero or below sets 0. A non-numeric id throws
                            // NumberFormatException.
                            if (item.goodsInfo.getUnion_id()!=null&&!TextUtils.isEmpty(item.goodsInfo.getUnion_id())){
                                orderItem.setActivityType(Integer.valueOf(item.goodsInfo.getUnion_id())>0?2:0);
                            }
                            // Current time in seconds, matching the chapters' begin_at. One
                            // started chapter in any chosen goods is enough to set the flag.
                            long now = System.currentTimeMillis() / 1000;
                            for (Chapters chapters : item.goodsInfo.getChapters()) {
                                if (now >= chapters.getBegin_at()) {
                                    isOverTime = true;
                                    break;
                                }
                            }
                            items.add(orderItem);
                        }
                    }
                }
            }
        }

        // Nothing selected matched a row on this page, so the method returns without feedback.
        if (items.size() == 0) {
            return;
        }
        orderGroup.setStartedOrFinishedSubClass(isOverTime);
        orderGroup.setItems(items);
        orderGroup.setUnionInfos(unionList);
        // A fragment with isLive set takes the offline confirm path with the cached offline order;
        // the other takes the plain confirm path.
        if (fragments[pos].isLive) {
            orderGroup.setCourseType("面授");
            OrderConfirmAty2.startOffline(this, orderGroup, pendingOfflineOrder);
        } else {
            orderGroup.setCourseType("直播");
            OrderConfirmAty2.start(this, orderGroup);
        }
    }

    /**
     * Shows the progress dialog and posts the checked goods to CartGroupApi on the base URL from
     * ServerConfig.getAlphaLapiUrl. Both onNext and onError hide the dialog again.
     */
    private void calculatePrice(CalCartPriceParams params) {
        showProgress(true);
        ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl())
                .create(CartGroupApi.class)
                .calCartPrice(params)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CalCartPriceResponse>() {
                    @Override
                    public void onNext(CalCartPriceResponse calCartPriceResponse) {
                        super.onNext(calCartPriceResponse);
                        showProgress(false);
                        // data is read before the code check and dereferenced only in the code-1
                        // branch.
                        CalCartPriceResponse.DataBean data = calCartPriceResponse.getData();
                        if (calCartPriceResponse.getCode() == 1) {
                            cartPrice = data.cart_price;
                            originalPrice = data.original_price;
                            // With an original price of 10000 and a cart price of 8000, cutPrice
                            // is 2000 and a second "已减" line is appended; a zero or negative
                            // difference appends an empty string.
                            int cutPrice = originalPrice - cartPrice;
                            SpannableStringBuilder spannableStringBuilder = SpanBuilder.create("合计:", context)
                                    .append(PriceFormatter.currencySymbol + PriceFormatter.format(cartPrice))
                                    .relativeSize(1.2F)
                                    .color(0xFFFFA000)
                                    .append(cutPrice > 0 ? "\n已减：" + PriceFormatter.currencySymbol + PriceFormatter.format(cutPrice) : "")
                                    .relativeSize(0.86F)
                                    .build();
                            priceView.setText(spannableStringBuilder);
                            // Copies each union's real_price from the response into the matching
                            // entries of unionList by union id. unionList is the fragment's union
                            // list, later passed to the OrderGroup.
                            if (data.union_map != null && unionList != null) {
                                for (Map.Entry<String, CalCartPriceResponse.UnionMapItem> entry : data.union_map.entrySet()) {
                                    for (GetUnionResponse.Data d : unionList) {
                                        if (entry.getKey().equals(d.getUnion_id())) {
                                            d.setReal_price(entry.getValue().real_price);
                                        }
                                    }
                                }
                            }

                        } else {
                            // A code of -1 also reloads the visible page. Any code other than 1
                            // shows the response message as a toast.
                            if (calCartPriceResponse.getCode() == -1) {
                                int pos = viewPager.getCurrentItem();
                                if (fragments[pos] != null) {
                                    fragments[pos].onLazyLoad();
                                }
                            }
                            App.getInstance().showZhixinToast(calCartPriceResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showProgress(false);
                    }
                });
    }
    // endregion

    private OfflineCourseFormDialog.OnSubmitListener offlineFormListener = new OfflineCourseFormDialog.OnSubmitListener() {

        @Override
        public void onSubmit(OfflineOrderResponse.DataBean data, boolean withMaterial, int addressId) {
            pendingOfflineOrder = data;
            ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl())
                    .create(OrderApi.class)
                    .cacheOfflineOrder(pendingOfflineOrder)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<OfflineCacheResponse>() {
                        @Override
                        public void onNext(OfflineCacheResponse ordersResponse) {
                            super.onNext(ordersResponse);
                            submitOrder();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    };
    /**
     * Invalid-item selection deletes what is edit-checked on the current page. A selection change
     * refreshes unionList from the current fragment and redraws, and both are ignored when that
     * fragment's slot is still null.
     */
    PageCartFragment.CartChangeListener fragmentListener = new PageCartFragment.CartChangeListener() {
        @Override
        public void onInvalidItemsSelected() {
            deleteSelectedCourses();
        }

        @Override
        public void onSelectionChanged() {
            int index = viewPager.getCurrentItem();
            if (fragments[index] != null) {
                unionList = fragments[index].unions;
                refreshUi();
            }
        }
    };

    // region init ui

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.tv_title);
        editView = findViewById(R.id.tv_edit);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches flip the mode, set it on the visible fragment only, clear the edit
                // map and redraw. The adapter mode comes from editMode in refreshUi, so the other
                // tab's adapter is updated when it becomes visible.
                int index = viewPager.getCurrentItem();
                if (editMode == 0) {
                    editMode = 1;
                    if (fragments[index] != null) {
                        fragments[index].mode = editMode;
                    }
                    editSelectedMap.clear();
                    refreshUi();
                } else {
                    editMode = 0;
                    if (fragments[index] != null) {
                        fragments[index].mode = editMode;
                    }
                    editSelectedMap.clear();
                    refreshUi();
                }
                // This clears every fragment's edit map after the redraw; the current one was
                // already cleared through editSelectedMap, which points at it.
                for (PageCartFragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.editChecked.clear();
                    }
                }
            }
        });

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout mode first takes the visible fragment's checked map, so the order uses
                // that page's selection.
                if (editMode == 0) {
                    boolean isLive = false;
                    int index = viewPager.getCurrentItem();
                    if (fragments[index] != null) {
                        isLive = fragments[index].isLive;
                        selectedMap = fragments[index].checkedGoods;
                    }
                    // For a fragment with isLive set, the offline form needs a goods id: the first
                    // key mapped to TRUE is used, and an empty map returns with no dialog.
                    if (isLive) {
                        if (offlineForm == null) {
                            String orderId = "";
                            if (!selectedMap.keySet().isEmpty()) {
                                for (Map.Entry<String, Boolean> item : selectedMap.entrySet()) {
                                    if (item.getKey() == null || !Boolean.TRUE.equals(item.getValue())) {
                                        continue;
                                    }
                                    orderId = item.getKey();
                                    break;
                                }
                            } else {
                                return;
                            }

                            if (!TextUtils.isEmpty(orderId)) {
                                offlineForm = new OfflineCourseFormDialog();
                                offlineForm.setOrderParams(orderId, false, 0, 0);
                                offlineForm.setListener(offlineFormListener);
                            }
                        }
                        offlineForm.show(getSupportFragmentManager());
                    } else {
                        submitOrder();
                    }
                } else {
                    // Edit mode asks for confirmation before deleteSelectedCourses runs.
                    new MaterialDialog.Builder(ShoppingCartAty.this)
                            .title("提示")
                            .content("确定要删除课程吗？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteSelectedCourses();
                                }
                            })
                            .show();
                }
            }
        });

        priceView = findViewById(R.id.tv_price);
        checkAllView = findViewById(R.id.checkbox);
        // The tag mirrors the check-all state: refreshUi writes 1 when everything eligible is
        // checked and 0 otherwise, and a click selects all on 0 and clears all on 1.
        checkAllView.setTag(0);
        checkAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires an Integer tag; the 0 set just above provides it before any
                // click.
                int tag = (int) v.getTag();
                if (tag == 0) {
                    selectAll(true);
                } else if (tag == 1) {
                    selectAll(false);
                }
                refreshUi();
            }
        });
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.launchMain(ShoppingCartAty.this);
            }
        });

        viewPager = findViewById(R.id.viewpager);
        // With only two pages a limit of 4 keeps both fragments alive, so once created neither
        // slot is torn down on a swipe.
        viewPager.setOffscreenPageLimit(4);

        // Slots are filled by TabPagerAdapter as pages are instantiated, so they may be null until
        // then.
        fragments = new PageCartFragment[tabTitles.length];
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The bar and the adapter are rebuilt from the newly visible fragment's state.
                refreshUi();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        magicIndicator = findViewById(R.id.magic_indicator);
        // tabs
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode off lets the tabs size to their text and scroll; the pivot keeps the
        // selected tab near the left quarter.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(false);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ZXIndicatorTitleView simplePagerTitleView = new ZXIndicatorTitleView(context);
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                simplePagerTitleView.setPadding(DensityUtils.dpToPx(16), 0, DensityUtils.dpToPx(16), 0);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is the tab position, so a tap moves the pager directly to it.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(DensityUtils.dpToPx(16));
                linePagerIndicator.setRoundRadius(DensityUtils.dpToPx(2));
                linePagerIndicator.setYOffset(DensityUtils.dpToPx(0));
                linePagerIndicator.setColors(Color.parseColor("#00C7BF"));
                linePagerIndicator.setLineHeight(DensityUtils.dpToPx(3));
                return linePagerIndicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator in step with pager swipes and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        loadCartCount();
    }

    // endregion

    // region util func

    private void refreshUi() {
        List<Object> data = new ArrayList<>();
        int pos = viewPager.getCurrentItem();
        int checkAllCount = 0;
        int validCount = 0;
        if (fragments[pos] != null) {
            data = fragments[pos].getItems();
            editSelectedMap = fragments[pos].editChecked;
            selectedMap = fragments[pos].checkedGoods;
            unionCheckedMap = fragments[pos].unionChecked;
            groupedGoods = fragments[pos].unionGroups;
            checkAllCount = fragments[pos].canBuyCount;
            validCount = fragments[pos].validCount;
        }

        // Checkout mode counts the true entries and builds one price item per checked goods, with
        // goods_type 2 on tab 0 and 5 on the other tab.
        if (editMode == 0) {
            editView.setText("编辑");
            priceView.setVisibility(View.VISIBLE);
            int selectedCount = 0;
            List<CalCartPriceParams.Item> calCartPriceParams = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
                if (entry.getValue()) {
                    selectedCount++;
                    CalCartPriceParams.Item item = new CalCartPriceParams.Item();
                    item.goods_id = entry.getKey();
                    // 单课 直播2
                    item.goods_type = pos == 0 ? 2 : 5;
                    calCartPriceParams.add(item);
                }
            }

            // 勾选上
            if (selectedCount > 0 && selectedCount == checkAllCount) {
                // Check-all is shown only when at least one item is checked and the count equals
                // the fragment's canBuyCount; with 3 buyable and 3 checked the tag becomes 1, and
                // with none checked it stays 0.
                checkAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pitch_on, 0, 0, 0);
                checkAllView.setTag(1);
            } else {
                checkAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_normal, 0, 0, 0);
                checkAllView.setTag(0);
            }
            confirmButton.setEnabled(selectedCount > 0);
            confirmButton.setText(String.format("去结算(%s)", selectedCount));
            // Any selection triggers a new price request on each refresh; an empty selection sets
            // a zero total locally without a request.
            if (selectedCount > 0) {
                // request price
                CalCartPriceParams params = new CalCartPriceParams();
                params.goods_items = calCartPriceParams;
                calculatePrice(params);
            } else {
                SpannableStringBuilder spannableStringBuilder = SpanBuilder.create("合计:", ShoppingCartAty.this)
                        .append(PriceFormatter.currencySymbol + "0")
                        .relativeSize(1.2F)
                        .color(0xFFFFA000)
                        .build();
                priceView.setText(spannableStringBuilder);
            }
        } else {
            // Edit mode hides the price but keeps its space and shows the number of goods checked
            // for deletion.
            editView.setText("完成");
            priceView.setVisibility(View.INVISIBLE);
            int selectedCount = 0;
            for (Map.Entry<String, Boolean> entry : editSelectedMap.entrySet()) {
                if (entry.getValue()) {
                    selectedCount++;
                }
            }
            // Edit mode compares against validCount, the count of goods that can be ticked for
            // deletion.
            if (selectedCount > 0 && selectedCount == validCount) {
                checkAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pitch_on, 0, 0, 0);
                checkAllView.setTag(1);
            } else {
                checkAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_normal, 0, 0, 0);
                checkAllView.setTag(0);
            }
            confirmButton.setEnabled(selectedCount > 0);
            confirmButton.setText(String.format("删除(%s)", selectedCount));
        }

        if (fragments[pos] != null) {
            // The empty view changes only once the fragment reports its data loaded, so before the
            // first load it keeps its previous visibility.
            if (fragments[pos].dataLoaded) {
                emptyView.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }
        // The edit toggle is hidden when the page has no rows.
        editView.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);

        // refresh check img
        updateUnionChecked();
        // updateUnionChecked must run before the maps are handed over, because union headers unbox
        // unionChecked entries during the full rebind that follows.
        if (fragments[pos] != null) {
            fragments[pos].adapter.setSelected(selectedMap);
            fragments[pos].adapter.setEditSelected(editSelectedMap);
            fragments[pos].adapter.setItems(data);
            fragments[pos].adapter.setMode(editMode);
            fragments[pos].adapter.setUnionChecked(unionCheckedMap);
            fragments[pos].adapter.notifyDataSetChanged();

        }
    }

    // 遍历  groupMap   找到每组的GoodsItem   依次检查在selectMap中状态
    private void updateUnionChecked() {
        for (Map.Entry<String, List<CartGoodsItem>> entry : groupedGoods.entrySet()) {
            String groupId = entry.getKey();
            List<CartGoodsItem> goodsList = entry.getValue();
            int selectedCount = 0;
            int totalCount = goodsList.size();
            for (CartGoodsItem item : goodsList) {
                String goodsId = item.goodsId;
                if (editMode == 0) {
                    if (selectedMap.get(goodsId) != null && selectedMap.get(goodsId)) {
                        selectedCount++;
                    }
                } else {
                    if (editSelectedMap.get(goodsId) != null && editSelectedMap.get(goodsId)) {
                        selectedCount++;
                    }
                }
            }

            if (selectedCount > 0 && selectedCount == totalCount) {
                // 全选
                unionCheckedMap.put(groupId, true);
            } else {
                unionCheckedMap.put(groupId, false);
            }

        }
    }

    /**
     * Works only on the visible page. The map is cleared first, so ids of goods no longer listed
     * disappear. Checkout mode writes entries only for goods that can be bought and are not
     * invalid; edit mode writes entries for every goods that is not invalid.
     */
    private void selectAll(boolean selected) {
        int pos = viewPager.getCurrentItem();
        if (fragments[pos] == null) {
            return;
        }
        if (fragments[pos] != null) {
            editSelectedMap = fragments[pos].editChecked;
            selectedMap = fragments[pos].checkedGoods;
        }

        List<Object> list = fragments[pos].getItems();
        if (editMode == 0) {
            selectedMap.clear();
            for (Object obj : list) {
                if (obj instanceof ShoppingCartAty.CartGoodsItem) {
                    ShoppingCartAty.CartGoodsItem item = (ShoppingCartAty.CartGoodsItem) obj;
                    if (item.goodsInfo.canBuy() && item.goodsInfo.getIs_invalid() != 1) {
                        selectedMap.put(item.goodsId, selected);
                    }
                }
            }
            // The same map instance is written back, so the fragment and the activity keep sharing
            // it.
            fragments[pos].checkedGoods = selectedMap;
        } else {
            editSelectedMap.clear();
            for (Object obj : list) {
                if (obj instanceof ShoppingCartAty.CartGoodsItem) {
                    ShoppingCartAty.CartGoodsItem item = (ShoppingCartAty.CartGoodsItem) obj;
                    if (item.goodsInfo.getIs_invalid() != 1) {
                        editSelectedMap.put(item.goodsId, selected);
                    }
                }
            }
            fragments[pos].editChecked = editSelectedMap;
        }
    }

    // endregion
    private void showProgress(boolean show) {
        if (show == true || progressDialog != null) {
            if (progressDialog == null) {
                progressDialog = new ZXProgressFragDialog();
            }
            if (show == true) {
                progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Collects the ids checked in the visible fragment's edit map into a JSON array string, for
     * example ["a","b"], and sends it to the cart delete call. No checked ids means no request.
     */
    public void deleteSelectedCourses() {
        int pos = viewPager.getCurrentItem();
        if (fragments[pos] == null) {
            return;
        }
        editSelectedMap = fragments[pos].editChecked;
        // 删除选中的课程
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, Boolean> entry : editSelectedMap.entrySet()) {
            if (entry.getValue()) {
                jsonArray.put(entry.getKey());
            }
        }
        if (jsonArray.length() == 0) {
            return;
        }

        String deleteIds = jsonArray.toString();
        showProgress(true);
        ApiClient.getRetrofit().create(CartApi.class).deleteCart(deleteIds).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
                super.onNext(apiResponse);
                showProgress(false);
                // resetEditSelection has to run before editMode goes back to 0, because it acts
                // only while the mode is 1. The page is then reloaded, the count refreshed, an
                // EventBus event posted and the Flutter sink, if set, sent "reload".
                if (apiResponse.getCode() == 1) {
                    App.getInstance().showZhixinToast("删除成功");
                    resetEditSelection();
                    editMode = 0;
                    int pos = viewPager.getCurrentItem();
                    if (fragments[pos] != null) {
                        fragments[pos].mode = editMode;
                        fragments[pos].onLazyLoad();
                    }
                    loadCartCount();
                    EventBus.getDefault().post(new Event<>(10011));
                    EventChannel.EventSink eventSink = PageStats.eventSink;
                    if (eventSink != null) {
                        eventSink.success("reload");
                    }
                } else {
                    App.getInstance().showZhixinToast(apiResponse.getMsg());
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
     * Removes each deleted id from the checkout selection, so a deleted goods is not counted or
     * ordered, and then clears the edit map. When called in checkout mode it does nothing.
     */
    private void resetEditSelection() {
        // 已删除的课程从结算选中中移除
        if (editMode == 1) {
            for (Map.Entry<String, Boolean> entry : editSelectedMap.entrySet()) {
                if (entry.getValue()) {
                    selectedMap.remove(entry.getKey());
                }
            }
            editSelectedMap.clear();
        }
    }

    /**
     * Inner class so that it can fill the activity's fragments array and attach fragmentListener.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Runs for new and restored fragments alike, so it is the place where each slot gets its
         * fragment. A listener is attached only when the fragment has none.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PageCartFragment fragment = (PageCartFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            if (fragment.listener == null) {
                fragment.listener = fragmentListener;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // The slot is filled here when the pager asks for a new fragment. Fragments restored
            // by the FragmentManager do not pass through here; instantiateItem fills their slot
            // and attaches the listener. A slot stays null until its page is instantiated, so
            // every fragments[pos] read in this class checks for null.
            fragments[position] = PageCartFragment.newInstance(position == 0 ? 2 : 5);
            if (fragments[position].listener == null) {
                fragments[position].listener = fragmentListener;
            }
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at 2; it must match tabTitles, which sizes the fragments array and the tab
            // strip.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same array as the tab strip, so the two agree.
            return tabTitles[position];
        }
    }
}
