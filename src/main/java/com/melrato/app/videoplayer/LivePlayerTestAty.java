/*
 * Test screen for a live-stream player: the user edits the prefilled stream URL, and confirm loads
 * it as a single quality and starts playback. onCreate records the screen size once and fixes the
 * player's half-screen height at 250 dp. onConfigurationChanged reuses those numbers to switch
 * between the half-screen and full-screen layouts. The lifecycle methods forward to the player:
 * resume plays or resumes it, stop stops it, and destroy releases it. The back key gives the
 * player the first chance to handle it and closes the screen only if the player does not.
 */
package com.melrato.app.videoplayer;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.ScreenUtil2;
import com.melrato.app.videoplayer.model.LiveSource;
import com.melrato.app.videoplayer.aliyunplayer.AliyunLiveVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LivePlayerTestAty extends BaseActivity {
    public static final String TAG = "LivePlayerTestAty";
    private AliyunLiveVideoView videoView;
    private EditText urlInput;
    private int videoHeight; // 半屏播放时，视频播放器的高度
    private int screenWidth, screenHeight;
    private boolean autoPlay = true;// 是否自动播放
    private String defaultUrl = "https://qn.live-play.acgvideo.com/live-qn/934908/live_355608145_1204654.flv?wsSecret=YOUR_WS_SECRET&wsTime=1535947150";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveplayer_test);

        urlInput = ((EditText) findViewById(R.id.edittext));
        urlInput.setText(defaultUrl);
        // videoView is assigned further down, but the listener reads the field only when clicked,
        // which is after onCreate has finished.
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String source = urlInput.getText().toString().trim();
                if (!TextUtils.isEmpty(source)) {
                    //传入的是直播的流地址
                    List<LiveSource> liveSources = new ArrayList<>();
                    LiveSource liveSource = new LiveSource(source);
                    liveSources.add(liveSource);
                    videoView.setLiveEnable(true);
                    // One label is paired with one URL, so the two lists have the same length.
                    videoView.setQualities(Collections.singletonList("LD"), Collections.singletonList(liveSource.url));
                    videoView.play();
                }
            }
        });

        videoView = (AliyunLiveVideoView) findViewById(R.id.video_view);
        // This sets a class-wide static flag, so it applies to every instance of the view, not
        // just this one.
        AliyunLiveVideoView.autoPlay = this.autoPlay;
        //获取屏幕宽高
        Point screenPoint = ScreenUtil2.getScreenSize(this);
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;
        videoHeight = DensityUtils.dp2px(context, 250.0F);
        videoView.getLayoutParams().height = videoHeight;
        // Example: if the screen size captured above is 1080×1920, portrait uses 1080 wide by the
        // 250 dp height, and landscape uses 1920×1080.
        if (videoView.isPortrait()) {
            videoView.setPlayerSize(screenWidth, videoHeight);
        } else {
            videoView.setPlayerSize(screenHeight, screenWidth);
        }
    }

    // 播放器未处理返回键时关闭页面
    public void finishIfIdle() {
        // A true result from handleBackPressed means the player used the key itself, so the screen
        // stays open.
        if (videoView == null || !videoView.handleBackPressed()) {
            this.finish();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed here and returns false; any other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishIfIdle();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //这是竖屏
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.height = videoHeight;
                videoView.setLayoutParams(params);
                videoView.setPlayerSize(screenWidth, videoHeight);
                videoView.switchToPortrait();
            } else {
                //这是横屏
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                // Taking the smaller side gives the right full-screen height whichever orientation
                // the size was captured in, e.g. 1080 for a 1080×1920 screen.
                params.height = Math.min(screenWidth, screenHeight);
                videoView.setLayoutParams(params);
                videoView.setPlayerSize(screenHeight, screenWidth);
                videoView.switchToLandscape();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger2.d(TAG,"onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.d(TAG,"onResume");
        if (videoView != null) {
            // With autoPlay true, every resume calls play(), including the first one right after
            // onCreate.
            if (this.autoPlay) {
                videoView.play();
            } else {
                videoView.onResume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If release throws, the error is only printed, so the destroy step cannot crash;
        // super.onDestroy has already run.
        try {
            if (videoView != null) {
                videoView.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
