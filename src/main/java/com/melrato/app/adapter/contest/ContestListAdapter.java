/*
 * Shows a paged list of contests or exams on top of the LoadMoreAdapter base class. The owning
 * screen sets the first page with setData and appends later pages with addData. It reports loading
 * progress through setLoadState and setLoadMoreEnabled, which only forward to the base class. Each
 * row shows the title, the open window with an optional duration, a status computed from the
 * device clock at bind time, and the attempt count. Tapping a row opens that contest's info
 * screen.
 */
package com.melrato.app.adapter.contest;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.contest.ContestInfoActivity;
import com.melrato.app.bean.contest.ContestListResponse;
import com.melrato.app.widget.BaseViewHolder;
import com.melrato.app.widget.LoadMoreAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 竞赛 / 考试列表：标题、开放时间段与时长、状态（未开始 / 进行中 / 已结束）、已尝试次数，点击进入考试详情；
 * 滑到底部自动加载下一页
 */
public class ContestListAdapter extends LoadMoreAdapter {

    public Activity activity;
    public List<ContestListResponse.Item> items = new ArrayList<>();
    /**
     * Pinned to Locale.CHINA so that formatting does not follow the device locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);

    public ContestListAdapter(Activity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Forwards the flag unchanged to the base class's setLoading.
        setLoading(enabled);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        setLoadMoreListener(listener);
    }

    /**
     * @param state 0 还有下一页，2 已到最后一页（显示“没有更多”）
     */
    public void setLoadState(int state) {
        setState(state);
    }

    public void setData(List<ContestListResponse.Item> data) {
        // Copies the incoming list, so addData can append without touching the caller's list. Null
        // becomes an empty list.
        items = data == null ? new ArrayList<ContestListResponse.Item>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addData(List<ContestListResponse.Item> data) {
        // Null or empty pages change nothing. Example: with 20 rows and a page of 10, rows 20 to
        // 29 are reported as inserted instead of redrawing the whole list.
        if (data != null && !data.isEmpty()) {
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    @Override
    public int getRealItemCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contest, parent, false);
        return new ContestViewHolder(view);
    }

    public class ContestViewHolder extends BaseViewHolder<ContestListResponse.Item> implements View.OnClickListener {
        public TextView titleView;
        public TextView timeView;
        public TextView stateView;
        public TextView countView;

        public ContestViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void findViews() {
            titleView = findView(R.id.tv_title);
            timeView = findView(R.id.tv_time);
            stateView = findView(R.id.tv_state);
            countView = findView(R.id.tv_count);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(ContestListResponse.Item item) {
            titleView.setText(item.title);
            // online_at and offline_at are in seconds. The long multiplier converts them to
            // milliseconds.
            String time = dateFormat.format(new Date(item.online_at * 1000L)) + " - " + dateFormat.format(new Date(item.offline_at * 1000L));
            // exam_time is in seconds and is divided with integer maths: 5400 gives 90分钟 and 90
            // gives 1分钟. A value of 0 or less omits the duration.
            if (item.exam_time > 0) {
                time = time + "  时长" + item.exam_time / 60 + "分钟";
            }
            timeView.setText(time);
            // The status is worked out from the device clock, in seconds, when the row binds. It
            // is not refreshed while the row stays on screen.
            long now = System.currentTimeMillis() / 1000;
            // At exactly online_at the row already counts as 进行中, and at exactly offline_at it
            // still does. Only times after offline_at show 已结束.
            if (now < item.online_at) {
                stateView.setText("未开始");
            } else if (now <= item.offline_at) {
                stateView.setText("进行中");
            } else {
                stateView.setText("已结束");
            }
            countView.setText("已尝试" + item.answer_num + "次");
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap during a layout change yields position -1 and is ignored.
            if (position >= 0 && position < items.size()) {
                ContestInfoActivity.launch(activity, items.get(position).id);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
