/*
 * Turns a map of Reply objects into rows for a load-more RecyclerView, each showing an avatar, a
 * formatted time, the author's name and, for answers to another reply, the target's name.
 * addReplies builds one CommentItem per entry. It appends the item to the ordered list that
 * positions index into, and records it by reply id so later replies can resolve their target.
 * replaceReplies empties the row list and then takes the same path, and both end in a full
 * data-set refresh. CommentViewHolder binds one item and forwards row clicks to the shared
 * listener.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.course.Reply;
import com.melrato.app.util.SpannedHelper;
import com.melrato.app.widget.BaseViewHolder;
import com.melrato.app.widget.LoadMoreAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.squareup.picasso.Picasso;

import app.util.CircleTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends LoadMoreAdapter {

    /**
     * Month and day are single-letter fields, so they are not zero-padded; hours, minutes and
     * seconds are two-digit, 24-hour.
     */
    public static final String DATE_FORMAT = "yyyy/M/d HH:mm:ss";

    public static class CommentItem {
        public String avatar;
        public String time;
        public String replyToName;
        public Reply reply;
    }

    /**
     * Copied into each holder in onCreateItemViewHolder, so holders created before a later
     * setListener call keep the old listener.
     */
    public BaseViewHolder.ViewHolderClickListener listener;

    public Context context;
    public List<CommentItem> comments = new ArrayList<>();
    /**
     * Filled only by addReplies and read to name a reply's target; replaceReplies leaves it as is,
     * so ids from earlier batches still resolve.
     */
    public Map<Integer, CommentItem> commentsById = new HashMap<>();

    public CommentAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public void setListener(BaseViewHolder.ViewHolderClickListener listener) {
        this.listener = listener;
    }

    public void replaceReplies(Map<Integer, Reply> comments) {
        this.comments.clear();
        addReplies(comments);
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    /**
     * Rows follow the iteration order of the given map, so a reply shows its target's name only if
     * the target was indexed earlier, in this call or a previous one. A null map adds nothing but
     * still refreshes.
     */
    public void addReplies(Map<Integer, Reply> comments) {
        if (comments != null) {
            Iterator<Map.Entry<Integer, Reply>> iterator = comments.entrySet().iterator();
            Map.Entry<Integer, Reply> entry;
            Reply reply;
            CommentItem comment;
            Date date;
            while (iterator.hasNext()) {
                entry = iterator.next();
                reply = entry.getValue();
                comment = new CommentItem();
                comment.avatar = reply.getAvatar();
                // created_at is taken as seconds and scaled to milliseconds, e.g. 1000 becomes
                // 1,000,000 ms. The formatter uses the default locale and time zone.
                date = new Date(reply.getCreated_at() * 1000L);
                comment.time = new SimpleDateFormat(DATE_FORMAT).format(date);
                comment.reply = reply;
                // A target id of 0 or less leaves replyToName null, so no target is shown. An
                // unindexed target shows its id as text, e.g. 42 gives "42".
                if (reply.getReplyToId() > 0) {
                    if (!commentsById.containsKey(reply.getReplyToId())) {
                        comment.replyToName = reply.getReplyToId() + "";
                    } else {
                        comment.replyToName = commentsById.get(reply.getReplyToId()).reply.getName();
                    }
                }

                // Indexed only after the target lookup, so later entries can refer to this one.
                commentsById.put(reply.getId(), comment);
                this.comments.add(comment);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getRealItemCount() {
        return comments.size();
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reply, parent, false);
        BaseViewHolder<CommentItem> holder = new CommentViewHolder(view);
        holder.setListener(listener);
        return holder;
    }

    public static class CommentViewHolder extends BaseViewHolder<CommentItem> implements View.OnClickListener {

        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void findViews() {
            itemView.setOnClickListener(this);
            avatarView = (ImageView) findViewById(R.id.iv_avatar);
            nameView = (TextView) findViewById(R.id.tv_name);
            timeView = (TextView) findViewById(R.id.tv_time);
            contentView = (TextView) findViewById(R.id.tv_content);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the row is being removed or
            // rebound, and onItemClick receives it unchanged.
            onItemClick(getAdapterPosition(), view);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void bind(CommentItem item) {
            // An empty avatar is passed as null, so Picasso starts no request and the default
            // avatar placeholder stays; loaded images are cropped to a circle.
            Picasso.with(App.getInstance())
                    .load(TextUtils.isEmpty(item.avatar) ? null : item.avatar)
                    .placeholder(R.drawable.img_avantar_default)
                    .transform(new CircleTransform())
                    .into(avatarView);
            timeView.setText(item.time);
            contentView.setText(item.reply.getContent());
            // Name line: the author's name, or the default user name string when it is empty. For
            // replies, a black separator and then the target's name or id follow.
            SpannedHelper spannedHelper = SpannedHelper.obtain();
            String defaultUserName = App.getInstance().getString(R.string.default_user_name);
            spannedHelper.append(TextUtils.isEmpty(item.reply.getName()) ? defaultUserName : item.reply.getName());
            if (!TextUtils.isEmpty(item.replyToName)) {
                spannedHelper.appendColored(" 回复 ", App.getInstance().getResources().getColor(R.color.text_black))
                        .append(item.replyToName);
            }
            nameView.setText(spannedHelper.getText());
        }
    }
}
