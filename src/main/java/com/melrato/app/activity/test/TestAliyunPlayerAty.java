/*
 * Test screen for AliyunStudyVideoView that sizes the player to a 16:9 band in portrait and to the
 * screen's short side in landscape. Screen size is read once in onCreate. The stored width, height
 * and portrait height are reused on every orientation change to resize the view and update its
 * gesture area. Lifecycle calls are passed on to the view, back presses go to the view first, and
 * play starts playback.
 */
package com.melrato.app.activity.test;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.melrato.app.R;
import com.melrato.app.videoplayer.aliyunplayer.AliyunStudyVideoView;

import app.util.ScreenUtil2;

/**
 * 阿里云Player测试用的界面
 */
public class TestAliyunPlayerAty extends AppCompatActivity {

    public static final String VIDEO_URL_1 = "http://211.162.174.19/hc.yinyuetai.com/uploads/videos/" +
            "common/8CBB015F71B24D6CD9BAB5FF36C196FF.mp4?sc=d10d44e920daeefd&br=777&vid=3078571&aid" +
            "=351&area=ML&vst=0&ptp=mv&rd=yinyuetai.com";
    public static final String VIDEO_URL_2 = "http://211.162.174.19/sh.yinyuetai.com/uploads/" +
            "videos/common/AA84015F71D195B09F4E9C19AE534F5D.mp4?sc=066fd85fc8efab8d&br=" +
            "6144&vid=3078571&aid=351&area=ML&vst=0&ptp=mv&rd=yinyuetai.com&start=23.687";
    public static final String VIDEO_URL_3 = "https://YOUR_APP_ID.vod2.sample-media.example/516a8fb3vodtransgzpYOUR_APP_ID/f4d755f99031868223435430115/v.f20.mp4";
    public static final String LOCAL_VIDEO_PATH = "/sdcard/黑钱胜地01-片头.mp4";
    public static final String TAG = TestAliyunPlayerAty.class.getSimpleName();

    public AliyunStudyVideoView videoView;
    /**
     * Captured once in onCreate; later configuration changes reuse these values and never measure
     * again.
     */
    public int screenWidth;
    public int screenHeight;
    public int portraitHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_aliyunplayer);

        Point size = ScreenUtil2.getScreenSize(this);
        screenWidth = size.x;
        screenHeight = size.y;

        videoView = findViewById(R.id.video_view);
        // The short screen side divided by 16/9, truncated; e.g. a short side of 1080 gives 607.
        portraitHeight = (int)(Math.min(screenWidth, screenHeight) / 1.7777778f);
        videoView.getLayoutParams().height = portraitHeight;
        // Outside portrait, height and width are passed in swapped order, as for a screen turned
        // sideways from when its size was read.
        if (videoView.isPortrait()) {
            videoView.updateGestureWH(screenWidth, portraitHeight);
        } else {
            videoView.updateGestureWH(screenHeight, screenWidth);
        }
    }

    @Override
    public void onBackPressed() {
        // The view gets the first chance at back; only when it returns false does the activity
        // handle it.
        if (videoView != null && videoView.backpress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player with the activity; no further view calls follow.
        videoView.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoView.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Guards against a configuration change arriving before the view is found.
        if (videoView == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams v = videoView.getLayoutParams();
            v.height = portraitHeight;
            videoView.setLayoutParams(v);
            videoView.updateGestureWH(screenWidth, portraitHeight);
            videoView.portHandle();
        } else {
            ViewGroup.LayoutParams v = videoView.getLayoutParams();
            // In landscape the view height becomes the short screen side, and the gesture area
            // gets the swapped dimensions.
            v.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(v);
            videoView.updateGestureWH(screenHeight, screenWidth);
            videoView.landHandle();
        }
    }

    /**
     * Starts playback of whatever source the view has.
     */
    public void play(View view) {
        videoView.start();
    }
}
