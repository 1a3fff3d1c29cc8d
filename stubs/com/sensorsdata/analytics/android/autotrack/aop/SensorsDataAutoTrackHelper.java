// Stand-in for the SensorsData analytics SDK (not served): only the members this app calls.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.view.View;

/** The autotrack module's entry of the plugin's tap tracking; taps are only logged. */
public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
        com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
