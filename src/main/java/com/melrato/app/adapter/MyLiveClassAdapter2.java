/*
 * Shows the user's live classes, one row per MyLiveClassItem, with the class subject, its teachers
 * rendered from HTML, the class date range and a learned-count text. The date range and the count
 * are joined into one SpannableString, with a drawable span placed in the gap between them.
 * Tapping a row's content view looks the row up in the current items and opens MyCourseSubActivity
 * for that class id.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.live.mycourse.MyCourseSubActivity;
import com.melrato.app.bean.live.new_api.LiveClassSearchItem;
import com.melrato.app.bean.live.new_api.UserLiveClass;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;

import app.navigator.OnTitleClickListener;
import app.view.span.VerticalLineSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户的直播班列表
 */
public class MyLiveClassAdapter2 extends RecyclerView.Adapter<MyLiveClassAdapter2.MyLiveClassVH> {


    /**
     * setItems keeps the caller's list without copying it. Null leaves the adapter empty.
     */
    public List<MyLiveClassItem> items = new ArrayList<>();
    /**
     * Shared by every bind. begin_at and end_at are in seconds and are scaled to milliseconds,
     * then formatted as year/month/day in the default time zone.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public void setItems(List<MyLiveClassItem> list) {
        items = new ArrayList<>();
        if (list != null) {
            items = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MyLiveClassVH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_my_live_class_new2, viewGroup, false);
        // Each holder gets the adapter's single listener, so clicks are resolved against the
        // current items list.
        MyLiveClassVH holder = new MyLiveClassVH(itemView);
        holder.setClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyLiveClassVH holder, int i) {
        Context context = holder.itemView.getContext();
        MyLiveClassItem itemModel = items.get(i);
        UserLiveClass item = itemModel.liveClass;

        // The total in "learned x/y" is the subclass list size. getSubclass() must not be null.
        int subSize = item.getSubclass().size();

        holder.titleView.setText(item.getSubject());

        // getTeachers is parsed as HTML, so any markup in it renders as styled text rather than
        // showing as tags.
        holder.teacherView.setText(Html.fromHtml(item.getTeachers()));

        String start = dateFormat.format(new Date(item.getBegin_at() * 1000L));
        String end = dateFormat.format(new Date(item.getEnd_at() * 1000L));
        // For example, learnedCount 3 and ten subclasses put 3/10 between the fixed prefix and
        // suffix. learnedCount is used as given and is not checked against subSize.
        String left = "已学习" + itemModel.learnedCount + "/" + subSize + "节";
        SpannableString text = buildCountText(start + " - " + end, left, holder.timeView.getContext());
        holder.timeView.setText(text);
    }

    /*******************************
     *          Item ViewHolder
     *******************************/

    public static class MyLiveClassVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnTitleClickListener clickListener;
        public TextView titleView;
        public TextView teacherView;
        public FlexboxLayout teachersContainer;
        public TextView timeView;


        public MyLiveClassVH(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            teacherView = itemView.findViewById(R.id.tv_teacher);
            teachersContainer = itemView.findViewById(R.id.teachers_container);
            timeView = itemView.findViewById(R.id.tv_time);
            View v = itemView.findViewById(R.id.content);
            // Only the content view is clickable; taps elsewhere in the row do nothing.
            v.setOnClickListener(MyLiveClassVH.this);

        }

        public void setClickListener(OnTitleClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder no longer maps to an item, for example after removal or
            // while updates are pending. Such taps are ignored, though the analytics call still
            // runs.
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Uses the clicked view's context because the adapter keeps none of its own.
     */
    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            UserLiveClass item = items.get(position).liveClass;
            Context context = view.getContext();
            MyCourseSubActivity.launch(context, item.getClass_id());
        }
    };

    private View createTeacherView(Context context, LiveClassSearchItem.TeachInfo info) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_liveclass_teacher, null);
        ImageView ivAvatar = itemView.findViewById(R.id.iv_avatar);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        tvName.setText(info.teacher_name);

        int placeId = info.gender == 1 ? R.drawable.icon_teacher_male_default : R.drawable.icon_teacher_female_default;
        // An empty picture shows the placeholder directly. Otherwise the picture is loaded through
        // Glide with a circular crop, and placeId is passed as well.
        if (TextUtils.isEmpty(info.picture)) {
            ivAvatar.setImageResource(placeId);
        } else {
            Glide.with(context).load(info.picture)
                    .transform(new CropCircleTransformation(context))
                    .placeholder(placeId)
                    .error(placeId)
                    .into(ivAvatar);
        }
        return itemView;
    }

    private SpannableString buildCountText(String time, String count, Context context) {
        // Three spaces separate time and count. The span covers index time.length()+1 up to +2,
        // which is the middle space, so one plain space stays on each side of the drawable; with
        // an 11-character time the span sits on index 12.
        SpannableString ss = new SpannableString(time + "   " + count);
        Drawable drawable = context.getResources().getDrawable(R.drawable.shape_line_horizontal);
        // A drawable's bounds are empty until set, so they are sized from its minimum width and
        // height before the span receives it.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        VerticalLineSpan span = new VerticalLineSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        ss.setSpan(span, time.length() + 1, time.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    /**
     * Pairs a UserLiveClass with per-user data for the row; only liveClass and learnedCount are
     * read in this adapter.
     */
    public static class MyLiveClassItem {
        public UserLiveClass liveClass;

        public String remark;

        public int learnedCount;
        public int group;

        public int selectedIndex = -1;
    }

}
