/*
 * Turns server orders into one flat RecyclerView list and binds each entry to its own view holder.
 * buildItems expands an order into a top shadow, a header, one or more course rows, a footer and a
 * bottom shadow. addOrders appends these blocks, updateOrder overwrites one block in place, and
 * clear empties the list; none of the three notifies the adapter. getItemViewType,
 * onBindViewHolder and the shared itemClickListener all read the same items list, so a position
 * always maps back to the object that was bound there. Each holder passes clicks with its adapter
 * position to that one listener, which opens detail, payment or group-share screens or passes the
 * cart action to the fragment's bridge.
 */
package com.melrato.app.activity.payment.order.order_list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.live.signup.ClassGroupShareAty;
import com.melrato.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.widget.common_adapter_vh.CommonShadowVH;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigator.OnTitleClickListener;
import app.util.DensityUtils;
import app.util.HighlightSpan;
import app.util.PriceFormatter;
import app.util.SpanBuilder;
import app.util.ThemeColorUtil;
import payment.popup.PaymentFlags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes, one per item class; getItemViewType returns them and onCreateViewHolder and
     * onBindViewHolder branch on them.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_CONTENT = 2;
    public static final int TYPE_FOOTER = 3;
    public static final int TYPE_SHADOW = 4;

    /**
     * Its bridge receives the add-to-cart action of footers whose actionType is 3.
     */
    public OrderListAty2.PageFragment fragment;
    /**
     * ARGB colors. colorGray has alpha 0x66, so it is translucent. Green is the default tag and
     * action-button color, and colorGroupShare fills the share button.
     */
    public final int colorGroupShare = 0xFFF25555;
    public final int colorGreen = 0xFF00C7BF;
    public final int colorGray = 0x66333333;
    public final int colorOrange = 0xFFFFA50D;
    /**
     * Holds only HeaderItem, CourseItem, FooterItem and ShadowItem objects, in per-order blocks;
     * any other object makes getItemViewType throw.
     */
    public List<Object> items = new ArrayList<>();

    public OrderListAdapter(OrderListAty2.PageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Out-of-range positions and non-footer items are ignored. Once a footer is hidden, an
     * actionType 3 footer hides its button on bind and its clicks are dropped in
     * itemClickListener.
     */
    public void markFooterHidden(int position) {
        if (position < 0 || position >= items.size()) return;
        Object item = items.get(position);
        if (item instanceof FooterItem) {
            ((FooterItem) item).hidden = true;
            // Rebinding is what applies the new hidden flag to the visible button.
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the item's class; the four classes are unrelated, so the order
        // of the checks does not matter.
        Object item = items.get(position);
        if (item instanceof HeaderItem) {
            return TYPE_HEADER;
        } else if (item instanceof CourseItem) {
            return TYPE_CONTENT;
        } else if (item instanceof ShadowItem) {
            return TYPE_SHADOW;
        } else if (item instanceof FooterItem) {
            return TYPE_FOOTER;
        } else {
            throw new RuntimeException("OrderListAdapter getItemViewType() : unknown itemview type!");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            HeaderItem item = (HeaderItem) items.get(position);
            // Starts from a green default tag and picks another by the prefix of typeText. For
            // example, buildItems sets "线下班" for offline classes, which matches "线下" and gives an
            // orange "面授课" tag. "冬夏" changes only the text and keeps green. "食宿费" matches no
            // prefix and shows the green default.
            String text = "其他";
            int bgColor = colorGreen;
            int textColor = colorGreen;
            if (item.typeText != null) {
                if (item.typeText.startsWith("直播")) {
                    bgColor = colorGreen;
                    textColor = colorGreen;
                    text = "直播课";
                } else if (item.typeText.startsWith("线下")) {
                    bgColor = colorOrange;
                    textColor = colorOrange;
                    text = "面授课";
                } else if (item.typeText.startsWith("冬夏")) {
                    text = "冬夏令营";
                }
            }
            HighlightSpan highlightSpan = new HighlightSpan(vh.titleView.getContext(), bgColor, textColor, text, true);
            highlightSpan.setMargin(0);
            // The span covers index 0 only, so HighlightSpan draws the tag in place of the first
            // space.
            SpannableString spannableString = new SpannableString("  ");
            spannableString.setSpan(highlightSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.titleView.setText(spannableString);
            vh.stateView.setText(item.stateText);
            // setPaintFlags replaces the whole flag set with fake bold; it does not add to the
            // existing flags.
            vh.stateView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            vh.stateView.setTextColor(item.stateColor);
        } else if (type == TYPE_CONTENT) {
            ContentViewHolder vh = (ContentViewHolder) holder;
            CourseItem item = (CourseItem) items.get(position);
            // Group purchases get a "团 " prefix, and a span over index 0 replaces that character
            // with a badge in the theme's danger color. Only this branch passes the subject
            // through Html.fromHtml; other subjects are shown as raw text.
            if (item.isGroup) {
                SpannableString title = new SpannableString("团 " + Html.fromHtml(item.subject));
                int bgColor = ThemeColorUtil.getBrandDanger(vh.titleView.getContext());
                HighlightSpan spanGroupType = new HighlightSpan(vh.titleView.getContext(), bgColor, Color.WHITE, "团", false, true);
                title.setSpan(spanGroupType, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.titleView.setText(title);
            } else {
                vh.titleView.setText(item.subject);
            }
            // Builds the currency prefix followed by the formatted price.
            SpannableStringBuilder priceText = SpanBuilder.create(PriceFormatter.PRICE_PREFIX, vh.priceView.getContext())
                    .setProportion(1.f)
                    .append(PriceFormatter.format(item.price))
                    .build();
            vh.priceView.setText(priceText);
            // buildItems sets chapterCount only for multi-orders whose subclasses_count exceeds
            // the number of the sub-order's items. Otherwise it stays 0 and the tag is hidden.
            if (item.chapterCount > 0) {
                vh.tagView.setText("剩余" + item.chapterCount + "章节");
                vh.tagView.setVisibility(View.VISIBLE);
            } else {
                vh.tagView.setVisibility(View.GONE);
            }
        } else if (type == TYPE_FOOTER) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            FooterItem item = (FooterItem) items.get(position);
            SpannableStringBuilder priceText = SpanBuilder.create(" ", vh.priceView.getContext())
                    .append(PriceFormatter.PRICE_PREFIX)
                    .setProportion(0.6f)
                    .append(PriceFormatter.format(item.price))
                    .build();
            vh.priceView.setText(priceText);
            // For any non-zero action, white text, a green fill and clickability are set first.
            // Holders are recycled, and a prior bind may have left a gray, unclickable button
            // behind.
            if (item.actionType == 0) {
                vh.actionView.setVisibility(View.GONE);
            } else {
                vh.actionView.setVisibility(View.VISIBLE);
                vh.actionView.setClickable(true);
                vh.actionView.setTextColor(Color.WHITE);
                vh.actionView.setSolid(colorGreen);
                if (item.actionType == 1) {
                    // an unpaid order can be paid within 30 minutes of being placed
                    long timeLeft = System.currentTimeMillis() / 1000 - item.orderTime;
                    // At 1800 s or more elapsed, the button turns gray and stops taking clicks.
                    // The countdown changes only when the footer is rebound, for example through
                    // notifyUnpaidFooters.
                    if (timeLeft < 30 * 60) {
                        timeLeft = 30 * 60 - timeLeft;
                        int min = (int) (timeLeft / 60);
                        int sec = (int) (timeLeft % 60);
                        vh.actionView.setText(String.format("去支付(%1$02d:%2$02d)", min, sec));
                    } else {
                        vh.actionView.setSolid(colorGray);
                        vh.actionView.setText("去支付(已超时)");
                        vh.actionView.setClickable(false);
                    }
                } else if (item.actionType == 2) {
                    // Uses a red fill in place of the green set above.
                    vh.actionView.setTextColor(Color.WHITE);
                    vh.actionView.setSolid(colorGroupShare);
                    vh.actionView.setText("分享完成拼团");
                } else if (item.actionType == 3) {
                    vh.actionView.setText("加入购课单");
                    // This overrides the VISIBLE set above. The button shows only when the footer
                    // is not hidden and PaymentFlags.cartEnabled is true.
                    vh.actionView.setVisibility(item.hidden ? View.GONE : (PaymentFlags.cartEnabled ? View.VISIBLE : View.GONE));
                }
            }
        } else if (type == TYPE_SHADOW) {
            // The shadow holder takes its direction from viewType (buildItems puts 1 on the top
            // shadow and 0 on the bottom one) and its height from spanCount in dp, for example
            // dp2px(5).
            ShadowItem item = (ShadowItem) items.get(position);
            CommonShadowVH vh = (CommonShadowVH) holder;
            vh.setDirection(item.viewType);
            vh.setHeight(DensityUtils.dp2px(item.spanCount));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Header, content and footer rows inflate their own layouts and get the shared click
        // listener; shadow holders get no listener.
        RecyclerView.ViewHolder viewHolder = null;
        if (type == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order2_header, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
            HeaderViewHolder.setListener((HeaderViewHolder) viewHolder, itemClickListener);
        } else if (type == TYPE_CONTENT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order2_content, parent, false);
            viewHolder = new ContentViewHolder(itemView);
            ContentViewHolder.setListener((ContentViewHolder) viewHolder, itemClickListener);
        } else if (type == TYPE_SHADOW) {
            viewHolder = CommonShadowVH.create(parent);
        } else if (type == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order2_footer, parent, false);
            viewHolder = new FooterViewHolder(itemView);
            FooterViewHolder.setListener((FooterViewHolder) viewHolder, itemClickListener);
        }
        return viewHolder;
    }

    /**
     * One listener shared by every holder; it resolves the item from the clicked position at click
     * time, so it follows later changes to items.
     */
    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A holder can report NO_POSITION when clicked while its item is being removed or laid
            // out; such clicks are ignored.
            if (position == RecyclerView.NO_POSITION) return;
            int type = getItemViewType(position);
            Object item = items.get(position);
            if (type == TYPE_HEADER) {
                HeaderItem headerItem = (HeaderItem) item;
                // Header and course rows both open the order's detail screen, which needs a real
                // Activity, not a wrapped context.
                OrderDetailAty2.start(findActivity(view.getContext()), headerItem.orderNo);
            } else if (type == TYPE_CONTENT) {
                CourseItem courseItem = (CourseItem) item;
                OrderDetailAty2.start(findActivity(view.getContext()), courseItem.orderNo);
            } else if (type == TYPE_FOOTER) {
                FooterItem footerItem = (FooterItem) item;
                // Only the action button (tv_right) runs the footer action; a click anywhere else
                // on the footer opens the detail screen.
                if (view.getId() == R.id.tv_right) {
                    if (footerItem.actionType == 1) {
                        // Payment gets the order price, the order number and the order time, so it
                        // can keep the same payment window.
                        ChoosePayments2Aty.start(view.getContext(), footerItem.price, footerItem.orderNo, footerItem.orderTime, 2);
                    } else if (footerItem.actionType == 2) {
                        // activityId is passed as a string; the last argument depends on whether
                        // the first sub-order is an offline class.
                        ClassGroupShareAty.start(view.getContext(), footerItem.orderNo, "" + footerItem.activityId, 0, footerItem.productType == Order3.ProductType.OfflineClass ? 5 : 2);
                    } else if (footerItem.actionType == 3) {
                        // Hidden footers still receive clicks, but the cart action is skipped for
                        // them.
                        if (!footerItem.hidden) {
                            // Passes the JSON array string of goods ids, this adapter and the
                            // position, so the receiver can call back into the adapter.
                            fragment.bridge.onItemAction(footerItem.goodsIds, OrderListAdapter.this, position);
                        }
                    }
                } else {
                    OrderDetailAty2.start(findActivity(view.getContext()), footerItem.orderNo);
                }
            }
        }
    };

    /**
     * Walks down the ContextWrapper chain until it finds an Activity. It throws when the chain
     * ends at a context that is neither an Activity nor a wrapper.
     */
    private Activity findActivity(Context cx) {
        while (!(cx instanceof Activity) && cx instanceof ContextWrapper) {
            cx = ((ContextWrapper) cx).getBaseContext();
        }
        if (cx instanceof Activity) {
            return (Activity)cx;
        }
        throw new IllegalStateException("The Context is not an Activity.");
    }

    /**
     * Does not notify the adapter; the caller has to refresh the view.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Rebuilds one order's block and writes it over the same positions. Index 1 of a non-empty
     * block is always the header, because buildItems adds the top shadow first. The new block must
     * have as many items as the old one, or it overwrites the next order or runs past the list
     * end. If no header matches, nothing changes, and the method does not notify the adapter.
     */
    public void updateOrder(Order3 order3) {
        List<Object> oList = buildItems(order3);
        if (oList.size() == 0) return;
        HeaderItem item = (HeaderItem) oList.get(1);
        int k = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof HeaderItem) {
                if (item.orderNo.equals(((HeaderItem) items.get(i)).orderNo)) {
                    // the order's items start with the shadow item right before its header
                    for (Object newItem : oList) {
                        // Position i - 1 is the old top shadow, so writing starts at the first
                        // item of the block.
                        items.set(i - 1 + k, newItem);
                        k++;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Orders of product types that buildItems does not handle yield empty lists and add nothing.
     * The adapter is not notified here.
     */
    public void addOrders(List<Order3> order3s) {
        for (Order3 o3 : order3s) {
            List<Object> oList = buildItems(o3);
            if (oList.size() > 0) {
                items.addAll(oList);
            }
        }
    }

    /**
     * Rebinds every footer whose order state is 1 so its countdown text is recomputed. The
     * position is counted by hand next to the for-each loop.
     */
    public void notifyUnpaidFooters() {
        int position = 0;
        for (Object item : items) {
            if (item instanceof FooterItem && ((FooterItem) item).state == 1) {
                notifyItemChanged(position);
            }
            position++;
        }
    }

    /**
     * For multi-order, live, online and room-and-board product types, returns a top shadow, the
     * header, course rows, the footer and a bottom shadow; for any other type it returns an empty
     * list.
     */
    private List<Object> buildItems(Order3 order3) {
        List<Object> oList = new ArrayList<>();
        int state = order3.state;
        // An order counts as a group purchase only when its first sub-order has activity_type 1. A
        // true value also proves that various is non-null and non-empty.
        boolean isGroup = order3.various != null && order3.various.size() > 0 &&
                order3.various.get(0).activity_type == 1;
        HeaderItem headerItem = new HeaderItem();
        headerItem.orderNo = order3.order_no;
        headerItem.stateColor = colorGreen;
        headerItem.state = state;
        headerItem.isGroup = isGroup;
        FooterItem footerItem = new FooterItem();
        footerItem.orderNo = order3.order_no;
        footerItem.price = order3.real_price;
        footerItem.orderTime = order3.order_at;
        footerItem.state = state;
        footerItem.isGroup = isGroup;
        if (order3.various != null && order3.various.size() > 0) {
            footerItem.activityId = order3.various.get(0).activity_id;
            footerItem.productType = order3.various.get(0).getProductType();
        }
        // States 2 and 5 both show as paid. Only state 1 (unpaid) is orange; every other state,
        // including unknown ones, is gray.
        if (state == 2 || state == 5) {
            headerItem.stateText = "已支付";
            headerItem.stateColor = colorGray;
        } else if (state == 1) {
            headerItem.stateText = "待支付";
            headerItem.stateColor = colorOrange;
        } else if (state == 6) {
            headerItem.stateText = "已取消";
            headerItem.stateColor = colorGray;
        }  else if (state == 3) {
            headerItem.stateText = "已超时";
            headerItem.stateColor = colorGray;
        } else if (state == 4) {
            headerItem.stateText = "已退款";
            headerItem.stateColor = colorGray;
        } else if (state == 8) {
            headerItem.stateText = "退款中";
            headerItem.stateColor = colorGray;
        }  else {
            headerItem.stateText = "未知";
            headerItem.stateColor = colorGray;
        }
        Order3.ProductType productType = order3.getProductType();
        // A multi-order takes its type text from its first sub-order; with no sub-orders it stays
        // "其他".
        if (productType == Order3.ProductType.MultiOrder) {
            headerItem.typeText = "其他";
            if (order3.various != null && order3.various.size() > 0) {
                Order3.ProductType type = order3.various.get(0).getProductType();
                if (type == Order3.ProductType.OfflineClass) {
                    headerItem.typeText = "线下班";
                } else if (type == Order3.ProductType.LiveClass || type == Order3.ProductType.SubLiveClass) {
                    headerItem.typeText = "直播课";
                } else if (type == Order3.ProductType.MixRoomAndBoard) {
                    headerItem.typeText = "食宿费";
                } else if (type == Order3.ProductType.OnlineClass) {
                    headerItem.typeText = "冬夏令营";
                } else {
                    headerItem.typeText = "其他";
                }
            }
            // Non-group orders in states 6, 3 or 4 offer the cart action. Group orders whose
            // activity state is 1 offer the share action. State 1 is checked last and overrides
            // either with the pay action: a group order in state 1 with activity state 1 ends with
            // actionType 1.
            if (!isGroup) {
                if (state == 6 || state == 3 || state == 4) {
                    footerItem.actionType = 3;
                }
            } else {
                // Indexing the first sub-order is in range here, because isGroup is true only when
                // various is non-empty.
                if (order3.various.get(0).activity_info.state == 1) {
                    footerItem.actionType = 2;
                }
                if (state == 2) {
                    int activityState = order3.various.get(0).activity_info.state;
                }
            }
            if (state == 1) {
                footerItem.actionType = 1;
            }
            // Shadow direction 1 marks the top edge of the block and 0 the bottom; both have a
            // height of 5.
            oList.add(new ShadowItem(1, 5));
            oList.add(headerItem);
            JSONArray goodsIdArray = new JSONArray();
            if (order3.various != null) {
                for (Order3.SubOrder subOrder : order3.various) {
                    // Each sub-order adds one course row. When a sub-order has no items of its
                    // own, its row keeps a null subject and a zero price.
                    CourseItem courseItem = new CourseItem();
                    courseItem.orderNo = order3.order_no;
                    if (subOrder.various != null && subOrder.various.size() > 0) {
                        courseItem.subject = subOrder.subject;
                        courseItem.isGroup = isGroup;
                        courseItem.price = subOrder.real_price;
                        if (subOrder.subclasses_count > subOrder.various.size()) {
                            // The tag then shows the number of the sub-order's own items, not
                            // subclasses_count.
                            courseItem.chapterCount = subOrder.various.size();
                        }
                    }
                    oList.add(courseItem);
                    // Every sub-order's goods id goes into the array; its string form (for example
                    // ["a","b"]) becomes footerItem.goodsIds for the cart action.
                    goodsIdArray.put(subOrder.goods_id);
                }
            }
            footerItem.goodsIds = goodsIdArray.toString();
            oList.add(footerItem);
            oList.add(new ShadowItem(0, 5));
        } else if (productType == Order3.ProductType.LiveClass || productType == Order3.ProductType.SubLiveClass) {
            headerItem.typeText = "直播课";
            if (!isGroup) {
                if (state == 6 || state == 3 || state == 4) {
                    footerItem.actionType = 3;
                }
            } else {
                if (order3.various.get(0).activity_info.state == 1) {
                    footerItem.actionType = 2;
                }
                if (state == 2) {
                    int activityState = order3.various.get(0).activity_info.state;
                }
            }
            if (state == 1) {
                footerItem.actionType = 1;
            }
            // Live orders show a single course row priced with the order's real price. The subject
            // comes from the first sub-order or, without one, from the order title.
            CourseItem courseItem = new CourseItem();
            courseItem.orderNo = order3.order_no;
            courseItem.price = footerItem.price;
            courseItem.isGroup = isGroup;
            if (order3.various == null || order3.various.size() <= 0) {
                courseItem.subject = order3.title;
            } else {
                courseItem.subject = order3.various.get(0).subject;
            }
            oList.add(new ShadowItem(1, 5));
            oList.add(headerItem);
            oList.add(courseItem);
            oList.add(footerItem);
            oList.add(new ShadowItem(0, 5));
        } else if (productType == Order3.ProductType.OnlineClass) {
            headerItem.typeText = "冬夏令营";
            if (state == 1) {
                footerItem.actionType = 1;
            }
            CourseItem courseItem = new CourseItem();
            courseItem.orderNo = order3.order_no;
            courseItem.price = footerItem.price;
            if (order3.various == null || order3.various.size() <= 0) {
                courseItem.subject = order3.title;
            } else {
                courseItem.subject = order3.various.get(0).subject;
            }
            oList.add(new ShadowItem(1, 5));
            oList.add(headerItem);
            oList.add(courseItem);
            oList.add(footerItem);
            oList.add(new ShadowItem(0, 5));
        } else if (productType == Order3.ProductType.MixRoomAndBoard) {
            headerItem.typeText = "食宿费";
            footerItem.actionType = 0;
            CourseItem courseItem = new CourseItem();
            courseItem.orderNo = order3.order_no;
            courseItem.price = footerItem.price;
            courseItem.subject = order3.title;
            oList.add(new ShadowItem(1, 5));
            oList.add(headerItem);
            oList.add(courseItem);
            oList.add(footerItem);
            oList.add(new ShadowItem(0, 5));
        }
        return oList;
    }

    /**
     * A spacer row; viewType is used as the shadow direction and spanCount as its height in dp.
     */
    public static class ShadowItem {
        public int viewType;
        public int spanCount;

        public ShadowItem(int viewType, int spanCount) {
            this.viewType = viewType;
            this.spanCount = spanCount;
        }
    }

    /**
     * Display data for an order's header row; stateText and stateColor are chosen in buildItems
     * from the order state.
     */
    public static class HeaderItem {
        public int state;
        public boolean isGroup;
        public String orderNo;
        public String stateText;
        public int stateColor;
        public String typeText;
    }

    /**
     * One course row of an order; orderNo lets a click open the owning order.
     */
    public static class CourseItem {
        public String orderNo;
        public boolean isGroup;
        public String subject;
        public long price;
        public int chapterCount;
    }

    /**
     * Data for an order's footer row. actionType chooses the button, and hidden suppresses the
     * cart button once set by markFooterHidden.
     */
    public static class FooterItem {
        public int state;
        public boolean isGroup;
        public long orderTime;
        public long price;
        public String orderNo;
        public int actionType = 0; //0=nothing, 1=去支付, 2=分享完成拼团, 3=加入购课单
        public String goodsIds;
        public boolean hidden;
        public int activityId = 0;
        public Order3.ProductType productType;
    }

    /**
     * The whole row is clickable. The holder sends the click with its current adapter position,
     * then calls the tracking helper.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView priceView;
        public SuperTextView tagView;
        public OnTitleClickListener listener;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            tagView = (SuperTextView) itemView.findViewById(R.id.tv_tag);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Stores the listener on the holder and returns it unchanged.
         */
        public static OnTitleClickListener setListener(ContentViewHolder holder, OnTitleClickListener listener) {
            holder.listener = listener;
            return listener;
        }
    }

    /**
     * The whole header row is clickable and routed the same way as content rows; iconView is
     * looked up but not set in this adapter.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView titleView;
        public TextView stateView;
        public OnTitleClickListener listener;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            stateView = (TextView) itemView.findViewById(R.id.tv_order_state);
            itemView.setOnClickListener(this);
        }

        public static OnTitleClickListener setListener(HeaderViewHolder holder, OnTitleClickListener listener) {
            holder.listener = listener;
            return listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Both the action button and the whole row use this holder as their click handler.
     * itemClickListener tells them apart by the clicked view's id.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView priceView;
        public SuperTextView actionView;
        public OnTitleClickListener listener;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            actionView = (SuperTextView) itemView.findViewById(R.id.tv_right);
            // Registering the button separately keeps its clicks from reaching the row click
            // handler, so they arrive with their own view id.
            actionView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public static OnTitleClickListener setListener(FooterViewHolder holder, OnTitleClickListener listener) {
            holder.listener = listener;
            return listener;
        }
    }

}
