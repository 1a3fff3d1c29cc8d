/*
 * Shows incoming chat gift messages on two animated cards and stacks repeat gifts from the same
 * sender. displayGift picks a card for each message: the card already showing that sender, else
 * the first free one, else it parks the message in pendingQueue. It binds the card, loads or
 * restarts an SVGA animation, and schedules a 3-second dismiss message whose what is the slot
 * index. DismissHandler frees the slot and slides the card out, and when that animation ends the
 * next queued message is shown. Per-sender caches keep the running count, the last gift code and
 * the time the streak started.
 */
package app.live.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrato.app.R;
import com.melrato.app.bean.chat.ZXChatGiftMessage;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;

import com.bumptech.glide.Glide;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftAnimationQueue {
    public Context context;
    public FrameLayout primaryContainer, secondaryContainer;
    public boolean active;
    public View rootView;

    // 礼物数量缓存表uid, int
    public HashMap<Integer, Integer> totalNumByUid = new HashMap<>();
    // 最后一次送礼uid => 时间(秒)
    public HashMap<Integer, Integer> lastTimeByUid = new HashMap<>();
    // 最后一次礼物代码uid => 代码string
    public HashMap<Integer, String> lastCodeByUid = new HashMap<>();

    /**
     * How long a card stays up after its latest gift; each new gift for that slot restarts this
     * timer.
     */
    final public long displayDurationMs = 3000L;
    public DismissHandler dismissHandler;

    /**
     * Runs dismissals on the Looper of the thread that builds the queue; the weak reference lets
     * the queue be collected while delayed messages are still pending.
     */
    public static class DismissHandler extends Handler {
        public WeakReference<GiftAnimationQueue> queueRef;

        public DismissHandler(GiftAnimationQueue queue) {
            this.queueRef = new WeakReference<>(queue);
        }

        @Override
        public void handleMessage( Message msg) {
            if (queueRef.get() != null) {
                List<ZXChatGiftMessage> slots = queueRef.get().slots;
                // msg.what is the slot index sent by displayGift; the slot is cleared before
                // slideOut so hideWhenEmpty and the queued follow-up both see it as free.
                if (msg.what < 2) { // 索引 0 或 1
                    slots.set(msg.what, null);
                    queueRef.get().getCard(msg.what).slideOut();
                }
            }
        }
    }

    public RelativeLayout cardOneLayout, cardTwoLayout;
    public SVGAParser parserOne, parserTwo;
    public SVGAImageView svgaOne, svgaTwo;
    /**
     * Slot chosen by the latest displayGift; GiftCard.bind reads it, so it must be set before bind
     * is called.
     */
    public int slotIndex;
    /**
     * Digit drawables indexed by digit value, used by showNumber to draw the count as images.
     */
    public int[] numberIcons = {
        R.drawable.icon_0, R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3,
        R.drawable.icon_4, R.drawable.icon_5, R.drawable.icon_6, R.drawable.icon_7,
        R.drawable.icon_8, R.drawable.icon_9
    };
    final public int slotCount = 2; // 同时展示两个礼物
    /**
     * Entry i is the message now on card i, or null when that card is free.
     */
    public List<ZXChatGiftMessage> slots = new ArrayList<>();
    public List<GiftCard> cards = new ArrayList<>();
    /**
     * Messages that arrived while both cards showed other senders, in arrival order; one is taken
     * off each time a card finishes sliding out.
     */
    public ArrayDeque<ZXChatGiftMessage> pendingQueue = new ArrayDeque<>();

    public GiftAnimationQueue(Context context, FrameLayout primaryContainer, FrameLayout secondaryContainer) {
        this.context = context;
        this.primaryContainer = primaryContainer;
        this.secondaryContainer = secondaryContainer;
        this.active = true;

        // Inflated without a parent; attachToContainer adds it to secondaryContainer.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_live_play_gift_animation, null);
        this.cardOneLayout = rootView.findViewById(R.id.gift_card_1);
        this.cardTwoLayout = rootView.findViewById(R.id.gift_card_2);

        // One parser and one SVGA view per card, so each card plays its own animation; both views
        // share the same id inside their own card layout.
        this.parserOne = new SVGAParser(cardOneLayout.getContext());
        this.parserTwo = new SVGAParser(cardTwoLayout.getContext());
        this.svgaOne = cardOneLayout.findViewById(R.id.im_gift_svga);
        this.svgaTwo = cardTwoLayout.findViewById(R.id.im_gift_svga);

        attachToContainer();
        // 生成2个空
        for (int i = 0; i < slotCount; i++) {
            slots.add(null);
            cards.add(null);
        }
        // Cards start with no gift, so their constructor skips bind.
        cards.set(0, new GiftCard(cardOneLayout, null));
        cards.set(1, new GiftCard(cardTwoLayout, null));
        // Hidden until displayGift has something to show.
        rootView.setVisibility(View.GONE);
        dismissHandler = new DismissHandler(this);
    }

    public void show(ZXChatGiftMessage m) {
        final int uid = Integer.valueOf(m.getUid());
        // 判断uid是否有播放卡
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i) != null && Integer.valueOf(slots.get(i).getUid()) == uid) {
                break;
            }
        }

        // displayGift repeats the sender lookup itself and handles queueing.
        displayGift(m);
    }

    public void displayGift(final ZXChatGiftMessage m) {
        this.rootView.setVisibility(View.VISIBLE);
        // getUid is parsed as a decimal int; a non-numeric uid throws NumberFormatException.
        final int uid = Integer.valueOf(m.getUid());
        Integer num = m.getNum();

        final long currentTime = System.currentTimeMillis() / 1000;
        int stackSlotIndex = -1;
        Boolean isSlotNickSame = false, isStackGift = false;
        slotIndex = 0;

        for (int i = 0; i < slots.size(); i++) {
            ZXChatGiftMessage s = slots.get(i);
        }

        // 在当前播放卡片里是否有相同id（需要叠加播放）
        for (int i = 0; i < slots.size(); i++) {
            // A sender already on a card keeps that card; isSlotNickSame is true only if their
            // last recorded gift code equals this one.
            if (slots.get(i) != null && Integer.valueOf(slots.get(i).getUid()) == uid) {
                stackSlotIndex = i;
                isSlotNickSame = lastCodeByUid.get(uid).equals(m.getCode());
                break;
            }
        }

        // Counts stack only for the same sender and gift code within 10 seconds of the first
        // recorded time; that time is written only when absent, so the window runs from the start
        // of the streak. E.g. 5 at t=100 and 3 at t=102 show 8; if the same gift keeps coming
        // every 2 seconds, the one at t=110 falls outside the window, the caches are cleared and
        // the count restarts from that gift.
        if (lastTimeByUid.containsKey(uid)) {
            if (isSlotNickSame) {
                //最后一次送礼与这次是同一个礼物代码
                if (currentTime - lastTimeByUid.get(uid) < 10) {
                    //再次判断上次总数是否存在，存在则叠加
                    isStackGift = true;
                    num = num + totalNumByUid.get(uid);
                } else {
                    totalNumByUid.remove(uid);
                    lastTimeByUid.remove(uid);
                }
            }
        }

        // 选择播放卡
        if (stackSlotIndex == -1 && !slots.contains(null)) {
            pendingQueue.addLast(m);
            return;
        }
        // Picks the lowest free index, so card 0 is preferred.
        if (stackSlotIndex == -1) {
            // 寻找空闲卡
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i) == null) {
                    slotIndex = i;
                    break;
                }
            }
        } else {
            // 使用叠加卡
            slotIndex = stackSlotIndex;
        }

        slots.set(slotIndex, m); // 加入播放
        // The second argument tells bind the card already shows this sender, which skips the
        // slide-in; the third makes bind add the cached total.
        getCard(slotIndex).bind(m, stackSlotIndex != -1, isStackGift); // 绑定礼物卡

        // 加载svga动画
        String url = m.getResource_svga();
        // Only URLs containing ".svga" get an animation; a malformed one is logged and the card
        // still shows.
        if (url != null && url.contains(".svga") ) {
            try {
                loadSvga(new URL(url), slotIndex, isSlotNickSame);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // Replacing any pending dismiss for this slot restarts the 3-second timer, so a steady
        // stream of gifts keeps the card up.
        dismissHandler.removeMessages(slotIndex);
        dismissHandler.sendEmptyMessageDelayed(slotIndex, displayDurationMs);

        // 写缓存
        totalNumByUid.put(uid, num);
        lastCodeByUid.put(uid, m.getCode());
        // Kept only when absent, so it marks the start of the streak.
        if (lastTimeByUid.get(uid) == null) {
            lastTimeByUid.put(uid, (int)currentTime);
        }
    }

    /**
     * Only clears the flag that isActive reports; attachToContainer sets it back to true.
     */
    public void pause() {
        this.active = false;
    }

    /**
     * Removing from both containers first avoids adding a view that still has a parent, which
     * throws IllegalStateException; index -1 appends it above earlier children.
     */
    public void attachToContainer() {
        primaryContainer.removeView(rootView);
        secondaryContainer.removeView(rootView);
        secondaryContainer.addView(rootView, -1);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        active = true;
    }

    public GiftCard getCard(int index) {
        return cards.get(index);
    }

    /**
     * Inner class because bind reads the outer slotIndex, totalNumByUid and card layouts.
     */
    public class GiftCard {
        public View cardView;
        public LinearLayout containerLayout, numberLayout;
        public TextView nickView, nameView;
        public ImageView avatarView;
        public ZXChatGiftMessage gift;
        /**
         * Slot this card was last bound to; slideOut's end callback uses it to stop the matching
         * SVGA view.
         */
        public int slot;

        public GiftCard(RelativeLayout cardView, ZXChatGiftMessage gift) {
            this.cardView = cardView;
            this.containerLayout = cardView.findViewById(R.id.gift_container);
            this.numberLayout = cardView.findViewById(R.id.gift_img_num);
            this.nickView = cardView.findViewById(R.id.tv_nick);
            this.nameView = cardView.findViewById(R.id.tv_name);
            this.avatarView = cardView.findViewById(R.id.iv_avatar);
            this.gift = gift;
            if (this.gift != null) {
                this.bind(gift, false, false);
            }
        }

        /**
         * isSlotNickSame, passed as whether the card already shows this sender, skips the slide-in
         * so only the count bounces; isAnimate adds the previous running total to this gift's
         * count.
         */
        public void bind(final ZXChatGiftMessage gift, Boolean isSlotNickSame, Boolean isAnimate) {
            if (gift == null) return;
            slot = slotIndex;
            // Card i always takes layout i, since displayGift sets slotIndex to the index it
            // fetched.
            this.cardView = slotIndex == 0 ? cardOneLayout : cardTwoLayout;
            this.cardView.setVisibility(View.VISIBLE);
            this.gift = gift;
            int num = gift.getNum();
            if (isAnimate) {
                // totalNumByUid still holds the previous total here, because displayGift updates
                // it only after bind.
                num = num + totalNumByUid.get(Integer.valueOf(gift.getUid()));
            }
            nameView.setText(gift.getName());
            bindUser(gift.getUserInfo().getName(), gift.getUserInfo().getAvatar());
            showNumber(num + "", numberIcons);
            if (!isSlotNickSame) {
                slideIn();
            }
            bounceIn();
        }

        public void slideIn() {
            Animation operatingAnim = AnimationUtils.loadAnimation(this.cardView.getContext(), R.anim.slide_right_in);
            // Overrides the duration from the animation resource.
            operatingAnim.setDuration(250);
            this.cardView.startAnimation(operatingAnim);
        }
        // 从右往左的出场动画
        public void slideOut() {
            // Skipped if the card is already hidden, and then no queued message is started from
            // here.
            if (this.cardView.getVisibility() == View.VISIBLE) {
                Animation operatingAnim = AnimationUtils.loadAnimation(this.cardView.getContext(), R.anim.slide_left_out);
                operatingAnim.setDuration(250);
                operatingAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}

                    // Runs after the handler has nulled the slot, so hideWhenEmpty can hide the
                    // root and displayGift can reuse the freed card for the oldest queued message,
                    // making the root visible again.
                    public void onAnimationEnd(Animation animation) {
                        if (slot == 1) {
                            svgaTwo.stopAnimation();
                        } else {
                            svgaOne.stopAnimation();
                        }
                        cardView.setVisibility(View.GONE);
                        hideWhenEmpty();

                        // 从left-out到出来后就要显示队列中的礼物
                        if (!pendingQueue.isEmpty()) {
                            displayGift(pendingQueue.removeFirst()); // 取出第一个使用
                        }
                    }

                    public void onAnimationRepeat(Animation animation) {}
                });

                this.cardView.startAnimation(operatingAnim);
            }
        }

        public void bindUser(String name, String avatar) {
            // Falls back to a fixed placeholder nickname when the name is empty or null.
            this.nickView.setText(TextUtils.isEmpty(name) ? "示例居民" : name);
            // The avatar loads only for a non-empty URL, cropped to a circle, with the default
            // drawable while loading and on failure.
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(this.cardView.getContext()).load(avatar)
                    .transform(new CropCircleTransformation(this.cardView.getContext()))
                    .error(R.drawable.img_avantar_default)
                    .placeholder(R.drawable.img_avantar_default)
                    .into(this.avatarView);
            }
        }

        /**
         * Rebuilds the count as one ImageView per character, e.g. "12" gives icon_1 then icon_2;
         * only decimal digits are expected, as Integer.parseInt fails on anything else. Clearing
         * first stops a bounce still running from the previous count.
         */
        public void showNumber(String num, int[] numberIcons) {
            int lenNum = num.length();
            this.numberLayout.clearAnimation();
            this.numberLayout.removeAllViews();

            for (int i = 0; i < lenNum; i++) {
                int c = Integer.parseInt(num.substring(i, i + 1));
                ImageView img = new ImageView(this.cardView.getContext());
                img.setImageResource(numberIcons[c]);
                this.numberLayout.addView(img);
            }
        }

        /**
         * Replays on each bind, so every new gift, stacked or not, bounces the count.
         */
        public void bounceIn() {
            Animation operatingAnim = AnimationUtils.loadAnimation(this.cardView.getContext(), R.anim.bounce_in);
            this.numberLayout.startAnimation(operatingAnim);
        }
    }

    /**
     * Called after a card is hidden; the root is hidden only once every slot is null.
     */
    private void hideWhenEmpty() {
        Boolean allEmpty = true;
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i) != null) {
                allEmpty = false;
            }
        }
        if (allEmpty) rootView.setVisibility(View.GONE);
    }

    /**
     * Drops waiting messages and cancels every scheduled dismissal; cards already on screen are
     * left as they are.
     */
    public void clearAll() {
        pendingQueue.clear();
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
        }
    }

    // 加载 svga 文件
    private void loadSvga(URL url, int slotIndex, Boolean isSlotNickSame) {
        // Each slot has its own parser and view, matched by index the same way as the cards.
        SVGAParser parser = slotIndex == 0 ? this.parserOne : this.parserTwo;
        final SVGAImageView imageView = slotIndex == 0 ? this.svgaOne : this.svgaTwo;

        // Same gift code on the same card means the view already holds this animation, so it is
        // restarted without parsing again.
        if (isSlotNickSame) {
            if (slots.get(slotIndex) != null)
                imageView.startAnimation();
            return;
        }

        final int index = slotIndex;
        parser.parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity entity) {
                SVGADrawable drawable = new SVGADrawable(entity);
                imageView.setImageDrawable(drawable);
                // Parsing is asynchronous and the slot may be dismissed meanwhile, so playback
                // starts only if it is still occupied.
                if (slots.get(index) != null)
                    imageView.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }

    public boolean isActive() {
        return active;
    }
}
