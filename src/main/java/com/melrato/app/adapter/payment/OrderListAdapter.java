/*
 * Shows a paged list of orders in a RecyclerView, where a null entry in the orders list stands for
 * the loading footer row and every other entry is an order row. Callers fill the list through
 * setOrders, addOrders, addOrder and updateOrder. getItemViewType then picks the holder type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands each order row to
 * the action that OrderActionResolver picks, which fills the holder using the activity. Clicks on
 * an order row and on its buttons all go to one OnTitleClickListener, with the clicked view and
 * the row position.
 */
package com.melrato.app.adapter.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.payment.order.OrderListAty;
import com.melrato.app.bean.order.Order;

import app.navigator.OnTitleClickListener;
import ui.order.OrderAction;
import ui.order.OrderActionResolver;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list read by every method; it may hold null entries, which are shown as the footer
     * row.
     */
    public List<Order> orders = new ArrayList<>();
    public final int itemViewType = 1;
    public final int footerViewType = 2;
    /**
     * Handed to each order holder only when that holder is created, so it must be set before the
     * first rows are built; holders made earlier keep the listener they were given.
     */
    public OnTitleClickListener itemClickListener;
    /**
     * Passed to each action's bind call; while it is null, order rows are not bound at all.
     */
    public OrderListAty activity;

    public OrderListAdapter(OrderListAty activity) {
        this.activity = activity;
    }

    /**
     * Appends a page of orders; null or empty input appends nothing but still refreshes the whole
     * list.
     */
    public void addOrders(List<Order> orders) {
        if (orders != null && !orders.isEmpty()) {
            this.orders.addAll(orders);
        }
        notifyDataSetChanged();
    }

    /**
     * A non-null list is kept as the same object rather than copied, so later changes to the
     * caller's list reach the adapter; null empties the current list instead.
     */
    public void setOrders(List<Order> orders) {
        if (orders == null) {
            this.orders.clear();
        } else {
            this.orders = orders;
        }
        notifyDataSetChanged();
    }

    public Order getOrder(int pos) {
        return orders.get(pos);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * A null slot yields footer type 2 and anything else item type 1, so the position of a null
     * decides where the footer appears.
     */
    @Override
    public int getItemViewType(int position) {
        //如果 orders 的 这个position对应的位置 数据为空 则报告为footer
        if (orders.get(position) == null) {
            return footerViewType;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the switch, so it is null for footer rows; only the item branch uses it.
        Order order = orders.get(position);
        switch (getItemViewType(position)) {
            // Footer rows need no binding.
            case itemViewType:
                OrderAdapterVH vh = (OrderAdapterVH) holder;
                // The resolver picks, per order, the action that fills the row; when it returns
                // null the holder is not bound.
                OrderAction action = OrderActionResolver.resolve(order);
                if (action != null && activity != null) {
                    action.bind(activity, vh, order, position);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case itemViewType:
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order, parent, false);
                holder = new OrderAdapterVH(v);
                //设置 item 点击事件
                ((OrderAdapterVH) holder).setItemClickListener(itemClickListener);
                break;
            default:
                //此类型为 底部加载视图
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_list_footer, parent, false);
                // Any view type other than 1 gets a footer holder.
                holder = new FooterVH(v);
                break;
        }
        return holder;
    }

    /**
     * Appends without calling notify, so the RecyclerView shows the new entry only after a later
     * notify call.
     */
    public void addOrder(Order order) {
        orders.add(order);
    }

    /**
     * Holds the views of one order row; the row itself and all eight buttons use this holder as
     * their click handler.
     */
    public static class OrderAdapterVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView stateView;
        public TextView info1View;
        public TextView info2View;

        public LinearLayout bottomBar;

        public TextView payButton;

        public TextView classCardButton;

        public TextView refundButton;

        public TextView cancelButton;

        public TextView seeLiveButton;
        public TextView holdingSeatButton;

        public TextView deliveryInfoButton;

        public SuperTextView groupShareButton;
        public OnTitleClickListener itemClickListener;

        public OrderAdapterVH(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            stateView = itemView.findViewById(R.id.tv_state);
            info1View = itemView.findViewById(R.id.tv_info1);
            info2View = itemView.findViewById(R.id.tv_info2);
            bottomBar = itemView.findViewById(R.id.ll_bottombar);
            payButton = itemView.findViewById(R.id.btn_pay);
            classCardButton = itemView.findViewById(R.id.btn_ClassCard);
            refundButton = itemView.findViewById(R.id.btn_refund);
            cancelButton = itemView.findViewById(R.id.btn_cancel);
            seeLiveButton = itemView.findViewById(R.id.btn_see_live);
            holdingSeatButton = itemView.findViewById(R.id.btn_holding_seat);
            deliveryInfoButton = itemView.findViewById(R.id.btn_delivery_info);
            groupShareButton = itemView.findViewById(R.id.btn_group_share);

            itemView.setOnClickListener(this);
            payButton.setOnClickListener(this);
            classCardButton.setOnClickListener(this);
            refundButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            seeLiveButton.setOnClickListener(this);
            holdingSeatButton.setOnClickListener(this);
            deliveryInfoButton.setOnClickListener(this);
            groupShareButton.setOnClickListener(this);
        }

        public void setItemClickListener(OnTitleClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's
                // position waits for a layout pass; the clicked view is passed along so the
                // listener can tell the row apart from each button.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setItemClickListener(OnTitleClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public static class FooterVH extends RecyclerView.ViewHolder {

        public FooterVH(View itemView) {
            super(itemView);

        }
    }

    /**
     * Linear search for the first non-null order whose order_no equals the argument. When nothing
     * matches it returns 0, the same result as a match in the first slot: a match in slot 3 gives
     * 3, and no match gives 0.
     */
    public int findPositionByOrderNo(String order_no) {
        int index = 0;
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            if (order != null && order.order_no.equals(order_no)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Replaces the entry and redraws only that row; index must lie in 0..size-1 or set throws
     * IndexOutOfBoundsException.
     */
    public void updateOrder(int index, Order order) {
        orders.set(index, order);
        notifyItemChanged(index);
    }

    /**
     * 遍历所有已下单且为在线课、直播课、混合直播或虚拟币类型的订单，通知其重新绑定
     */
    public void refreshActionableItems() {
        // Skips footer nulls and notifies only matching rows so that they rebind; for slots
        // [OnlineClass in state Ordered, null, LiveClass in another state], only row 0 is
        // notified.
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            if (order == null) {
                continue;
            }
            boolean canRefresh = order.getProductType() == Order.ProductType.OnlineClass
                    || order.getProductType() == Order.ProductType.LiveClass
                    || order.getProductType() == Order.ProductType.MixLive
                    || order.getProductType() == Order.ProductType.ZhixinCoin;
            if (canRefresh && order.getOrderState() == Order.State.Ordered) {
                notifyItemChanged(i);
            }
        }
    }
}
