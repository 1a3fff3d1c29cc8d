/*
 * Shows property change records in a RecyclerView, one row each with a title, a creation time and
 * a signed amount. setItems swaps in the list and redraws every row. onBindViewHolder formats each
 * entry into the three views that PropertyViewHolder looked up.
 */
package com.melrato.app.adapter.proton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.proton.MyPropertyBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PropertyViewHolder> {

    public List<MyPropertyBean.Data.PropertyInfo> items = new ArrayList<>();

    public Context context;

    public PaymentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list object itself, and getItemCount reads its size on each call.
     */
    public void setItems(List<MyPropertyBean.Data.PropertyInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NotNull
    @Override
    public PaymentAdapter.PropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_proton, parent, false);
        return new PaymentAdapter.PropertyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PaymentAdapter.PropertyViewHolder holder, int position) {
        MyPropertyBean.Data.PropertyInfo dataModel = items.get(position);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createdAt counts seconds and is multiplied by 1000 because Date takes milliseconds.
        Date date = new Date(1000L * dataModel.getCreatedAt());
        holder.dateView.setText(sdf.format(date));

        // String concatenation turns the title into text, so a null title prints as null.
        holder.titleView.setText("" + dataModel.getTitle());
        // A positive change shows a plus sign in orange, e.g. 5 gives "+5". Any other value shows
        // a minus sign and its absolute value in black, e.g. -3 gives "-3". When the change is
        // null, the price view keeps whatever it showed before.
        if (dataModel.getChangedNum() != null){
            if (dataModel.getChangedNum() > 0){
                holder.priceView.setText("+" + Math.abs(dataModel.getChangedNum()));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.brandColorOrange));
            } else {
                holder.priceView.setText("-" + Math.abs(dataModel.getChangedNum()));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }

        }

    }


    /**
     * Looks up the three text views once when the row is created, so binding only has to set text
     * and color.
     */
    public static class PropertyViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView priceView;
        public TextView dateView;

        public PropertyViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_proton);
            priceView = itemView.findViewById(R.id.tv_price);
            dateView = itemView.findViewById(R.id.tv_date);
        }

    }
}
