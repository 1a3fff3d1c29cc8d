/*
 * Pages user messages into a load-more list: setMessages replaces the rows and appendMessages adds
 * the next page at the end. Both drop messages whose extras is null before notifying. Each row
 * shows the message content and its date, and a tap goes through the holder's dispatchClick to the
 * listener given in setViewHolderListener.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.user.message.Message;
import com.melrato.app.widget.BaseViewHolder;
import com.melrato.app.widget.LoadMoreAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends LoadMoreAdapter {

    public Context context;

    public List<Message> messages;

    public MessageAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        this.messages = new ArrayList<>();
    }

    /**
     * Returns without notifying on a null list. Messages with null extras are left out because
     * bind reads extras.content; for example, three messages with one null extras append two rows.
     */
    public void appendMessages(List<Message> list) {
        List<Message> messages = new ArrayList<>();
        if (list == null) return;
        for (Message message : list) {
            if (message.extras != null) {
                messages.add(message);
            }
        }
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Unlike appendMessages, a null list still clears the rows and notifies.
     */
    public void setMessages(List<Message> list) {
        List<Message> messages = new ArrayList<>();
        if (list == null) {
            this.messages = messages;
        } else {
            for (Message message : list) {
                if (message.extras != null) {
                    messages.add(message);
                }
            }
            this.messages = messages;
        }
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    public Message getMessage(int position) {
        return messages.get(position);
    }

    /**
     * Must be set before holders are created. onCreateItemViewHolder hands it to each new holder,
     * so setting it later leaves existing holders with the old value.
     */
    public BaseViewHolder.ViewHolderClickListener viewHolderListener;
    public void setViewHolderListener(BaseViewHolder.ViewHolderClickListener listener) {
        this.viewHolderListener = listener;
    }

    /**
     * Counts only messages; getItem and getMessage index the same list.
     */
    @Override
    public int getRealItemCount() {
        return messages.size();
    }


    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_message, viewGroup, false);
        BaseViewHolder<Message> holder = new MessageViewHolder(itemView);
        holder.setClickListener(viewHolderListener);
        return holder;
    }

    public static class MessageViewHolder extends BaseViewHolder<Message> implements View.OnClickListener {
        public View markView;
        public TextView timeView;
        public TextView contentView;

        /**
         * Only calls super. The row views are looked up in initView, so bind relies on initView
         * having run first.
         */
        public MessageViewHolder(View v) {
            super(v);
        }

        @Override
        public void initView() {
            markView = findView(R.id.mark);
            timeView = (TextView) findView(R.id.tv_time);
            contentView = (TextView) findView(R.id.tv_content);
            itemView.setOnClickListener(MessageViewHolder.this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            dispatchClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void bind(Message data) {
            contentView.setText(data.extras.content);
            // date is in seconds and is scaled to milliseconds for Date, then formatted with the
            // short-date pattern in the default time zone.
            Date date = new Date(data.date * 1000L);
            SimpleDateFormat format = new SimpleDateFormat(PrefKeys.DATE_FORMAT_SHORT);
            timeView.setText(format.format(date));
        }
    }
}
