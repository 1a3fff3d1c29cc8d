/*
 * Click listener that drops rapid repeat taps, then locks itself after one accepted click until
 * resetClickable is called, passing that click to both abstract hooks.
 */
package app.util;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public boolean clickEnabled = true;

    public void resetClickable() {
        clickEnabled = true;
    }
    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // An accepted click clears the flag, so later clicks do nothing until a subclass calls
        // resetClickable.
        if(clickEnabled)
        {
            clickEnabled = false;
            onClickAction();//记得条件结束时resetClickable
            onClickAction(v);
        }

        // Tracking runs for every click that is not a fast click, whether or not the hooks ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public abstract void onClickAction();

    public abstract void onClickAction(View view);

}
