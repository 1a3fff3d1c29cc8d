/*
 * Lists quark transactions in a RecyclerView built on LoadMoreAdapter, with each row backed by a
 * QuarkDetailItem whose transaction is what getItem returns and what the holder displays.
 * onCreateItemViewHolder inflates a row and gives it the shared clickListener, and QuarkDetailVH
 * passes its clicks to handleClick with the current position. The clickListener forwards clicks on
 * btn_to_pay, with the row's item, to the OnPayClickListener. Data arrives through setDetails,
 * addDetails and updateTransaction, and each of them ends with a notify call.
 */
package com.melrato.app.adapter.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.quark.QuarkTransaction;
import com.melrato.app.widget.BaseViewHolder;
import com.melrato.app.widget.LoadMoreAdapter;

import app.config.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuarkDetailAdapter extends LoadMoreAdapter {

    /**
     * Backing list: getRealItemCount reports its size, and getItem and the click path index into
     * it.
     */
    public List<QuarkDetailItem> details = new ArrayList<>();

    public OnPayClickListener payListener;

    @Override
    public Object getItem(int position) {
        // Returns the wrapped transaction rather than the item; position must be a valid index
        // into details.
        return details.get(position).transaction;
    }

    public interface OnPayClickListener {
        void onPayClick(View v, int index, QuarkDetailItem detail);
    }

    //条目点击事件的监听器
    public BaseViewHolder.ViewHolderClickListener clickListener = new BaseViewHolder.ViewHolderClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Only the pay button is forwarded, and clicks on any other view are dropped. The
            // position is used directly as an index into details, so it must still be in range
            // when the click arrives.
            switch (v.getId()) {
                case R.id.btn_to_pay:
                    if (payListener != null){
                        payListener.onPayClick(v, position, details.get(position));
                    }
                    break;

                default:
                    break;
            }

        }


    };


    public QuarkDetailAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public QuarkDetailItem getDetail(int pos) {
        // Out-of-range positions, including -1, give null instead of throwing.
        if (pos >= 0 && pos < details.size()) {
            return details.get(pos);
        } else {
            return null;
        }
    }

    /**
     * newDetails must not be null; addAll would throw.
     */
    public void addDetails(List<QuarkDetailItem> newDetails) {
        details.addAll(newDetails);
        notifyDataSetChanged();
    }

    /**
     * Null empties the current list; otherwise the caller's list object itself is kept, not a
     * copy.
     */
    public void setDetails(List<QuarkDetailItem> newDetails) {
        if (newDetails == null) {
            details.clear();
            notifyDataSetChanged();
            return;
        }
        details = newDetails;
        notifyDataSetChanged();
    }

    public void setPayListener(OnPayClickListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Swaps only the transaction inside the existing item, keeping kind, flags and extra, then
     * redraws that row; index must be in range.
     */
    public void updateTransaction(QuarkTransaction transaction, int index) {
        details.get(index).transaction = transaction;
        notifyItemChanged(index);
    }

    //获取有效的条数
    @Override
    public int getRealItemCount() {
        return details.size();
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quark_detail, parent, false);
        // Every created holder gets the same listener instance, which reads details at click time
        // and so sees the list as it is then.
        BaseViewHolder<QuarkTransaction> holder = new QuarkDetailVH(v);
        //设置 item 点击事件
        holder.setClickListener(clickListener);
        return holder;
    }

    public static class QuarkDetailVH extends BaseViewHolder<QuarkTransaction> implements View.OnClickListener {
        public TextView operateAmountView;
        public TextView operateTypeView;
        public TextView quarkLeftView;
        public TextView timeView;
        public TextView serialNumberView;
        public TextView stateView;

        public Button payButton;

        public QuarkDetailVH(View itemView) {
            super(itemView);
        }

        @Override
        public void findViews() {
            operateAmountView = itemView.findViewById(R.id.tv_operate_amount);
            operateTypeView = itemView.findViewById(R.id.tv_operate_type);
            quarkLeftView = itemView.findViewById(R.id.tv_quark_left);
            timeView = itemView.findViewById(R.id.tv_time);
            serialNumberView = itemView.findViewById(R.id.tv_serial_number);
            stateView = itemView.findViewById(R.id.tv_state);
            payButton = itemView.findViewById(R.id.btn_to_pay);

            payButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows rows that have moved since they
            // were bound.
            handleClick(getAdapterPosition(), v);
        }

        @Override
        public void bindData(QuarkTransaction data) {
            // The price is text parsed as a float, and a positive value gets a plus sign: "12.5"
            // shows as "+12.5", while "-3" or "0" show as given. Text that does not parse throws
            // NumberFormatException.
            if (Float.valueOf(data.getPrice()) > 0){
                operateAmountView.setText("+" + data.getPrice());
            } else {
                operateAmountView.setText(data.getPrice());
            }

            operateTypeView.setText(operationLabel(data.getOperation()));
            quarkLeftView.setText("余额 " + data.getOriginal_amount());
            // order_at counts seconds and is multiplied by 1000 because Date takes milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat(PrefKeys.DATE_FORMAT_LONG);
            timeView.setText(sdf.format(
                    new Date(1000L * data.getOrder_at())));
            serialNumberView.setText("订单号: " + data.getOrder_no());

            // Every branch sets the visibility of both views because holders are reused across
            // rows. Only "waiting" shows the pay button, and unknown states hide both views.
            String state = data.getState();
            if ("finish".equals(state)) {
                stateView.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                stateView.setText("已完成");
            } else if ("cancel".equals(state)) {
                stateView.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                stateView.setText("已取消");
            } else if ("processing".equals(state)) {
                stateView.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                stateView.setText("处理中");
            } else if ("waiting".equals(state)) {
                stateView.setVisibility(View.GONE);
                payButton.setVisibility(View.VISIBLE);
            } else if ("timeout".equals(state)) {
                stateView.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                stateView.setText("已超时");
            } else {
                stateView.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
            }

        }

        /**
         * Maps an operation code to its label; unknown or null codes give an empty label.
         */
        private String operationLabel(String operation) {
            if ("withdraw".equals(operation)) {
                return "提现";
            } else if ("deposit".equals(operation)) {
                return "充值";
            } else if ("consumption".equals(operation)) {
                return "消费";
            } else if ("refund".equals(operation)) {
                return "退款";
            } else {
                return "";
            }
        }

    }

    /**
     * Row model; this adapter reads only its transaction field.
     */
    public static class QuarkDetailItem {
        public QuarkTransaction transaction;
        public int kind;
        public int flags;
        public int extra;
    }
}
