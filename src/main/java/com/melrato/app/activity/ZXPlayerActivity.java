/*
 * Plays an offline video that is saved on the device. onCreate re-reads the video's database
 * record by c_id, gives its file path to the video view and starts playback. It then starts two
 * lifecycle-bound RxJava timers. One seeks to the saved percentage as soon as the player reports
 * it is playing. The other, every 60 seconds, stores the position of liveback videos and reports
 * it to the server. onDestroy writes the final percentage back to the same record.
 */
package com.melrato.app.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.bean.db.OfflieVideoBean;
import com.melrato.app.videoplayer.aliyunplayer.AliyunStudyVideoView;
import com.melrato.app.videoplayer.baseplayer.VideoUrl;

import app.api.CourseLiveApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.util.Logger2;
import app.util.NetworkUtils;
import app.util.ScreenUtil2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ZXPlayerActivity extends BaseActivity {

    /**
     * Intent extra key for the serialized bean; start writes it, and onCreate closes the activity
     * when it is absent.
     */
    private static final String BEAN = "bean";

    public AliyunStudyVideoView videoView;

    public int screenWidth;
    public int screenHeight;
    /**
     * Height of a 16:9 frame across the shorter screen side, computed in initVideoView and reused
     * when the orientation changes.
     */
    public int videoHeight;

    public OfflieVideoBean videoBean;
    public String videoName, videoPath;

    public Subscription progressSubscription;//上次播放记录
    public Subscription reportSubscription; //定时上报记录

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_player);
        Intent intent = getIntent();
        if (!intent.hasExtra(BEAN)) {
            finish();
            return;
        }
        videoBean = (OfflieVideoBean) intent.getSerializableExtra(BEAN);
        // Only c_id is taken from the serialized bean; the record is read again from the database
        // so that progress and file path come from stored data.
        videoBean = DataSupport.where("c_id=?", videoBean.getC_id() + "").findFirst(OfflieVideoBean.class);
        videoName = videoBean.getName();
        videoPath = videoBean.getFile_path();

        initVideoView();

        List<VideoUrl> videoUrls = new ArrayList<>();
        // A single-entry list that holds the local file path as the only source.
        videoUrls.add(new VideoUrl(videoPath));

        videoView.setVideoUrlList(videoUrls);
        videoView.play();

        // Called after play because restoreProgress waits until isPlaying is true before it seeks.
        restoreProgress();
        startPositionReporting();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // videoView is still null when onCreate finished early for lack of the extra, so nothing
        // is saved or released.
        if (videoView == null) return;
        if (reportSubscription != null && !reportSubscription.isUnsubscribed()) {
            reportSubscription.unsubscribe();
        }
        if (videoBean != null && videoView.getDuration() > 0) {
            // Progress is stored as a percentage: a position of 30,000 ms in 120,000 ms gives
            // 25.0.
            float progressFloat = videoView.getCurrentPosition() * 1.0f / videoView.getDuration() * 100;
            Log.d("aaa", "progress = " + progressFloat);
            // A video watched to the end is saved as 0, so the next playback starts from the
            // beginning.
            if (progressFloat >= 100) {
                progressFloat = 0;
            }
            ContentValues values = new ContentValues();
            values.put("progress", progressFloat);
            DataSupport.updateAll(OfflieVideoBean.class, values, "c_id=? and parent_id=?",
                    String.valueOf(videoBean.getC_id()), String.valueOf(videoBean.getParent_id()));
        }
        // Released last because the progress above is read from the live player.
        videoView.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 还原上次播放进度
     */
    private void restoreProgress() {
        // Ticks at once and then every second on the main thread until the player is playing. At
        // that point it seeks at most once and cancels itself, so later ticks do nothing.
        progressSubscription = Observable.interval(0,1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Stops polling after any error, so no seek follows.
                        progressSubscription.unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (videoView != null && videoView.isPlaying()) {
                            // Converts the saved percentage to milliseconds: progress 25 with a
                            // duration of 120,000 ms gives 30,000.
                            int position = (int)((videoBean.getProgress() * 1.0f / 100) * videoView.getDuration());
                            // A saved progress of 0 or an unknown duration gives 0, and the video
                            // then plays from the start.
                            if (position > 0) {
                                videoView.seekTo(position);
                            }
                            if (!progressSubscription.isUnsubscribed()) {
                                progressSubscription.unsubscribe();
                            }
                        }
                    }
                });
    }

    private void initVideoView() {
        Point screenSize = ScreenUtil2.getScreenSize(this);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        videoView = (AliyunStudyVideoView) findViewById(R.id.video_view);

        // On a 1080×1920 screen, 1080 / (16/9) = 607.5, which the cast truncates to 607.
        videoHeight = (int) (Math.min(screenWidth, screenHeight) * 1.0f / (16.0f / 9));

        videoView.getLayoutParams().height = videoHeight;
        // In landscape the stored height and width are passed in swapped order, the same way
        // onConfigurationChanged does.
        if (videoView.isPortrait()) {
            videoView.updateGestureWH(screenWidth, videoHeight);
        } else {
            videoView.updateGestureWH(screenHeight, screenWidth);
        }

        videoView.setOnReturnClickListener(new AliyunStudyVideoView.OnReturnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoView.setTitle(videoName);
        videoView.setFullScreen(true);
        videoView.setOnlyFullScreen(true);
    }

    /**
     * 视频播放期间60秒上报一次播放进度
     */
    private void startPositionReporting() {
        // Fires at once and then every 60 seconds. bindToLifecycle ends it with the activity, and
        // onDestroy also unsubscribes it explicitly.
        reportSubscription = Observable.interval(0, 60, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        reportSubscription.unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Records of any other type are never written or reported here.
                        if (!"liveback".equals(videoBean.getType())) return; //不是点播，不上报

                        // A duration of 0 means the player has no length yet, so the tick is
                        // skipped rather than storing a zero length.
                        if (videoView.getDuration() == 0) return;

                        String session_id = String.valueOf(videoBean.getParent_id());
                        String vid = String.valueOf(videoBean.getC_id());
                        // Milliseconds become whole seconds by integer division: 95,700 ms gives
                        // 95.
                        int current_position = videoView.getCurrentPosition()/1000;
                        int totalLength = videoView.getDuration()/1000;

                        // Whole seconds are sent with two decimals: 95 becomes "95.00".
                        DecimalFormat format = new DecimalFormat("#.00");

                        Logger2.log(String.format("zxplayeractivity : polling : [duration=%s, pos=%s]", totalLength, current_position));

                        // Reads the stored row again to compare the new position with the highest
                        // position recorded so far.
                        OfflieVideoBean bean = DataSupport.where("c_id=? and parent_id=?", vid, session_id)
                                .findFirst(OfflieVideoBean.class);
                        if (bean == null) return;

                        ContentValues values = new ContentValues();
                        values.put("video_duration", totalLength);
                        // video_duration is always written. The position and the not-uploaded flag
                        // change only when the position passes the stored value: with 120 stored
                        // and 95 current, both stay unchanged.
                        if (current_position > bean.getCrm_need_position()) { //上报位置只前进不后退
                            values.put("crm_need_position", current_position);
                            values.put("flag_upload_crm_pos", 0); //设置为未上传
                        }
                        DataSupport.updateAll(OfflieVideoBean.class, values, "c_id=? and parent_id=?", vid, session_id);
                        // When offline, the row keeps whatever upload flag it had. The report is
                        // still sent when the position did not advance.
                        if (NetworkUtils.isNetworkConnected(App.getInstance())) {
                            reportCrmPosition(session_id, vid, format.format(current_position), format.format(totalLength));
                        }
                    }
                });
    }

    /**
     * Sends one position report through a Retrofit client built for the lapi base URL. On a
     * response with code 1 it marks the same c_id and parent_id row as uploaded. Errors are only
     * printed, and the flag stays as it was.
     */
    private void reportCrmPosition(String session_id, String vid, String current_position, String duration) {
        CourseLiveApi api = ApiClient.createRetrofit(ServerConfig.getLapiUrl()).create(CourseLiveApi.class);
        Observable<ApiResponse> observable = api.keepLivePlayback(session_id, vid, current_position, duration, "");
        observable.compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // Only code 1 counts as success; a null response or any other code leaves
                        // the flag unchanged.
                        if (apiResponse == null || apiResponse.getCode() != 1) return;
                        ContentValues values = new ContentValues();
                        values.put("flag_upload_crm_pos", 1);
                        DataSupport.updateAll(OfflieVideoBean.class, values, "c_id=? and parent_id=?", vid, session_id);
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (videoView == null) return;
        // Portrait returns to the 16:9 height and shows the full-screen button. Landscape uses the
        // shorter screen side as the height and hides that button.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.height = videoHeight;
            videoView.setLayoutParams(layoutParams);
            videoView.updateGestureWH(screenWidth, videoHeight);
            videoView.portHandle();
            // The view holder can be null, and the button is toggled only when it exists.
            if (videoView.getViewHolder() != null) {
                videoView.getViewHolder().getmFullScreenView().setVisibility(View.VISIBLE);
            }
        } else {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(layoutParams);
            videoView.updateGestureWH(screenHeight, screenWidth);
            videoView.landHandle();
            if (videoView.getViewHolder() != null) {
                videoView.getViewHolder().getmFullScreenView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The bean must be serializable, because it is passed as an intent extra under BEAN.
     */
    public static void start(Context context, OfflieVideoBean bean) {
        Intent intent = new Intent(context, ZXPlayerActivity.class);
        intent.putExtra(BEAN, bean);
        context.startActivity(intent);
    }

}
