/*
 * Supplies expression images to a RecyclerView from the expression list in App's expression
 * config, loading each image with Glide into a per-row image button. The type string picks a phone
 * or a pad row layout. Taps on the button report the view and the position to an
 * OnTitleClickListener.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.live.Expression;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigator.OnTitleClickListener;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChatExpressionAdapter extends RecyclerView.Adapter<ChatExpressionAdapter.ChatExpressionVH> {
    /**
     * Taken from App's expression config when the adapter is constructed.
     */
    public List<Expression.ExpressionBean> expressions =
            App.getInstance().getExpressionConfig().getExpression();
    public Context context;
    /**
     * Compared with "phone" and "pad" to pick the row layout.
     */
    public String type;
    public OnTitleClickListener onItemClickListener;

    public ChatExpressionAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    public void setOnItemClickListener(OnTitleClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public Expression.ExpressionBean getItem(int position) {
        return expressions.get(position);
    }

    @Override
    public int getItemCount() {
        return expressions.size();
    }

    @Override
    public void onBindViewHolder(ChatExpressionVH holder, int position) {
        Expression.ExpressionBean bean = expressions.get(position);
        // Each row's image is loaded from the bean's URL.
        Glide.with(context)
                .load(bean.getUrl())
                .into(holder.expressionButton);
    }

    @Override
    public ChatExpressionVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout is chosen by type; the two checks are independent of each other.
        if ("phone".equals(type)) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_expression, parent, false);
        }
        if ("pad".equals(type)) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_expression_pad, parent, false);
        }
        ChatExpressionVH chatExpressionVH = new ChatExpressionVH(view);
        // The listener is handed to the holder at creation, so setOnItemClickListener must be
        // called before rows are created.
        chatExpressionVH.setListener(onItemClickListener);
        return chatExpressionVH;
    }

    public static class ChatExpressionVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageButton expressionButton;
        public OnTitleClickListener clickListener;

        public ChatExpressionVH(View itemView) {
            super(itemView);
            expressionButton = itemView.findViewById(R.id.ib_expression);
            // Clicks are taken on the button, not on the whole row.
            expressionButton.setOnClickListener(this);
        }

        public void setListener(OnTitleClickListener listener) {
            clickListener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                // Arguments are the view, then the position, which is the reverse of the item
                // callbacks in the other adapters.
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
