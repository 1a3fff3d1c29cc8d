/*
 * Builds and shows the order detail screen as one flat RecyclerView list of mixed rows. setOrder
 * turns an Order3 into item objects in display order: status header, optional address, class rows
 * (grouped by union for multi orders), price summary and footer, with Spacer dividers between
 * them. getItemViewType maps each item's class to a view type, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it from the item. Clicks from header, class and
 * union holders all go through the shared itemClickListener, which reads the integer tag or id set
 * on the clicked view during binding and then calls back into OrderDetailAty2 or opens another
 * screen. The items list is the only shared state, and each setOrder call clears and rebuilds it.
 */
package com.melrato.app.activity.payment.order.order_list;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.live.signup.ClassGroupShareAty;
import com.melrato.app.activity.payment.order.UnionActivity;
import com.melrato.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.melrato.app.activity.user.order.ClassPermitActivity;
import com.melrato.app.bean.cart.GoodsInfo;
import com.melrato.app.bean.live.GetUnionResponse;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.bean.order.Order3.SubOrder;
import com.melrato.app.widget.common_adapter_vh.CommonDividerVH;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigator.OnTitleClickListener;
import app.router.PageRouter;
import payment.popup.PaymentFlags;
import app.util.DateRangeFormatter;
import app.util.DensityUtils;
import app.util.PriceFormatter;
import app.util.SpanBuilder;
import app.util.ThemeColorUtil;
import app.view.span.VerticalLineSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order. setOrder clears and refills this list without notifying the adapter,
     * and getItems hands out this same list, so changes made through either show up only after a
     * notify call.
     */
    public List<Object> items = new ArrayList<>();
    /**
     * Owning screen: the click handler calls its cancel, add-to-cart and refund methods, and
     * buildPriceLine reads its resources.
     */
    public OrderDetailAty2 activity;

    /**
     * View type ids returned by getItemViewType and switched on by onCreateViewHolder,
     * onBindViewHolder and the click handler, so each value must stay distinct.
     */
    public final int typeHeader = 1;
    public final int typeFooter = 2;
    public final int typeAddress = 3;
    public final int typePrice = 4;
    public final int typeClass = 5;
    public final int typeDivider = 6;
    public final int typeUnionHeader = 7;
    public final int typeUnionPrize = 8;

    /**
     * ARGB colours; colorGray has alpha 0x99, so it draws as a semi-transparent dark gray.
     */
    public final int colorRed = 0xffff4d4d;
    public final int colorGreen = 0xff00c7bf;
    public final int colorGray = 0x99333333;
    public final int colorYellow = 0xffffa000;
    /**
     * Neither format sets a time zone, so both use the device default. Callers multiply stored
     * epoch seconds by 1000L before building the Date.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // view tags: 10 share group, 11 class permit, 12 cancel / refund, 13 shopping cart, 20 pay
    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // getAdapterPosition returns NO_POSITION while a row is being removed or is not yet
            // laid out, so such clicks are dropped before items.get could throw.
            if (position == RecyclerView.NO_POSITION) return;
            int viewType = getItemViewType(position);
            if (viewType == typeHeader) {
                HeaderItem headerItem = (HeaderItem) items.get(position);
                // Only the two header buttons have click listeners, and each button is given a tag
                // whenever a bind makes it visible.
                if (view.getTag() != null) {
                    int tag = (Integer) view.getTag();
                    if (tag == 12) {
                        activity.showCancelDialog();
                    } else if (tag == 13) {
                        // inCart becomes 1 after markSubOrderAdded, so tapping the already-added
                        // button does not add the order a second time.
                        if (headerItem.inCart != 1) {
                            activity.addToCart();
                        }
                    } else if (tag == 20) {
                        Context context = view.getContext();
                        Order3 order = headerItem.order;
                        // Payment starts with the order's real price, order number and order time.
                        // The trailing 3 is passed on unchanged.
                        ChoosePayments2Aty.start(context, order.real_price, order.order_no, order.order_at, 3);
                    }
                }
            } else if (viewType == typeClass) {
                ClassItem classItem = (ClassItem) items.get(position);
                if (view.getTag() != null) {
                    int tag = (Integer) view.getTag();
                    // Binding sets tag 10 only on the share button of an in-progress group-buy
                    // class, tag 11 only on the online class permit button, and tag 12 on a refund
                    // button.
                    if (tag == 10) {
                        ClassGroupShareAty.start(view.getContext(), classItem.order.order_no,
                                "" + classItem.subOrder.activity_id, 3, classItem.subOrder.product_type);
                    } else if (tag == 11) {
                        ClassPermitActivity.start(view.getContext(), classItem.order);
                    } else if (tag == 12) {
                        SubOrder subOrder = classItem.subOrder;
                        activity.requestRefund(subOrder, subOrder.getProductType(), classItem.subOrder.class_type);
                    }
                }
                // This check runs whatever the tag checks did. A disabled view does not fire its
                // click listener, so a tap on the row root reaches this point only for rows that
                // binding enabled (multi-order and live classes). class_id must hold a decimal
                // integer, or Integer.parseInt throws NumberFormatException.
                if (view.getId() == R.id.container && classItem.subOrder != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("classId", Integer.parseInt(classItem.subOrder.class_id));
                    params.put("goodsType", classItem.subOrder.goods_type);
                    PageRouter.route(view.getContext(), PageRouter.ROUTES.get("courseDetail"), params);
                }
            } else if (viewType == typeUnionHeader) {
                // For a union header, the goods id of every class in that union is collected in
                // list order and sent with the order number to the union screen. A header without
                // union data does nothing. Taps on union prize rows also reach this listener, but
                // no branch handles that view type.
                UnionHeaderItem unionHeaderItem = (UnionHeaderItem) items.get(position);
                GetUnionResponse.Data data = UnionHeaderItem.getUnionData(unionHeaderItem);
                if (data != null) {
                    String[] goodsIds = new String[data.getClass_list().size()];
                    for (int i = 0; i < data.getClass_list().size(); i++) {
                        goodsIds[i] = ((GoodsInfo) data.getClass_list().get(i)).getGoods_id();
                    }
                    UnionActivity.startForOrder(activity, goodsIds, unionHeaderItem.orderNo);
                }
            }
        }
    };

    /**
     * The adapter starts empty, and no rows appear until setOrder is called and the list is
     * notified.
     */
    public OrderDetailAdapter(OrderDetailAty2 activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item class maps to exactly one view type. HeaderItem and ClassItem share the
        // OrderItem base, but a bare OrderItem or any other object reaches the final branch and
        // throws.
        Object item = items.get(position);
        if (item instanceof HeaderItem) {
            return typeHeader;
        } else if (item instanceof FooterItem) {
            return typeFooter;
        } else if (item instanceof ClassItem) {
            return typeClass;
        } else if (item instanceof AddressItem) {
            return typeAddress;
        } else if (item instanceof PriceItem) {
            return typePrice;
        }  else if (item instanceof Spacer) {
            return typeDivider;
        }else if (item instanceof UnionHeaderItem) {
            return typeUnionHeader;
        }else if (item instanceof MaterialPrizeItem) {
            return typeUnionPrize;
        }
        else {
            throw new RuntimeException("OrderDetailAdapter getItemViewType() : unknown itemview type!");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == typeHeader) {
            HeaderVH headerVH = (HeaderVH) holder;
            // Both buttons are hidden first because holders are recycled. Each state branch below
            // shows again only the buttons it needs, so a button from an earlier bind cannot
            // linger.
            headerVH.button1.setVisibility(View.GONE);
            headerVH.button2.setVisibility(View.GONE);

            HeaderItem headerItem = (HeaderItem) items.get(position);
            headerVH.stateView.setText(headerItem.statusText);

            Order3 order = headerItem.order;
            int orderState = order.state;


            // Whether the order came from a union is judged only by the first sub-order's
            // activity_type being 1.
            boolean fromUnion = false;
            if (order.various != null && order.various.size() > 0 && order.various.get(0).activity_type == 1) {
                fromUnion = true;
            }


            // States 2 and 5 use the paid style (green), 1 the awaiting-payment style with cancel
            // and pay buttons, 3 and 6 the expired or cancelled style, and every other state falls
            // through to the plain gray style.
            if (orderState == 2 || orderState == 5) {
                headerVH.stateView.setTextColor(colorGreen);
                headerVH.stateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_new_payed, 0, 0, 0);
            } else if (orderState == 1) {
                headerVH.stateView.setTextColor(colorRed);
                headerVH.stateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_new_warning, 0, 0, 0);

                headerVH.button1.setVisibility(View.VISIBLE);
                headerVH.button1.setStrokeColor(colorGray);
                headerVH.button1.setTextColor(colorGray);
                headerVH.button1.setText("取消");
                headerVH.button1.setTag(12);

                headerVH.button2.setVisibility(View.VISIBLE);
                headerVH.button2.setStrokeColor(colorGreen);
                headerVH.button2.setTextColor(colorGreen);
                headerVH.button2.setText("去支付");
                headerVH.button2.setTag(20);


                // The pay label counts down a 30-minute window from order_at, with both times in
                // seconds. Example: an order placed 1000 s ago leaves 1800 − 1000 = 800 s, shown
                // as 13:20; at 1800 s or more the timed-out label is shown. The text is fixed at
                // bind time and changes only when the row is bound again.
                long time = System.currentTimeMillis() / 1000;
                if (time - headerItem.order.order_at < 30 * 60) {
                    time = 30 * 60 - (time - headerItem.order.order_at);
                    Long min = time / 60;
                    Long second = time % 60;
                    headerVH.button2.setText(String.format("去支付(%1$02d:%2$02d)", min, second));
                } else {
                    headerVH.button2.setText("去支付(已超时)");
                }

            } else if (orderState == 3 || orderState == 6) {
                headerVH.stateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_new_time, 0, 0, 0);
                headerVH.stateView.setTextColor(colorGray);
                // Add-to-cart is offered only for non-union multi orders that have expired or been
                // cancelled. It is visible only when PaymentFlags.cartEnabled is set.
                if (order.getProductType() == Order3.ProductType.MultiOrder && !fromUnion) {


                    headerVH.button1.setVisibility(PaymentFlags.cartEnabled ? View.VISIBLE : View.GONE);
                    // Both labels carry tag 13. The click handler checks inCart, so taps on the
                    // gray already-added state do nothing.
                    if (headerItem.inCart == 1) {
                        headerVH.button1.setStrokeColor(colorGray);
                        headerVH.button1.setTextColor(colorGray);
                        headerVH.button1.setText("已入购课单");
                        headerVH.button1.setTag(13);
                    } else {
                        headerVH.button1.setStrokeColor(colorGreen);
                        headerVH.button1.setTextColor(colorGreen);
                        headerVH.button1.setText("加入购课单");
                        headerVH.button1.setTag(13);
                    }
                }
            } else {
                headerVH.stateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_new_time, 0, 0, 0);
                headerVH.stateView.setTextColor(colorGray);
            }
        } else if (viewType == typeFooter) {
            FooterVH footerVH = (FooterVH) holder;
            FooterItem footerItem = (FooterItem) items.get(position);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("订单号：" + footerItem.orderNo + "\n");
            stringBuilder.append("下单时间：" + dateTimeFormat.format(new Date(footerItem.orderAt * 1000L)) + "\n");
            // The payment time, channel and merchant number lines appear only for paid states (2,
            // 5) and refund states (4, 8). Other states show only the order number and order time.
            // The merchant number line is also skipped when paymentNo is null or empty.
            if (footerItem.state == 2 || footerItem.state == 5 || footerItem.state == 4 || footerItem.state == 8) {
                stringBuilder.append("支付时间：" + dateTimeFormat.format(new Date(footerItem.chargeAt * 1000L)) + "\n");
                stringBuilder.append("支付方式：" + footerItem.channel + "\n");
                if (!TextUtils.isEmpty(footerItem.paymentNo)) {
                    stringBuilder.append("商户单号：" + footerItem.paymentNo + "\n");
                }
            }
            footerVH.getFooterView().setText(stringBuilder);
        } else if (viewType == typeClass) {
            ClassVH classVH = (ClassVH) holder;
            // Every optional view is reset first because holders are reused. itemView starts
            // disabled, so the row root ignores taps unless the multi-order or live branch enables
            // it again.
            classVH.itemView.setEnabled(false);
            classVH.getActionButton().setVisibility(View.GONE);
            classVH.getAction2Button().setVisibility(View.GONE);
            classVH.getTimeView().setVisibility(View.GONE);
            classVH.getLeftNumView().setVisibility(View.GONE);
            classVH.getPresentLayout().setVisibility(View.GONE);
            classVH.getGroupStateView().setVisibility(View.GONE);
            classVH.getTeacherView().setVisibility(View.GONE);

            ClassItem classItem = (ClassItem) items.get(position);
            // Title and product type fall back to the parent order when no sub-order is bound to
            // the row.
            String title = (classItem.subOrder == null) ? classItem.order.title : classItem.subOrder.subject;
            int realPrice = classItem.subOrder.real_price;
            Order3.ProductType productType = (classItem.subOrder == null) ? classItem.order.getProductType() : classItem.subOrder.getProductType();


            classVH.getTitleView().setText(title);
            classVH.getTitleView().setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            classVH.getPriceView().setText(PriceFormatter.symbol + PriceFormatter.format(realPrice));
            // Online class schedule, seat and place appear only when the whole order is paid
            // (state 2 or 5).
            if (productType == Order3.ProductType.OnlineClass) {
                if (classItem.order.state == 2 || classItem.order.state == 5) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("开课时间：" + dateFormat.format(new Date(classItem.subOrder.begin_at * 1000L)) + "\n");
                    // The row number seat_y is printed as stored, but the column seat_x is printed
                    // plus one, so seat_x 0 shows as column 1.
                    stringBuilder.append(String.format("座位：第%s排第%s列\n", classItem.subOrder.seat_y, classItem.subOrder.seat_x + 1));
                    stringBuilder.append("地点：" + classItem.subOrder.place);

                    classVH.getTimeView().setVisibility(View.VISIBLE);
                    classVH.getTimeView().setText(stringBuilder);

                    if (classItem.subOrder.state == 2 || classItem.subOrder.state == 5) {
                        classVH.getActionButton().setText("电子听课证");
                        classVH.getActionButton().setTag(11);
                        classVH.getActionButton().setVisibility(View.VISIBLE);


                        // A refund is offered only before the class begins (begin_at later than
                        // now, in seconds) and only when canRefundForLive allows it. It uses the
                        // second button with tag 12, leaving the permit button in place.
                        long time = System.currentTimeMillis() / 1000;
                        if (classItem.subOrder.begin_at > time && classItem.subOrder.canRefundForLive()) {
                            classVH.getAction2Button().setVisibility(View.VISIBLE);
                            classVH.getAction2Button().setTag(12);
                            classVH.getAction2Button().setText("申请退款");
                        }
                    }

                    // Sub-order state 4 shows the refunded label and 8 the refunding label; any
                    // other state hides the refund view.
                    if (classItem.subOrder.state == 4 || classItem.subOrder.state == 8) {
                        classVH.getRefundView().setText(classItem.subOrder.state == 4 ? "已退款" : "退款中");
                        classVH.getRefundView().setVisibility(View.VISIBLE);
                    } else {
                        classVH.getRefundView().setVisibility(View.GONE);
                    }
                }
            } else if (productType == Order3.ProductType.OfflineClass) {
                SubOrder subOrder = classItem.subOrder;
                // The offline time text is a range from begin_at to end_at, converted from seconds
                // to milliseconds.
                String timeText = DateRangeFormatter.format(subOrder.begin_at * 1000L, subOrder.end_at * 1000L);

                classVH.getTimeView().setVisibility(View.VISIBLE);
                classVH.getTimeView().setText(timeText);
                // For group-buy classes (activity_type 1), activity_info.state 1 means in progress
                // and adds the share button with tag 10, 2 means success, and 3 means failure,
                // shown in red. Any other state, or a missing activity_info, leaves groupState
                // empty, which hides the label.
                boolean fromUnion = classItem.subOrder.activity_type == 1;
                String groupState = "";
                int groupColor = colorGreen;
                if (fromUnion) {
                    if (classItem.subOrder.activity_info != null) {

                        if (classItem.subOrder.activity_info.state == 1) {
                            classVH.getActionButton().setText("分享完成拼团");
                            classVH.getActionButton().setTag(10);
                            classVH.getActionButton().setVisibility(View.VISIBLE);

                            groupState = "拼团中...";
                        }

                        if (classItem.subOrder.activity_info.state == 2) {
                            groupState = "拼团成功";
                        }


                        if (classItem.subOrder.activity_info.state == 3) {
                            groupState = "拼团失败";
                            groupColor = colorRed;
                        }
                    }

                }

                if (!TextUtils.isEmpty(groupState)) {
                    classVH.getGroupStateView().setText(groupState);
                    classVH.getGroupStateView().setTextColor(groupColor);
                    classVH.getGroupStateView().setVisibility(View.VISIBLE);
                } else {
                    classVH.getGroupStateView().setVisibility(View.GONE);
                }

            } else if (productType == Order3.ProductType.MultiOrder || productType == Order3.ProductType.LiveClass || productType == Order3.ProductType.SubLiveClass) {
                // Only this branch enables the row root, so a tap on the row opens course detail
                // through the container check in the click handler. The early return below skips
                // every sub-order detail.
                classVH.itemView.setEnabled(true);

                SubOrder subOrder = classItem.subOrder;
                if (subOrder == null) {
                    return;
                }
                String date = DateRangeFormatter.format(subOrder.begin_at * 1000L, subOrder.end_at * 1000L);
                String timeCycle = classItem.subOrder.getTimeCycle();

                boolean fromUnion = classItem.subOrder.activity_type == 1;
                String groupState = "";
                int groupColor = colorGreen;

                // Uses the same state-to-label mapping as the offline branch: 1 in progress with
                // share button, 2 success, 3 failure in red.
                if (fromUnion) {
                    // Here group-buy status is read from the bound sub-order's own activity_info.
                    if (classItem.subOrder.activity_info != null) {

                        if (classItem.subOrder.activity_info.state == 1) {
                            classVH.getActionButton().setText("分享完成拼团");
                            classVH.getActionButton().setTag(10);
                            classVH.getActionButton().setVisibility(View.VISIBLE);

                            groupState = "拼团中...";
                        }

                        if (classItem.subOrder.activity_info.state == 2) {
                            groupState = "拼团成功";
                        }


                        if (classItem.subOrder.activity_info.state == 3) {
                            groupState = "拼团失败";
                            groupColor = colorRed;
                        }
                    }

                }


                // The remaining-chapters label appears only when various has fewer entries than
                // subclasses_count, and it shows various.size(). Example: 20 lessons with 12
                // entries shows 12.
                if (classItem.subOrder.various != null && classItem.subOrder.subclasses_count > classItem.subOrder.various.size()) {
                    classVH.getLeftNumView().setText("剩余" + classItem.subOrder.various.size() + "章节");
                    classVH.getLeftNumView().setVisibility(View.VISIBLE);
                }

                // Adds up the quantities across all material entries rather than counting the
                // entries: two entries with quantities 1 and 3 show x 4.
                if (classItem.subOrder.material_info != null && classItem.subOrder.material_info.size() > 0) {
                    int presentCount = 0;
                    for (Order3.MaterialInfo materialInfo : classItem.subOrder.material_info) {
                        presentCount += materialInfo.quantity;
                    }
                    classVH.getPresentView().setText("教材&福利 x " + presentCount);
                    classVH.getPresentLayout().setVisibility(View.VISIBLE);
                } else {
                    classVH.getPresentLayout().setVisibility(View.GONE);
                }

                String textNum = "共" + classItem.subOrder.subclasses_count + "节";
                String refundState = "";

                // Paid sub-orders (2 or 5) show the validity date and lesson count, plus a refund
                // button when canRefundForLive allows it. Other states show the schedule range,
                // time cycle and lesson count, plus a refund label for 4 (with the refunded
                // amount) or 8.
                if (classItem.subOrder.getOrderState() == 2 || classItem.subOrder.getOrderState() == 5) {
                    String endDate = "有效期：" + dateFormat.format(new Date(classItem.subOrder.deadline_at * 1000L));
                    if (classItem.subOrder.canRefundForLive()) {
                        classVH.getActionButton().setVisibility(View.VISIBLE);
                        classVH.getActionButton().setTag(12);
                        classVH.getActionButton().setText("申请退款");
                    }

                    classVH.getTimeView().setVisibility(View.VISIBLE);
                    // Passing an empty price makes buildPriceLine use its two-part layout with a
                    // single separator.
                    classVH.getTimeView().setText(buildPriceLine(endDate, "", textNum));
                } else {
                    if (classItem.subOrder.getOrderState() == 4) {
                        refundState = "已退款 " + PriceFormatter.symbol + PriceFormatter.format(classItem.subOrder.refund_money);
                    } else if (classItem.subOrder.getOrderState() == 8) {
                        refundState = "退款中";
                    }

                    classVH.getTimeView().setVisibility(View.VISIBLE);
                    classVH.getTimeView().setText(buildPriceLine(date, timeCycle, textNum));
                }

                if (!TextUtils.isEmpty(refundState)) {
                    classVH.getRefundView().setText(refundState);
                    classVH.getRefundView().setVisibility(View.VISIBLE);
                } else {
                    classVH.getRefundView().setVisibility(View.GONE);
                }


                if (!TextUtils.isEmpty(groupState)) {
                    classVH.getGroupStateView().setText(groupState);
                    classVH.getGroupStateView().setTextColor(groupColor);
                    classVH.getGroupStateView().setVisibility(View.VISIBLE);
                } else {
                    classVH.getGroupStateView().setVisibility(View.GONE);
                }

            }
        } else if (viewType == typeAddress) {
            AddressVH addressVH = (AddressVH) holder;
            AddressItem addressItem = (AddressItem) items.get(position);
            // Receiver name, two spaces and mobile on one line, then the joined address on the
            // next, with the colour and size changes chained through SpanBuilder.
            SpannableStringBuilder spannable = SpanBuilder.of(addressItem.receiver, addressVH.getAddressView().getContext())
                    .append("  ").append(addressItem.mobile).color(0x85333333)
                    .append("\n").append(addressItem.addressDetail).relativeSize(0.875f)
                    .build();
            addressVH.getAddressView().setText(spannable);
        } else if (viewType == typePrice) {
            PriceVH priceVH = (PriceVH) holder;
            PriceItem priceItem = (PriceItem) items.get(position);
            // 金额
            priceVH.totalPriceView.setText(PriceFormatter.symbol + PriceFormatter.format(priceItem.totalPrice));
            // 折扣（课程折扣）
            // 折扣=原金额-实际支付金额-优惠券抵扣
            int discountPrice = priceItem.totalPrice - priceItem.realPrice - priceItem.couponPrice;
            // The discount is the original amount minus the paid amount minus coupons, clamped at
            // zero so it never shows as negative. Example: total 10000, real 8000, coupon 1500
            // gives 500; with coupon 2500 the result −500 is shown as 0.
            discountPrice = Math.max(0, discountPrice);
            priceVH.discountView.setText("-" + PriceFormatter.symbol + PriceFormatter.format(discountPrice));
            // 优惠券
            priceVH.couponView.setText("-" + PriceFormatter.symbol + PriceFormatter.format(priceItem.couponPrice));
            // 实付款
            priceVH.realPriceView.setText(PriceFormatter.symbol + PriceFormatter.format(priceItem.realPrice));
        } else if (viewType == typeDivider) {
            // Height and marginTop come from the Spacer built in setOrder, and the border colour
            // is read from the current theme on every bind.
            CommonDividerVH commonDividerVH = (CommonDividerVH) holder;
            Spacer spacer = (Spacer) items.get(position);
            commonDividerVH.setHeight(Spacer.getHeight(spacer));
            commonDividerVH.setColor(ThemeColorUtil.getBorderColor(commonDividerVH.itemView.getContext()));
            commonDividerVH.setMargins(Spacer.getMarginTop(spacer), Spacer.getMarginTop(spacer));
        } else if (viewType == typeUnionHeader) {
            UnionHeaderVH unionHeaderVH = (UnionHeaderVH) holder;
            UnionHeaderItem unionHeaderItem = (UnionHeaderItem) items.get(position);
            // discount_type 1 words the discount string as a rate, and any other type as an amount
            // taken off. A header without union data shows an empty title.
            if (UnionHeaderItem.getUnionData(unionHeaderItem) != null) {
                String title = UnionHeaderItem.getUnionData(unionHeaderItem).getDiscount_type() == 1 ? "已享" + UnionHeaderItem.getUnionData(unionHeaderItem).getDiscountStr() + "折" : "已减" + UnionHeaderItem.getUnionData(unionHeaderItem).getDiscountStr();

                unionHeaderVH.titleView.setText(title);
            } else {
                unionHeaderVH.titleView.setText("");
            }

        } else if (viewType == typeUnionPrize) {
            UnionPrizeVH unionPrizeVH = (UnionPrizeVH) holder;
            MaterialPrizeItem materialPrizeItem = (MaterialPrizeItem) items.get(position);
            // Adds up the quantities across the union's materials. A prize row without union data
            // shows 0.
            if (MaterialPrizeItem.getUnionData(materialPrizeItem) != null) {
                int materialSum = 0;
                for (Order3.MaterialInfo info : MaterialPrizeItem.getUnionData(materialPrizeItem).getMaterials_info()) {
                    materialSum = materialSum + info.quantity;
                }
                unionPrizeVH.titleView.setText("联报赠品 x " + materialSum);
            } else {
                unionPrizeVH.titleView.setText("联报赠品 x " + 0);
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Header and class holders get the listener through bindListener, and union holders
        // through their listener field. Footer, address, price and divider rows get none and do
        // not react to taps. An unknown type leaves viewHolder null, but getItemViewType throws
        // first for unknown items.
        if (viewType == typeHeader) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_header, parent, false);
            viewHolder = new HeaderVH(root);
            ((HeaderVH) viewHolder).bindListener(itemClickListener);
        } else if (viewType == typeFooter) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_footer, parent, false);
            viewHolder = new FooterVH(root);
        } else if (viewType == typeClass) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_class, parent, false);
            viewHolder = new ClassVH(root);
            ((ClassVH) viewHolder).bindListener(itemClickListener);
        } else if (viewType == typeAddress) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_address, parent, false);
            viewHolder = new AddressVH(root);
        } else if (viewType == typePrice) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_price, parent, false);
            viewHolder = new PriceVH(root);
        } else if (viewType == typeDivider) {
            viewHolder = CommonDividerVH.create(parent);
        } else if (viewType == typeUnionHeader) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_confirm_union_header, parent, false);
            viewHolder = new UnionHeaderVH(root);
            ((UnionHeaderVH) viewHolder).listener = itemClickListener;
        } else if (viewType == typeUnionPrize) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_prize, parent, false);
            viewHolder = new UnionPrizeVH(root);
            ((UnionPrizeVH) viewHolder).listener = itemClickListener;
        }
        return viewHolder;
    }

    public void setOrder(Order3 order) {
        // Cleared first, so a repeat call replaces the previous order instead of appending to it.
        items.clear();

        // An order with no sub-orders produces an empty list, with no header, price or footer
        // rows.
        if (order.various == null || order.various.size() == 0) {
            return;
        }

        int orderState = order.state;

        // statusText stays null for any state other than 1, 2, 3, 4, 5, 6 and 8, so the header
        // then shows no status text.
        HeaderItem headerItem = new HeaderItem(order);
        if (orderState == 2 || orderState == 5) {
            headerItem.statusText = "已支付";
        } else if (orderState == 1) {
            headerItem.statusText = "待支付";
        } else if (orderState == 6) {
            headerItem.statusText = "已取消";
        } else if (orderState == 3) {
            headerItem.statusText = "已超时";
        } else if (orderState == 4) {
            headerItem.statusText = "已退款";
        } else if (orderState == 8) {
            headerItem.statusText = "退款中";
        }
        items.add(headerItem);

        // Null address parts become empty strings and are joined with no separators. The address
        // block is preceded by a 10 dp spacer.
        if (order.address_snapshot != null) {
            AddressItem addressItem = new AddressItem();
            addressItem.receiver = order.address_snapshot.receiver == null ? "" : order.address_snapshot.receiver;
            addressItem.mobile = order.address_snapshot.mobile == null ? "" : order.address_snapshot.mobile;
            addressItem.addressDetail = (order.address_snapshot.province == null ? "" : order.address_snapshot.province) +
                    (order.address_snapshot.city == null ? "" : order.address_snapshot.city) +
                    (order.address_snapshot.district == null ? "" : order.address_snapshot.district) +
                    (order.address_snapshot.address == null ? "" : order.address_snapshot.address);
            addressItem.addressDetail = addressItem.addressDetail == null ? "" : addressItem.addressDetail;

            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
            items.add(addressItem);
        }

        int totalPrice = order.total_price;


        Order3.ProductType productType = order.getProductType();
        // For multi orders, each sub-order becomes either a standalone class or a member of a
        // union. Each standalone class becomes one sort entry, while union members are gathered
        // per union id and each union becomes a single entry.
        if (productType == Order3.ProductType.MultiOrder) {
            if (order.various != null) {


                List<SortItem> classItemObjects = new ArrayList<>();
                Map<String, List<ClassItem>> unionClassItemMap = new HashMap<>();

                for (SubOrder subOrder : order.various) {


                    ClassItem classItem = new ClassItem(order);
                    classItem.subOrder = subOrder;

                    // A sub-order joins a union when its class_id equals any class_id in that
                    // union's class_list, and then takes that goods entry's sort value as
                    // sortIndex. The break ends only the class_list scan, so the outer loop goes
                    // on checking later unions. subOrder.class_id must be non-null for equals.
                    boolean fromUnion = false;
                    if (order.union_info != null) {
                        for (GetUnionResponse.Data union : order.union_info) {
                            for (GoodsInfo classItemBean : union.getClass_list()) {
                                if (subOrder.class_id.equals(classItemBean.getClass_id())) {
                                    fromUnion = true;
                                    classItem.sortIndex = (int) classItemBean.getSort();
                                    // The list is fetched or created and then put back, so the
                                    // first member creates the map entry and later members append
                                    // to it.
                                    List<ClassItem> unionList = unionClassItemMap.get(union.getUnion_id());
                                    if (unionList == null) {
                                        unionList = new ArrayList<>();
                                        unionList.add(classItem);
                                    } else {
                                        unionList.add(classItem);
                                    }
                                    unionClassItemMap.put(union.getUnion_id(), unionList);
                                    break;
                                }
                            }


                        }
                    }


                    if (!fromUnion) {
                        // Type 1 marks a standalone class, keyed by its goods_id and carrying its
                        // ClassItem.
                        classItemObjects.add(new SortItem(subOrder.in_cart_at, 1, subOrder.goods_id, classItem));
                    }


                }

                // a union group sorts by the latest in-cart time of its classes
                for (Map.Entry<String, List<ClassItem>> unionItem : unionClassItemMap.entrySet()) {
                    long inCartAt = 0;
                    for (ClassItem classItem : unionItem.getValue()) {
                        if (classItem.subOrder.in_cart_at > inCartAt) {
                            inCartAt = classItem.subOrder.in_cart_at;
                        }
                    }
                    // Type 2 entries carry the union id as key and no class item; their members
                    // are looked up in the map during layout.
                    classItemObjects.add(new SortItem(inCartAt, 2, unionItem.getKey(), null));
                }


                // Sorts entries newest in-cart time first: the comparator returns -1 when o1 is
                // later and 1 otherwise, and never returns 0.
                Collections.sort(classItemObjects, new Comparator<SortItem>() {
                    @Override
                    public int compare(SortItem o1, SortItem o2) {
                        if (o1.inCartAt - o2.inCartAt > 0) {
                            return -1;
                        }

                        return 1;
                    }
                });


                int allSize = classItemObjects.size();


                // allIndex counts every sort entry, union groups included. The leading 10 dp
                // spacer therefore appears only when the first entry is standalone, and the
                // closing 10 dp spacer only after a standalone last entry. Any other standalone
                // class is followed by a 1 dp line with a 16 dp margin, while union groups bring
                // their own 10 dp spacers.
                int allIndex = 0;
                for (SortItem sortItem : classItemObjects) {

                    if (sortItem.type == 1) {

                        if (allIndex == 0) {
                            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
                        }

                        items.add(sortItem.classItem);

                        if (allIndex == allSize - 1) {
                            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
                        } else {
                            items.add(new Spacer(DensityUtils.dpToPx(1), (DensityUtils.dpToPx(16))));
                        }


                    } else {

                        if (unionClassItemMap.containsKey(sortItem.key)) {
                            List<ClassItem> classItemList = unionClassItemMap.get(sortItem.key);
                            if (classItemList != null) {


                                // Members of a union are shown in ascending order of the sort
                                // value copied from class_list.
                                Collections.sort(classItemList, new Comparator<ClassItem>() {
                                    @Override
                                    public int compare(ClassItem o1, ClassItem o2) {
                                        if (o1.sortIndex - o2.sortIndex > 0) {
                                            return 1;
                                        }

                                        return -1;
                                    }
                                });

                                // Finds the union data whose union_id matches this group's key; it
                                // feeds the header's discount text and the prize row.
                                GetUnionResponse.Data data = null;
                                if (order.union_info != null) {

                                    for (GetUnionResponse.Data union : order.union_info) {
                                        if (union.getUnion_id().equals(sortItem.key)) {
                                            data = union;
                                            break;
                                        }

                                    }

                                }


                                items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
                                // The header takes the order number of the group's first class
                                // after sorting. Members are separated by 1 dp lines with a 16 dp
                                // margin, but no line follows the last member.
                                items.add(new UnionHeaderItem(classItemList.get(0).subOrder.order_no, data));
                                items.add(new Spacer(DensityUtils.dpToPx(1), (0)));


                                int classIndex = 0;
                                for (ClassItem classItem : classItemList) {

                                    items.add(classItem);

                                    if (classIndex < classItemList.size() - 1) {
                                        items.add(new Spacer(DensityUtils.dpToPx(1), (DensityUtils.dpToPx(16))));
                                    }

                                    classIndex++;
                                }
                                // A prize row is added only when the union lists at least one
                                // material entry.
                                if (data.getMaterials_info().size() > 0) {
                                    items.add(new Spacer(DensityUtils.dpToPx(1), (0)));
                                    items.add(new MaterialPrizeItem(data));
                                }
                                items.add(new Spacer(DensityUtils.dpToPx(10), (0)));


                            }

                        }


                    }
                    allIndex++;
                }

            }
        } else if (productType == Order3.ProductType.LiveClass || productType == Order3.ProductType.SubLiveClass) {
            // Live, sub-live, offline and all other single orders show only the first sub-order,
            // with a 10 dp spacer on each side.
            ClassItem classItem = new ClassItem(order);
            classItem.subOrder = order.various.get(0);
            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
            items.add(classItem);
            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
        } else if (productType == Order3.ProductType.OfflineClass) {
            ClassItem classItem = new ClassItem(order);
            classItem.subOrder = order.various.get(0);
            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
            items.add(classItem);
            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
        } else {
            ClassItem classItem = new ClassItem(order);
            classItem.subOrder = order.various.get(0);
            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
            items.add(classItem);
            items.add(new Spacer(DensityUtils.dpToPx(10), (0)));
        }

        // The price row takes total and real price from the order and adds up the coupon of each
        // sub-order with a positive coupon_price. Example: coupons of 300, 0 and 200 give 500.
        PriceItem priceItem = new PriceItem();
        priceItem.realPrice = order.real_price;
        priceItem.totalPrice = totalPrice;
        priceItem.couponPrice = 0;
        if (order.various != null) {
            for (SubOrder subOrder : order.various) {
                if (subOrder.coupon_price > 0) {
                    priceItem.couponPrice += subOrder.coupon_price;
                }
            }
        } else if (order.coupon_price > 0) {
            priceItem.couponPrice = order.coupon_price;
        }
        items.add(priceItem);

        FooterItem footerItem = new FooterItem();
        footerItem.state = orderState;
        footerItem.orderNo = order.order_no;
        footerItem.orderAt = order.order_at;
        footerItem.paymentNo = order.payment_no;

        // When the first sub-order has the same order number as the order, its channel and charge
        // time are used; otherwise the order's own values are used.
        if (order.various != null && order.various.size() > 0 && order.order_no.equals(order.various.get(0).order_no)) {
            footerItem.channel = order.various.get(0).channel;
            footerItem.chargeAt = order.various.get(0).charge_at;
        } else {
            footerItem.channel = order.channel;
            footerItem.chargeAt = order.charge_at;
        }


        // Channel codes become display labels by substring. The checks nest so that "zxb" wins
        // over "wx", which wins over "ali", and anything else gets the fallback label. A null
        // channel stays null.
        if (footerItem.channel != null) {
            String channel = footerItem.channel;
            String aliOrOther = channel.contains("ali") ? "支付宝" : "其他";
            String wxOrOther = channel.contains("wx") ? "微信" : aliOrOther;
            footerItem.channel = channel.contains("zxb") ? "质心币" : wxOrOther;
        }


        items.add(footerItem);
    }

    /**
     * Sets inCart on the first header, so its button shows the added state and ignores later taps,
     * then refreshes the row at that header's index.
     */
    public void markSubOrderAdded() {
        int i = 0;
        for (Object item : items) {
            if (item instanceof HeaderItem) {
                ((HeaderItem) item).inCart = 1;
                break;
            }
            i++;
        }

        notifyItemChanged(i);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Object> getItems() {
        return items;
    }


    /**
     * Builds "date   price   textNum", or "date   textNum" when price is empty, and places a
     * vertical line image on the middle character of each three-space gap. Example: a date of
     * length 10 and a price of length 5 put the spans at index 11 and 19.
     */
    private SpannableString buildPriceLine(String date, String price, String textNum) {
        int length = date.length() + price.length() + textNum.length();
        int start = 0;
        int end = 0;

        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_small_vertical_line);
        // The drawable's bounds are set to its minimum size before VerticalLineSpan uses it.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        if (price.length() == 0) {
            SpannableString spannableString = new SpannableString(date + "   " + textNum);
            VerticalLineSpan verticalLineSpan = new VerticalLineSpan(drawable, 1);
            start = date.length() + 1;
            end = start + 1;

            spannableString.setSpan(verticalLineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        } else {
            SpannableString spannableString = new SpannableString(date + "   " + price + "   " + textNum);

            VerticalLineSpan verticalLineSpan = new VerticalLineSpan(drawable, 1);
            start = date.length() + 1;
            end = start + 1;
            spannableString.setSpan(verticalLineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            verticalLineSpan = new VerticalLineSpan(drawable, 1);
            start = date.length() + 3 + price.length() + 1;
            end = start + 1;
            spannableString.setSpan(verticalLineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }


    }

    /**
     * Divider row: a height in pixels and a margin value, both handed to CommonDividerVH at bind
     * time.
     */
    public static class Spacer {
        public int height;
        public int marginTop;

        public Spacer(int height, int marginTop) {
            this.height = height;
            this.marginTop = marginTop;
        }

        public static int getHeight(Spacer spacer) {
            return spacer.height;
        }

        public static int getMarginTop(Spacer spacer) {
            return spacer.marginTop;
        }
    }

    /**
     * Union gift row holding the union data; its materials_info quantities are added up when the
     * row is bound.
     */
    public static class MaterialPrizeItem {
        public GetUnionResponse.Data unionData;

        public MaterialPrizeItem(GetUnionResponse.Data unionData) {
            this.unionData = unionData;
        }

        public static GetUnionResponse.Data getUnionData(MaterialPrizeItem item) {
            return item.unionData;
        }
    }

    /**
     * Union header row. orderNo comes from the group's first class and is sent to the union screen
     * on tap; unionData is null when no union id matched the group's key.
     */
    public static class UnionHeaderItem {
        public String orderNo;
        public GetUnionResponse.Data unionData;

        public UnionHeaderItem(String orderNo, GetUnionResponse.Data unionData) {
            this.orderNo = orderNo;
            this.unionData = unionData;
        }

        public static GetUnionResponse.Data getUnionData(UnionHeaderItem item) {
            return item.unionData;
        }
    }

    /**
     * Display strings built by setOrder, each with null parts replaced by empty strings.
     */
    public static class AddressItem {
        public String receiver;
        public String mobile;
        public String addressDetail;
    }

    /**
     * Amounts in the integer unit that PriceFormatter formats. The discount is worked out at bind
     * time rather than stored.
     */
    public static class PriceItem {
        public int totalPrice;
        public int realPrice;
        public int couponPrice;
    }

    /**
     * Class row. order is the parent order and subOrder the sub-order shown; sortIndex is used
     * only to order members inside a union group.
     */
    public static class ClassItem extends OrderItem {
        public SubOrder subOrder;
        public int sortIndex;

        public ClassItem(Order3 order) {
            super(order);
        }
    }

    /**
     * Ordering entry for the multi-order layout: type 1 is a standalone class with classItem set,
     * and type 2 is a union group whose key is the union id, with classItem null.
     */
    public static class SortItem {
        public long inCartAt;
        public int type;
        public String key;
        public ClassItem classItem;

        public SortItem(long inCartAt, int type, String key, ClassItem classItem) {
            this.inCartAt = inCartAt;
            this.type = type;
            this.key = key;
            this.classItem = classItem;
        }
    }

    /**
     * state decides which payment lines appear; orderAt and chargeAt are epoch seconds; after
     * setOrder, channel holds the display label rather than the raw code.
     */
    public static class FooterItem {
        public int state;
        public String orderNo;
        public long orderAt;
        public long chargeAt;
        public String channel;
        public String paymentNo;
    }

    /**
     * inCart is 0 by default and set to 1 by markSubOrderAdded; the header button reads it to
     * choose its label and whether a tap adds to the cart.
     */
    public static class HeaderItem extends OrderItem {
        public String statusText;
        public int inCart;

        public HeaderItem(Order3 order) {
            super(order);
        }
    }

    /**
     * Base type carrying the parent order for header and class rows.
     */
    public static class OrderItem {
        public Order3 order;

        public OrderItem(Order3 order) {
            this.order = order;
        }
    }

    /**
     * The whole row is clickable and passes its adapter position to the shared listener. The
     * SensorsData helper records the click after the listener runs.
     */
    public static class UnionPrizeVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnTitleClickListener listener;
        public TextView titleView;

        public UnionPrizeVH(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text1);
            view.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            OnTitleClickListener clickListener = listener;
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * At creation it adds a right-arrow drawable to the title, and taps anywhere on the row go to
     * the shared listener.
     */
    public static class UnionHeaderVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnTitleClickListener listener;
        public TextView titleView;

        public UnionHeaderVH(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text1);
            Drawable drawable = titleView.getContext().getResources().getDrawable(R.drawable.icon_right_arrow);
            drawable.setBounds(0, 0, DensityUtils.dpToPx(10), DensityUtils.dpToPx(10));
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            view.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            OnTitleClickListener clickListener = listener;
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * The layout root itself must be a TextView, because it is cast directly.
     */
    public static class AddressVH extends RecyclerView.ViewHolder {
        public TextView addressView;

        public AddressVH(View view) {
            super(view);
            addressView = (TextView) view;
        }

        public TextView getAddressView() {
            return addressView;
        }
    }

    /**
     * text1 holds the total, text2 the discount, text3 the real price and text4 the coupon amount.
     */
    public static class PriceVH extends RecyclerView.ViewHolder {
        public TextView totalPriceView;
        public TextView discountView;
        public TextView realPriceView;
        public TextView couponView;

        public PriceVH(View view) {
            super(view);
            totalPriceView = (TextView) view.findViewById(R.id.text1);
            discountView = (TextView) view.findViewById(R.id.text2);
            realPriceView = (TextView) view.findViewById(R.id.text3);
            couponView = (TextView) view.findViewById(R.id.text4);
        }
    }

    /**
     * The root, action and action2 views share this onClick. The listener tells them apart by tag,
     * or by the root's container id.
     */
    public static class ClassVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnTitleClickListener listener;
        public TextView titleView;
        public SuperTextView leftNumView;
        public TextView priceView;
        public TextView timeView;
        public TextView refundView;
        public TextView presentView;
        public SuperTextView actionButton;
        public SuperTextView action2Button;
        public View presentLayout;
        public TextView groupStateView;
        public TextView teacherView;

        public ClassVH(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            leftNumView = (SuperTextView) view.findViewById(R.id.tv_left_num);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            refundView = (TextView) view.findViewById(R.id.tv_refund);
            presentView = (TextView) view.findViewById(R.id.tv_present);
            actionButton = (SuperTextView) view.findViewById(R.id.tv_action);
            action2Button = (SuperTextView) view.findViewById(R.id.tv_action2);
            presentLayout = view.findViewById(R.id.ll_present);
            groupStateView = (TextView) view.findViewById(R.id.tv_group_state);
            teacherView = (TextView) view.findViewById(R.id.tv_teacher);
            view.setOnClickListener(this);
            actionButton.setOnClickListener(this);
            action2Button.setOnClickListener(this);
        }

        public SuperTextView getActionButton() {
            return actionButton;
        }

        public SuperTextView getAction2Button() {
            return action2Button;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public SuperTextView getLeftNumView() {
            return leftNumView;
        }

        public View getPresentLayout() {
            return presentLayout;
        }

        public TextView getGroupStateView() {
            return groupStateView;
        }

        public TextView getTeacherView() {
            return teacherView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getPriceView() {
            return priceView;
        }

        public TextView getRefundView() {
            return refundView;
        }

        public TextView getPresentView() {
            return presentView;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            OnTitleClickListener clickListener = listener;
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        public void bindListener(OnTitleClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * The layout root itself must be a TextView; it gets all footer lines as one multi-line
     * string.
     */
    public static class FooterVH extends RecyclerView.ViewHolder {
        public TextView footerView;

        public FooterVH(View view) {
            super(view);
            footerView = (TextView) view;
        }

        public TextView getFooterView() {
            return footerView;
        }
    }

    /**
     * Only the two buttons get click listeners; a tap on the header root goes nowhere.
     */
    public static class HeaderVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnTitleClickListener listener;
        public TextView stateView;
        public SuperTextView button1;
        public SuperTextView button2;
        public TextView textView;

        public HeaderVH(View view) {
            super(view);
            stateView = (TextView) view.findViewById(R.id.tv_state);
            button1 = (SuperTextView) view.findViewById(R.id.btn_1);
            button2 = (SuperTextView) view.findViewById(R.id.btn_2);
            textView = (TextView) view.findViewById(R.id.text1);
            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            OnTitleClickListener clickListener = listener;
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        public void bindListener(OnTitleClickListener listener) {
            this.listener = listener;
        }
    }
}
