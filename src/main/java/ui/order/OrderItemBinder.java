/*
 * Fills one row of the order list: the title, the info lines, the state label, and which action
 * buttons show and what they do. bind runs the base bind first, then sets click handlers on the
 * row and every button, then picks the visible buttons and the state text. Group-buy orders
 * (activity_type 1) follow their own branch, which depends on both the order state and
 * activity_info.state and returns early. All other orders go through a switch on the order state.
 * Unpaid orders show a countdown against a 30-minute window, measured from order_at in seconds.
 */
package ui.order;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.melrato.app.R;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.payment.order.OrderListAty;
import com.melrato.app.activity.payment.order.detail.OrderDetailAty;
import com.melrato.app.adapter.payment.OrderListAdapter;
import com.melrato.app.bean.order.Order;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.PrefKeys;
import app.ui.address.DeliveryInfoDialog;
import app.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class OrderItemBinder extends OrderAction{

    @Override
    public void bind(OrderListAty aty, OrderListAdapter.OrderAdapterVH holder, Order order, int position) {
        // The base bind runs first, so every setting below is applied on top of it.
        super.bind(aty, holder, order, position);
        int type = order.activity_type;
        // Only activity_type 1 counts as a group buy; any other value takes the regular path.
        boolean isGroup = type == 1;
        // Tapping anywhere on the row opens the detail screen for this order.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                OrderDetailAty.start(aty, order);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Drawable drawable = holder.titleView.getResources().getDrawable(R.drawable.icon_order_live);
        // Falls back to subject when live_subject is null or empty.
        String name = TextUtils.isEmpty(order.live_subject) ? order.subject : order.live_subject;
        holder.titleView.setText(isGroup ? name + " (团购)" : name);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        holder.info1View.setText("班型  在线直播课程    座位  在线直播无限制");
        // order_at holds seconds since the epoch, so it is scaled by 1000 into the milliseconds
        // Date expects.
        String content = "创建于" + new SimpleDateFormat(PrefKeys.DATE_FORMAT_LONG).format(new Date(order.order_at * 1000L));


        content += "    订单号  " + order.order_no;
        holder.info2View.setText(content);
        // The width is reset to wrap-content on each bind, because a recycled holder may still
        // carry the wider 160dp width that an unpaid order sets below.
        holder.payButton.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The pay listener gets this binder, the order and the row position, so the payment flow
        // acts on the same order and row.
        holder.payButton.setOnClickListener(new PayClickListener(this, order, aty, position));
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                aty.showCancelDialog(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.seeLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the live course only when the order has a class id.
                if (!TextUtils.isEmpty(order.getClassId())){
                    LiveClassDetailAty.openLiveCourseDetail(aty, order.getClassId(), "0");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.refundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.deliveryInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                DeliveryInfoDialog.show(v.getContext(), "", "", "");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.groupShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Stays empty unless a branch below assigns it; the last assignment wins.
        String state = "";
        if (isGroup){
            show(holder.bottomBar);
            state = "未支付";
            // In the group branch, any state other than Ordered is first labelled as cancelled.
            // The Payed and activity-state-3 checks below may then replace that label.
            if (order.getOrderState() == Order.State.Ordered) {
                show(holder.payButton);
                show(holder.cancelButton);
                long now = System.currentTimeMillis() / 1000;
                // unpaid orders may be paid within 30 minutes
                if ((now - order.order_at) < (60 * 30)) {
                    // The remaining seconds of the window are split into minutes and seconds. For
                    // example, an order placed 1000 seconds ago leaves 800, shown as 13 and 20.
                    // The text is fixed at bind time and does not count down by itself.
                    long diff = 60 * 30 - (now - order.order_at);
                    int minute = (int) (diff / 60);
                    int second = (int) (diff % 60);
                    String time = String.format("%1$02d分%2$02d秒", minute, second);
                    holder.payButton.setText("付款(剩余" + time + ")");
                    holder.payButton.getLayoutParams().width = DensityUtils.dp2px(aty, 160.0F);
                }
                else {
                    // At or past 30 minutes the button stays visible and widened but shows the
                    // timed-out text.
                    holder.payButton.setText("付款(已超时)");
                    holder.payButton.getLayoutParams().width = DensityUtils.dp2px(aty, 160.0F);
                }
            }
            else {
                state = "已取消";
            }
            // activity_info must be non-null for group orders, since its state is read here for
            // every group order.
            int activityState = order.activity_info.state;
            if (order.getOrderState() == Order.State.Payed){
                // For a paid order, activity state 1 shows sharing and state 2 shows the live
                // course and, where allowed, refund. Either state also shows delivery info when
                // address_id is set and is not "0".
                if (activityState == 1){
                    show(holder.groupShareButton);
                    if (!TextUtils.isEmpty(order.address_id) && !"0".equals(order.address_id)){
                        show(holder.deliveryInfoButton);
                    }
                    state = "拼团进行中";
                }
                if (activityState == 2){
                    show(holder.seeLiveButton);
                    if (order.canRefundForLive()){
                        show(holder.refundButton);
                    }
                    else {
                        hide(holder.refundButton);
                    }
                    if (!TextUtils.isEmpty(order.address_id) && !"0".equals(order.address_id)){
                        show(holder.deliveryInfoButton);
                    }
                    state = "拼团成功";
                }
            }
            // Activity state 3 sets the label whatever the order state. Refunded orders also keep
            // delivery info; all others get the expired label.
            if (activityState == 3){
                if (order.getOrderState() == Order.State.Refunded){
                    if (!TextUtils.isEmpty(order.address_id) && !"0".equals(order.address_id)){
                        show(holder.deliveryInfoButton);
                    }
                    state = "已退款";
                }
                else {
                    state = "团购已失效";
                }
            }
            holder.stateView.setText(state);
            // Returns so the regular-order switch never runs for group orders.
            return;
        }

        // Each case sets the bottom bar's visibility. Cases that hide the bar leave the buttons
        // inside it as they were.
        switch (order.getOrderState()){
            case Init:
                hide(holder.bottomBar);
                break;
            case Ordered:
                show(holder.bottomBar);
                show(holder.payButton);
                show(holder.cancelButton);
                long now = System.currentTimeMillis() / 1000;
                // Same 30-minute countdown as in the group branch.
                if ((now - order.order_at) < (60 * 30)) {
                    long diff = 60 * 30 - (now - order.order_at);
                    int minute = (int) (diff / 60);
                    int second = (int) (diff % 60);
                    String time = String.format("%1$02d分%2$02d秒", minute, second);
                    holder.payButton.setText("付款(剩余" + time + ")");
                    holder.payButton.getLayoutParams().width = DensityUtils.dp2px(aty, 160.0F);
                }
                else {
                    holder.payButton.setText("付款(已超时)");
                    holder.payButton.getLayoutParams().width = DensityUtils.dp2px(aty, 160.0F);
                }
                hide(holder.classCardButton);
                hide(holder.seeLiveButton);
                hide(holder.holdingSeatButton);
                hide(holder.refundButton);
                state = "未支付";
                break;
            // Orders obtained by redeem code are shown the same way as paid ones.
            case ByRedeemCode:
            case Payed:
                show(holder.bottomBar);
                show(holder.seeLiveButton);
                if (order.canRefundForLive()){
                    show(holder.refundButton);
                }
                else {
                    hide(holder.refundButton);
                }
                if (!TextUtils.isEmpty(order.address_id) && !"0".equals(order.address_id)){
                    show(holder.deliveryInfoButton);
                }
                hide(holder.payButton);
                hide(holder.classCardButton);
                hide(holder.holdingSeatButton);
                hide(holder.cancelButton);
                state = "已完成";
                break;
            case Canceled:
                hide(holder.bottomBar);
                state = "已取消";
                break;
            case TimeOut:
                hide(holder.bottomBar);
                state = "已超时";
                break;
            case Refunded:
                hide(holder.bottomBar);
                state = "已退款";
                break;
            case Refunding:
                hide(holder.bottomBar);
                state = "退款中";
                break;
        }
        holder.stateView.setText(state);
    }
}
