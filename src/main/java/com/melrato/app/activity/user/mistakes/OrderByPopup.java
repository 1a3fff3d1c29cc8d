/*
 * Shows a full-screen popup with an ascending and a descending sort option, tinting the chosen one
 * from sortOrder. Tapping the background or pressing back dismisses it, while taps on the two
 * options go to the listener given through setClickListener.
 */
package com.melrato.app.activity.user.mistakes;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OrderByPopup extends PopupWindow {
    public View rootView;
    public TextView ascView;
    public TextView descView;
    public int sortOrder = 0;
    public OrderByPopup(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_mistakes_orderby, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable popup plus a focusable root view are what let the key listener below receive
        // the back key.
        setFocusable(true);
        setOutsideTouchable(true);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                        return true;
                }
                return false;
            }
        });
        // Clicks on the background area dismiss; the option views get their own listener from
        // setClickListener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ascView = rootView.findViewById(R.id.tv_order_asc);
        descView = rootView.findViewById(R.id.tv_order_desc);
        // Must run after both views are found, since refreshColors writes to them.
        refreshColors();
    }

    /**
     * Updates the highlighted option at once; 0 and any other value are the only two cases.
     */
    public void setSortOrder(int _sortType) {
        this.sortOrder = _sortType;
        refreshColors();
    }

    public void setClickListener(View.OnClickListener listener) {
        ascView.setOnClickListener(listener);
        descView.setOnClickListener(listener);
    }

    private void refreshColors() {
        // sortOrder 0 gives descView #59D1CC and ascView #5E5E5E; any other value swaps the two
        // colors.
        if (this.sortOrder == 0) {
            descView.setTextColor(Color.parseColor("#59D1CC"));
            ascView.setTextColor(Color.parseColor("#5E5E5E"));
        } else {
            descView.setTextColor(Color.parseColor("#5E5E5E"));
            ascView.setTextColor(Color.parseColor("#59D1CC"));
        }

    }
}
