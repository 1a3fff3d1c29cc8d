/*
 * Lists redeemed coupons. The list is replaced with setHistoryList or extended with appendHistory,
 * and each row shows the code, subject, price and redemption time.
 */
package com.melrato.app.adapter.coupon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.coupon.CouponHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponHistoryAdapter extends RecyclerView.Adapter<CouponHistoryAdapter.CouponHistoryVH> {

    public List<CouponHistory> historyList = new ArrayList<>();

    /**
     * Adds to the current list, which after setHistoryList is the caller's own list object, then
     * redraws every row.
     */
    public void appendHistory(List<CouponHistory> history) {
        this.historyList.addAll(history);
        notifyDataSetChanged();
    }

    public void setHistoryList(List<CouponHistory> history) {
        // Keeps the given list itself rather than a copy, so later changes to it appear after the
        // next refresh.
        this.historyList = history;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @NonNull
    @Override
    public CouponHistoryAdapter.CouponHistoryVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_coupon_history, viewGroup, false);
        return new CouponHistoryAdapter.CouponHistoryVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponHistoryAdapter.CouponHistoryVH vh, int i) {
        CouponHistory coupon = historyList.get(i);
        vh.codeView.setText("兑换码: " + coupon.getCode());
        vh.titleView.setText(coupon.getSubject());
        vh.priceView.setText("¥" + coupon.getPrice());

        // used_at is in seconds; the 1000L factor makes the multiplication long so large counts
        // cannot overflow int, and the result prints as year, month and day with hour and minute.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年M月dd日 H:mm");
        Date endDate = new Date(coupon.getUsed_at() * 1000L);
        vh.timeView.setText("兑换时间: " + sdf1.format(endDate));
    }

    public static class CouponHistoryVH extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView priceView;
        public TextView codeView;

        public CouponHistoryVH(@NonNull View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.tv_coupon_code);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

}
