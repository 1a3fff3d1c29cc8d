/*
 * Fills a list of a class's sub-sessions, one row per SubClassSelection. Each row shows the
 * session's start-end time, its subject, and an action button whose label and enabled flag depend
 * on goods type and state. Rows and buttons share one click listener owned by the adapter. It
 * looks the tapped row up in items and, using the same goods type and state, shows a toast, opens
 * a live, playback or offline playback screen, or shows an expired dialog.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.live.live_play.OfflinePlayActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.live.ui.ExpiredDialogs;
import app.live.subclass.model.SubClassSelection;
import app.navigator.OnTitleClickListener;
import app.util.DensityUtils;
import app.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveTimeTableAdapter extends RecyclerView.Adapter<LiveTimeTableAdapter.LiveTimeTableVH> {

    /**
     * Bind and the click listener both index this list by position, so the list and the adapter's
     * notifications must change together, as setItems does.
     */
    public List<SubClassSelection> items = new ArrayList<>();

    /**
     * The click listener uses this context, not the tapped view's, to start activities and to
     * check for a tablet.
     */
    public Context context;

    public LiveTimeTableAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The passed list is copied, so the caller's list is never cleared or changed here. A null
     * list leaves the adapter empty.
     */
    public void setItems(List<SubClassSelection> list) {
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public LiveTimeTableVH onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_live_timetable, viewGroup, false);
        LiveTimeTableVH holder = new LiveTimeTableVH(itemView);
        // Every holder gets the same adapter-level listener, so clicks are resolved against this
        // adapter's current items.
        holder.setClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(LiveTimeTableVH holder, int i) {
        SubClassSelection item = items.get(i);
        LiveSubClassLight subClass = item.subClass;
        SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm");
        // Times are seconds since the epoch, multiplied by 1000 for Date. "H:mm" is 24-hour with
        // no leading zero and uses the default time zone, so in UTC a begin_at of 32400 and an
        // end_at of 37800 give 9:00-10:30.
        holder.titleView.setText(dateFormat.format(new Date(subClass.getBegin_at() * 1000L)) + "-" + dateFormat.format(new Date(subClass.getEnd_at() * 1000L)));
        String subject;
        // A sub-session with no subject of its own falls back to the selection's parentSubject.
        if (TextUtils.isEmpty(subClass.getSubject()) || subClass.getSubject() == null) {
            subject = item.parentSubject;
        } else {
            subject = subClass.getSubject();
        }
        holder.infoView.setText(subject);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtils.dp2px(holder.actionButton.getContext(), 5));


        // For goods type 5, the button is enabled only in state 2 and disabled in every other
        // state.
        if (subClass.getGoods_type() == 5) {
            // 线下面授
            if (subClass.getState() == 2){
                holder.actionButton.setText("回放");
                holder.actionButton.setEnabled(true);
            }else {
                // 不可点击
                holder.actionButton.setText("线下面授");
                holder.actionButton.setEnabled(false);
            }
        } else {

            // For any other goods type, states 0 and 3 disable the button and states 1 and 2
            // enable it. A state outside 0-3 changes neither the text nor the enabled flag.
            switch (subClass.getState()) {
                case 0:
                    holder.actionButton.setText("未开始");
                    holder.actionButton.setEnabled(false);
                    break;
                case 1:
                    holder.actionButton.setText("进入直播");
                    holder.actionButton.setEnabled(true);
                    break;
                case 2:
                    holder.actionButton.setText("回放");
                    holder.actionButton.setEnabled(true);
                    break;
                case 3:
                    holder.actionButton.setText("已过期");
                    holder.actionButton.setEnabled(false);
                    break;
            }
        }
    }




    /**
     * Taps on the row and on its action button both reach onClick, which passes the view and the
     * current adapter position to the listener and then reports the click to the analytics helper.
     */
    public static class LiveTimeTableVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnTitleClickListener clickListener;
        public TextView titleView;
        public TextView infoView;
        public StateButton actionButton;


        public LiveTimeTableVH(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            infoView = itemView.findViewById(R.id.tv_info);
            titleView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            infoView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);

            actionButton = itemView.findViewById(R.id.btn_action);
            actionButton.setOnClickListener(LiveTimeTableVH.this);

            // The row itself is clickable, so a tap outside a disabled button still reaches the
            // listener. This is how states 0 and 3 can show their toast or dialog.
            itemView.setOnClickListener(LiveTimeTableVH.this);
        }

        public void setClickListener(OnTitleClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Acts only for goods types 2 and 5. For type 2, state 1 opens the live screen and state 2
     * opens playback; the last argument is true for live and false for playback, and the tablet
     * activity is used when DeviceUtils reports a pad. State 0 shows a toast and state 3 shows the
     * expired dialog. Type 5 opens offline playback only in state 2; every other combination does
     * nothing.
     */
    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            LiveSubClassLight subClass = items.get(position).subClass;

            if (subClass.getGoods_type() == 2) {
                switch (subClass.getState()) {
                    case 0:// 未开始
                        App.getInstance().showToastRes(R.string.toast_text_9);
                        break;
                    case 1:// 进入直播
                        if (DeviceUtils.isPad(context)) {
                            LivePlayPadActivity.startLiveActivity(context, subClass.getClass_id(), subClass.getSubclass_id(), subClass.getDeadline_at(), true);
                        } else {
                            LivePlayActivity.start(context, subClass.getClass_id(), subClass.getSubclass_id(), subClass.getDeadline_at(), true);
                        }
                        break;
                    case 2:// 回放
                        if (DeviceUtils.isPad(context)) {
                            LivePlayPadActivity.startLiveActivity(context, subClass.getClass_id(), subClass.getSubclass_id(), subClass.getDeadline_at(), false);
                        } else {
                            LivePlayActivity.start(context, subClass.getClass_id(), subClass.getSubclass_id(), subClass.getDeadline_at(), false);
                        }
                        break;
                    case 3:// 已过期
                        // The dialog takes both entries of overTimeInterval, so a null interval
                        // skips it and the tap does nothing.
                        if (subClass.overTimeInterval != null) {
                            ExpiredDialogs.showExpiredDialog(context, subClass.overTimeInterval[0], subClass.overTimeInterval[1]);
                        }
                        break;
                    default:
                        break;
                }
            } else if (subClass.getGoods_type() == 5) {
                if (subClass.getState() == 2){
                    OfflinePlayActivity.start(context, subClass.getClass_id(), subClass.getSubclass_id(), subClass.getDeadline_at(), false);
                }
            }
        }

    };
}
