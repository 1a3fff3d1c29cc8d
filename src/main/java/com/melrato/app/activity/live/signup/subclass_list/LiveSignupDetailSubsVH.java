/*
 * Holds the views of one lesson row and turns row clicks and check-box changes into calls on
 * listeners set from outside, each given the holder's adapter position. Both callbacks report the
 * event to the analytics SDK after notifying, whether or not a listener is set. The listeners are
 * plain fields, so an event that arrives before they are set is only tracked.
 */
package com.melrato.app.activity.live.signup.subclass_list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.live.subclass.ui.CheckedChangeListener;
import app.navigator.OnTitleClickListener;

public class LiveSignupDetailSubsVH extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public TextView titleView;
    public TextView indexView;
    public TextView subtitleView;
    public SuperTextView stateView1;
    public SuperTextView stateView2;
    public StateButton actionButton;
    public TextView timeView;
    public TextView teacherView;
    public TextView priceView;
    public View topInfoView;
    public TextView overtimeTipView;
    public CheckBox checkBox;

    public OnTitleClickListener clickListener;
    public CheckedChangeListener checkedChangeListener;

    public LiveSignupDetailSubsVH(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        indexView = itemView.findViewById(R.id.tv_index);
        subtitleView = itemView.findViewById(R.id.tv_subtitle);
        stateView1 = itemView.findViewById(R.id.tv_state_1);
        stateView2 = itemView.findViewById(R.id.tv_state_2);
        // The view with id tv_state_3 is what the adapter labels, enables and hides as the watch
        // button.
        actionButton = itemView.findViewById(R.id.tv_state_3);
        timeView = itemView.findViewById(R.id.tv_time_and_state);
        teacherView = itemView.findViewById(R.id.tv_teacher);
        priceView = itemView.findViewById(R.id.tv_price);
        topInfoView = itemView.findViewById(R.id.view_top_info);
        overtimeTipView = itemView.findViewById(R.id.tv_overtime_tip);


        checkBox = itemView.findViewById(R.id.checkBox);
        // Attached once here. A later setChecked call, for example during binding, also fires this
        // callback, as CompoundButton does for any change.
        checkBox.setOnCheckedChangeListener(this);

        itemView.setOnClickListener(this);
    }

    public void setClickListener(OnTitleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkedChangeListener != null) {
            // The position may be RecyclerView.NO_POSITION if the row left the adapter before the
            // event arrived.
            checkedChangeListener.onCheckedChanged(buttonView, isChecked, getAdapterPosition());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getAdapterPosition());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Optional; when it is never set, check changes are only tracked.
     */
    public void setCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }
}
