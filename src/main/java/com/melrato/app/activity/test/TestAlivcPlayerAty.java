/*
 * Test screen that plays one fixed remote video into a SurfaceView using AliVcMediaPlayer.
 * onCreate builds the view first and then the player, which starts playing immediately. The
 * surface callback hands the surface to the player when it is created and reports size changes.
 * Both callback steps skip a null player. onDestroy stops and destroys the player and clears the
 * field.
 */
package com.melrato.app.activity.test;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.melrato.app.R;
import app.util.Logger2;

public class TestAlivcPlayerAty extends AppCompatActivity {

    /**
     * Played directly on create; nothing else on the screen chooses the source.
     */
    public static final String VIDEO_URL = "http://211.162.174.19/hc.yinyuetai.com/uploads/videos/common/8CBB015F71B24D6CD9BAB5FF36C196FF.mp4?sc=d10d44e920daeefd&br=777&vid=3078571&aid=351&area=ML&vst=0&ptp=mv&rd=yinyuetai.com";

    private SurfaceView surfaceView;
    private AliVcMediaPlayer player;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_alivc_player);
        initView();
        initPlayer();
    }

    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Keeps the screen awake for as long as this surface exists.
                holder.setKeepScreenOn(true);
                // The player may be null if the callback fires after onDestroy has cleared it.
                if (player != null) {
                    player.setVideoSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (player != null) {
                    player.setSurfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    private void initPlayer() {
        // Built with the SurfaceView, and the surface itself is handed over again in
        // surfaceCreated.
        player = new AliVcMediaPlayer(this, surfaceView);
        // 5 * 1000 gives a timeout of 5000 ms.
        player.setTimeout(5 * 1000); // 5秒超时
        player.prepareAndPlay(VIDEO_URL);
        player.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Logs the error code and message under the activity's tag.
                Logger2.d("TestAlivcPlayerAty", " " + errorCode + "  " + errorMsg);
            }
        });

        player.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
            @Override
            public void onPrepared() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the player is destroyed. The field is then nulled so any late
        // surface callbacks skip it.
        if (player != null) {
            player.stop();
            player.destroy();
            player = null;
        }
        super.onDestroy();
    }


}
