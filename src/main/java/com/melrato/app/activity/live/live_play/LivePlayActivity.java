/*
 * Adds phone-side launch helpers to the pad live room; each builds the shared intent through
 * buildLiveIntent and retargets it at this class.
 */
package com.melrato.app.activity.live.live_play;

import android.content.Context;
import android.content.Intent;

import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;

/**
 * 手机端视频直播、回放页：与平板端是同一个直播间，只是调用方按设备选用的名字不同。
 */
public class LivePlayActivity extends LivePlayPadActivity {

    public static void start(Context context, String classId, String subClassId, long deadlineAt, boolean isLive) {
        // Launches with isFree true and isWebToApp false.
        context.startActivity(newIntent(context, classId, subClassId, deadlineAt, isLive, true, false));
    }

    public static void startLiveActivity(Context context, String classId, String subClassId, long deadlineAt, boolean isLive) {
        // Alias of start with identical arguments.
        start(context, classId, subClassId, deadlineAt, isLive);
    }

    public static Intent newIntent(Context context, String classId, String subClassId, long deadlineAt,
                                   boolean isLive, boolean isFree, boolean isWebToApp) {
        // setClass points the intent at this class, replacing any component buildLiveIntent may
        // have set.
        return buildLiveIntent(context, classId, subClassId, deadlineAt, isLive, isFree, isWebToApp)
                .setClass(context, LivePlayActivity.class);
    }
}
