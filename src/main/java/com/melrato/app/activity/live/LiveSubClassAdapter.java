/*
 * Shows live sub-class search results as one card per LiveSubClassSearchItem: HTML-rendered title,
 * description, teachers and class subject, plus a date, a weekday, a start-end time range and an
 * index/count label. setItems swaps in the list and redraws. onBindViewHolder fills a SubClassVH
 * through bind and plays a short scale-in animation, which onViewDetachedFromWindow clears.
 * Tapping a card opens the class detail screen and logs an analytics event whose name depends on
 * the liveType given to the constructor.
 */
package com.melrato.app.activity.live;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.bean.live.new_api.LiveSubClassSearchItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.subject.SubjectRepository;
import app.util.AnalyticsTracker;
import app.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveSubClassAdapter extends RecyclerView.Adapter<LiveSubClassAdapter.SubClassVH> {

    /**
     * Backing list, replaced by reference in setItems, so the caller's list is used directly and
     * later changes to it show only after another notify.
     */
    public List<LiveSubClassSearchItem> items = new ArrayList<>();
    /**
     * Chooses the analytics event name on click: exactly "直播" picks the first event, and any other
     * value, including null, picks the second.
     */
    public String liveType;
    public LiveSubClassAdapter(String liveType) {
        this.liveType = liveType;
    }

    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<LiveSubClassSearchItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SubClassVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.list_item_new_livesubclass, parent, false);
        return new SubClassVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubClassVH holder, int position) {
        // Guards against stale positions: an out-of-range index leaves the holder unbound instead
        // of throwing from items.get.
        if (position < 0 || position >= getItemCount()) return;
        holder.bind(items.get(position));
        // Grows the card from 90% to 100% of its size around its own centre over 300 ms,
        // accelerating, and setFillAfter keeps the final full size. It runs on every bind,
        // including rebinds of recycled holders.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        scaleAnimation.setInterpolator(accelerateInterpolator);
        scaleAnimation.setFillAfter(true);
        holder.itemView.setAnimation(scaleAnimation);
        scaleAnimation.start();
    }

    /**
     * Clearing here stops a running scale animation from carrying over when the view is detached
     * and later reused.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull SubClassVH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    public class SubClassVH extends RecyclerView.ViewHolder {

        /**
         * Each holder owns its formatters, which use the device's default locale and time zone.
         */
        public SimpleDateFormat dateFormat, timeFormat;
        public TextView titleView, despView, dateView, weekView, timeView, teacherView, classSubjectView;
        public SuperTextView stateView, countView;

        public SubClassVH(View view) {
            super(view);
            dateFormat = new SimpleDateFormat("MM/dd");
            timeFormat = new SimpleDateFormat("HH:mm");
            titleView = view.findViewById(R.id.tv_title);
            despView = view.findViewById(R.id.tv_desp);
            dateView = view.findViewById(R.id.tv_date);
            weekView = view.findViewById(R.id.tv_week);
            timeView = view.findViewById(R.id.tv_time);
            teacherView = view.findViewById(R.id.tv_teacher);
            stateView = view.findViewById(R.id.tv_state);
            countView = view.findViewById(R.id.text1);
            classSubjectView = view.findViewById(R.id.text2);
        }

        public void bind(LiveSubClassSearchItem item) {
            titleView.setText(Html.fromHtml(item.getSubject()));
            despView.setText(Html.fromHtml(item.getDesp()));
            // begin_at and end_at are taken as seconds and multiplied by 1000L, so the conversion
            // to milliseconds is done in long arithmetic. For example, 1,700,000,000 s becomes
            // 1,700,000,000,000 ms, which would not fit in an int.
            String dateText = dateFormat.format(new Date(item.getBegin_at() * 1000L));
            dateView.setText(dateText);
            weekView.setText(TimeUtils.getWeekDay(item.getBegin_at() * 1000L));
            // Only clock times are joined, e.g. "09:00-10:30", so a class that ends on a later day
            // shows no date for its end.
            String s = timeFormat.format(new Date(item.getBegin_at() * 1000L)) +
                    "-" + timeFormat.format(new Date(item.getEnd_at() * 1000L));
            timeView.setText(s);
            teacherView.setText(Html.fromHtml(item.getTeachers()));
            // The positional %1$d/%2$d fill in sub_index and then count, so sub_index 3 with count
            // 10 ends the label with "3/10".
            countView.setText(String.format("当前课次%1$d/%2$d", item.getSub_index(), item.getCount()));
            classSubjectView.setText(Html.fromHtml(item.getClass_subject()));
            // The listener captures this item, so it is replaced on each bind to follow the
            // holder's current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Passes class_id turned into a string by concatenation, with an empty second
                    // argument. The event properties hold the current subject's name plus
                    // class_subject and subject.
                    LiveClassDetailAty.openLiveCourseDetail(itemView.getContext(), item.getClass_id() + "", "");
                    Map<String, Object> properties = new HashMap<>();//新建事件属性对象
                    properties.put("学科", SubjectRepository.getCurrentSubject().getName());
                    properties.put("大课标题", item.getClass_subject());
                    properties.put("小课标题", item.getSubject());
                    if ("直播".equals(liveType)) {

                        AnalyticsTracker.INSTANCE.trackEvent(App.getInstance(), "直播推荐_直播预告_点击进入直播", properties);
                    } else {
                        AnalyticsTracker.INSTANCE.trackEvent(App.getInstance(), "直播推荐_直播回放_点击看回放", properties);
                    }
                    // Reports the click to the auto-tracking helper after the custom event has
                    // been sent.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

        }

    }

}
