/*
 * Lists a user's live classes as cards. Each card shows the class subject, the teachers rendered
 * from HTML, a start-to-end date range and a status text supplied by the caller. Rows come in as
 * LiveCourseItem wrappers through setData. Tapping a card's content area opens that class's lesson
 * list, passing the class id as a string.
 */
package com.melrato.app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.live.mycourse.MyCourseSubActivity;
import com.melrato.app.bean.live.new_api.UserLiveClass;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * “我的直播课”某一分类（进行中 / 未开始 / 已结束）的列表：班名、老师、起止日期和状态文字，点击进入该班的课节列表
 */
public class LiveCourseAdapter extends RecyclerView.Adapter<LiveCourseAdapter.LiveCourseVH> {

    /**
     * setData replaces this field wholesale and keeps the caller's list object itself, not a copy.
     */
    public List<LiveCourseItem> items = new ArrayList<>();
    /**
     * One formatter is shared by all rows and uses the device's default locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * null 视为空列表
     */
    public void setData(List<LiveCourseItem> data) {
        items = data == null ? new ArrayList<LiveCourseItem>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LiveCourseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_live_class_new2, parent, false);
        return new LiveCourseVH(itemView);
    }

    @Override
    public void onBindViewHolder(LiveCourseVH holder, int position) {
        LiveCourseItem item = items.get(position);
        UserLiveClass liveClass = item.liveClass;
        holder.titleView.setText(liveClass.getSubject());
        holder.teacherView.setText(liveClass.getTeachers() == null ? "" : Html.fromHtml(liveClass.getTeachers()));
        // Server times are seconds since the epoch. Multiplying by the long 1000L gives
        // milliseconds without int overflow.
        String start = dateFormat.format(new Date(liveClass.getBegin_at() * 1000L));
        String end = dateFormat.format(new Date(liveClass.getEnd_at() * 1000L));
        // The line reads start, a dash, end, three spaces, then the state text. When state is
        // null, nothing follows the spaces.
        holder.timeView.setText(start + " - " + end + "   " + (item.state == null ? "" : item.state));
    }

    public class LiveCourseVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView teacherView;
        public TextView timeView;

        public LiveCourseVH(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            teacherView = itemView.findViewById(R.id.tv_teacher);
            timeView = itemView.findViewById(R.id.tv_time);
            // Only the content child is clickable, not the whole row.
            itemView.findViewById(R.id.content).setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition() returns -1 while the row is being removed or laid out again.
            // The range check skips such taps.
            if (position >= 0 && position < items.size()) {
                MyCourseSubActivity.launch(v.getContext(), String.valueOf(items.get(position).liveClass.getClass_id()));
            }
            // The click is reported to the analytics helper whether or not a class was opened.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * liveIndex：正在直播的课节序号（从 1 起），0 表示当前没有在直播；state：列表中显示的状态文字
     */
    public static class LiveCourseItem {
        public UserLiveClass liveClass;
        public int liveIndex;
        public String state;
    }
}
