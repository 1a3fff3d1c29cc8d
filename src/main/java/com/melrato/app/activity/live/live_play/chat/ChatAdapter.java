/*
 * Backs the live-room chat RecyclerView with a list of wrapped messages, building every row in
 * code rather than from a layout. Messages enter through addMessage at either end and leave
 * through removeMessage by key. getItemViewType folds the four message types into two row shapes,
 * an image row and a text row, and onBindViewHolder then dispatches on the raw message type, so
 * each type's cast must match the row its view type created. Colors depend on isPad, fixed at
 * construction.
 */
package com.melrato.app.activity.live.live_play.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melrato.app.activity.App;
import com.melrato.app.bean.chat.ZXChatGiftMessage;
import com.melrato.app.bean.chat.ZXChatImageMessage;
import com.melrato.app.bean.chat.ZXChatMessage;
import com.melrato.app.bean.chat.ZXChatTextMessage;
import com.melrato.app.bean.chat.ZXChatUserInfo;
import com.melrato.app.bean.live.Expression;
import com.melrato.app.function.imageviewer.ImageViewerAty;
import com.melrato.app.function.imageviewer.imageitem.BaseImageItem;
import com.melrato.app.function.imageviewer.imageitem.UrlFileImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间聊天列表：文字（1）、表情（2）、图片（3）、礼物（4）消息。每行是发送者名字（老师、提问带标记）加内容；
 * Pad 布局背景深，文字用浅色。历史消息加在列表头部，实时消息加在尾部
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * Raw message type codes read from getType(); TYPE_IMAGE and TYPE_TEXT double as the two view
     * types.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_EMOTION = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_GIFT = 4;

    public Context context;
    public boolean isPad;
    /**
     * Oldest message at index 0, newest at the end; getItems hands out this same list.
     */
    public List<ChatItem> items = new ArrayList<>();

    public ChatAdapter(Context context, String deviceType) {
        this.context = context;
        // Pad mode only when deviceType equals LiveChatFrag.DEVICE_PAD; any other value, null
        // included, gives the light-background colors.
        this.isPad = LiveChatFrag.DEVICE_PAD.equals(deviceType);
    }

    /**
     * @param atHead true 加在列表头部（更早的历史消息），false 加在尾部（新消息）
     */
    public void addMessage(ZXChatMessage message, boolean atHead) {
        ChatItem item = new ChatItem();
        item.message = message;
        // Only mutates items; no notify call is made here.
        if (atHead) {
            items.add(0, item);
        } else {
            items.add(item);
        }
    }

    /**
     * 撤回：移除 key 对应的消息并刷新列表
     */
    public void removeMessage(String msgKey) {
        if (TextUtils.isEmpty(msgKey)) {
            return;
        }
        // Walks backwards so removing index i never shifts an entry still to be visited; every
        // item with a matching key is removed and notified at its own position.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (msgKey.equals(items.get(i).message.getMsgKey())) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public List<ChatItem> getItems() {
        return items;
    }

    /**
     * 最早一条消息的 key，作为加载更早历史消息的游标；没有消息时为 null
     */
    public String getFirstMsgKey() {
        // Scans from the head and skips items with an empty key, so with keys empty, "a", "b" it
        // returns "a".
        for (ChatItem item : items) {
            if (!TextUtils.isEmpty(item.message.getMsgKey())) {
                return item.message.getMsgKey();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = items.get(position).message.getType();
        // Emotions share the image row; gifts, text and any unknown type get the text row.
        return type == TYPE_IMAGE || type == TYPE_EMOTION ? TYPE_IMAGE : TYPE_TEXT;
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes are dp scaled by density: at density 2.0 padding is 16px, so the row gets 32px
        // left and right, 8px top and bottom, and the content a 4px top margin.
        float density = parent.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * density);
        row.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView nameView = new TextView(parent.getContext());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 0x99ffffff is white with alpha 0x99, for the dark pad background.
        nameView.setTextColor(isPad ? 0x99ffffff : Color.parseColor("#979dac"));
        row.addView(nameView);

        View contentView;
        if (viewType == TYPE_IMAGE) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            // Images are capped at 120dp in each direction; adjustViewBounds keeps their aspect
            // ratio inside that box.
            int max = (int) (120 * density);
            imageView.setMaxWidth(max);
            imageView.setMaxHeight(max);
            contentView = imageView;
        } else {
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(isPad ? Color.WHITE : Color.parseColor("#2b2f3b"));
            contentView = textView;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START;
        lp.topMargin = padding / 4;
        row.addView(contentView, lp);
        return new ChatViewHolder(row, nameView, contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        ZXChatMessage message = items.get(position).message;
        holder.nameView.setText(senderText(message.getUserInfo()));
        // Dispatches on the raw type; the casts expect image messages to be ZXChatImageMessage,
        // emotions to be ZXChatTextMessage holding the expression key, and gifts to be
        // ZXChatGiftMessage.
        switch (message.getType()) {
            case TYPE_IMAGE:
                bindImage(holder, (ZXChatImageMessage) message);
                break;
            case TYPE_EMOTION:
                bindEmotion(holder, ((ZXChatTextMessage) message).getText());
                break;
            case TYPE_GIFT:
                ZXChatGiftMessage gift = (ZXChatGiftMessage) message;
                ((TextView) holder.contentView).setText("送出 " + gift.getNum() + " 个" + gift.getName());
                break;
            // Covers TYPE_TEXT and unknown types; a non-text message shows an empty line rather
            // than text left from a recycled row.
            default:
                ((TextView) holder.contentView).setText(message instanceof ZXChatTextMessage ? ((ZXChatTextMessage) message).getText() : "");
                break;
        }
    }

    /**
     * Tags come teacher first, then question, so a teacher's question reads "[老师] [提问] " plus the
     * name; a null name leaves just the tags.
     */
    private String senderText(ZXChatUserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if ("teacher".equals(userInfo.getRole())) {
            sb.append("[老师] ");
        }
        if ("question".equals(userInfo.getType())) {
            sb.append("[提问] ");
        }
        sb.append(userInfo.getName() == null ? "" : userInfo.getName());
        return sb.toString();
    }

    private void bindImage(ChatViewHolder holder, final ZXChatImageMessage message) {
        ImageView imageView = (ImageView) holder.contentView;
        // 自己刚发出的图片先显示本地文件
        Object source = !TextUtils.isEmpty(message.getLocalPath()) ? message.getLocalPath()
                : !TextUtils.isEmpty(message.getThumb()) ? message.getThumb() : message.getOrigin();
        Glide.with(imageView.getContext()).load(source).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer prefers the full origin and falls back to the local path; with
                // neither, the tap does nothing.
                String origin = !TextUtils.isEmpty(message.getOrigin()) ? message.getOrigin() : message.getLocalPath();
                if (TextUtils.isEmpty(origin)) {
                    return;
                }
                UrlFileImageItem item = new UrlFileImageItem();
                item.setPath(origin);
                List<BaseImageItem> list = new ArrayList<>();
                list.add(item);
                ImageViewerAty.start(v.getContext(), list, 0);
            }
        });
    }

    private void bindEmotion(ChatViewHolder holder, String key) {
        ImageView imageView = (ImageView) holder.contentView;
        // Emotions reuse the image row, so a listener left by bindImage on a recycled view is
        // cleared here.
        imageView.setOnClickListener(null);
        String url = null;
        // Linear search of the expression config; the first bean whose key equals the message text
        // wins.
        Expression expression = App.getInstance().getExpressionConfig();
        if (expression != null && expression.getExpression() != null) {
            for (Expression.ExpressionBean bean : expression.getExpression()) {
                if (bean.getKey() != null && bean.getKey().equals(key)) {
                    url = bean.getUrl();
                    break;
                }
            }
        }
        if (url != null) {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        } else {
            // Without a match the recycled view is blanked so it cannot keep showing an earlier
            // message's image.
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Row entry holding one message; addMessage sets it from its argument and the methods above
     * read it without a null check.
     */
    public static class ChatItem {
        public ZXChatMessage message;
    }

    /**
     * Holds the views made in onCreateViewHolder; contentView is an ImageView or a TextView
     * depending on view type.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View contentView;

        public ChatViewHolder(View itemView, TextView nameView, View contentView) {
            super(itemView);
            this.nameView = nameView;
            this.contentView = contentView;
        }
    }
}
