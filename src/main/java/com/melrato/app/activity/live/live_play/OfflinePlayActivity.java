/*
 * Plays a sub-class video inside an AliyunLiveVideoView, in replay or live mode. onCreate reads
 * the intent, builds the player view and calls loadReply. For an encrypted replay, loadReply then
 * requests a play auth and passes vid and playauth to the player as a JSON string, and it starts a
 * once-per-second poll that seeks to the saved position once playback runs. For non-live playback,
 * onStop stores the position as a percentage of duration in a local LitePal table keyed by
 * subClassId and type "offline_replay", and loadReply reads that value back on the next open. A
 * network listener shows a toast when the connection goes from Wi-Fi or none to mobile, and the
 * activity serves as the share callback for the player's share button.
 */
package com.melrato.app.activity.live.live_play;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.NetType;
import com.melrato.app.bean.db.VideoProgress;
import com.melrato.app.bean.ldl.liveroom.LiveReplyResponse;
import com.melrato.app.bean.ldl.video.VideoPlayAuthResponse;
import com.melrato.app.receiver.NetworkChangeReceiver;
import com.melrato.app.videoplayer.aliyunplayer.AliyunLiveVideoView;
import com.melrato.app.videoplayer.baseplayer.VideoUrl;

import app.api.CourseLiveApi;
import app.api.LiveApi;
import app.api.VideoApi;
import app.config.PrefKeys;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.share.ShareCallback;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.main.core.net.NetChangeListener;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.ScreenUtil2;
import app.util.SpUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class OfflinePlayActivity extends BaseActivity implements ShareCallback {

    public String classId;
    public String subClassId;
    public AliyunLiveVideoView videoView;
    /**
     * Quality value sent with the play-auth request in loadReply.
     */
    public int qualityType = 5;
    public LiveReplyResponse replyResponse;
    public VideoPlayAuthResponse playAuthResponse;
    public List<VideoUrl> videoUrls = new ArrayList<>();
    public boolean prepared;
    /**
     * Saved progress as a percentage from 0 to 100, read from the database; 0 leaves playback at
     * the start.
     */
    public float playProgress = 0;
    /**
     * Also copied into the static AliyunLiveVideoView.isLive, which every instance of that view
     * shares.
     */
    public boolean isLive;
    ///课程开始与结束时间
    public long[] classTimeRange;
    public int screenWidth;
    public int screenHeight;
    /**
     * Portrait player height in pixels, 220dp, reused when rotating back to portrait.
     */
    public int videoHeight;
    public NetworkChangeReceiver networkReceiver;
    /**
     * Last network type reported to netChangeListener; null until the first callback.
     */
    public NetType netType;
    public String courseTitle;

    /**
     * forPlay is stored under the "islive" extra and becomes isLive in onCreate.
     */
    public static void start(Context context, String classId, String subClassId, long deadline, boolean forPlay) {
        Intent intent = new Intent(context, OfflinePlayActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("deadline_at", deadline);
        intent.putExtra("islive", forPlay);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a classId extra the activity finishes at once and nothing is set up, which is
        // why onStop and onDestroy null-check videoView and networkReceiver.
        if (getIntent().hasExtra("classId")) {
            classId = getIntent().getStringExtra("classId");
            subClassId = getIntent().getStringExtra("subClassId");
            isLive = getIntent().getBooleanExtra("islive", false);
            // Set before setContentView inflates the player view, so the static flag is already in
            // place when that view is built.
            AliyunLiveVideoView.isLive = isLive;
            setContentView(R.layout.activity_offline_play);
            initVideoView();
            // Runs after initVideoView because its callbacks call getVideoView.
            loadReply(classId, subClassId);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetworkChangeReceiver();
            // Registered here and unregistered in onDestroy; the App-level listener below is
            // paired the same way.
            registerReceiver(networkReceiver, intentFilter);
            App.getInstance().addNetChangeListener(netChangeListener);
        } else {
            finish();
        }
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
        //处理播放进度
        if (!isLive && videoView != null) {
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                VideoProgress progressItem = new VideoProgress();
                progressItem.setC_id(subClassId);
                progressItem.setType("offline_replay");
                // Stored as a percentage of duration, e.g. position 30000 ms of a 120000 ms video
                // gives 25.0.
                progressItem.setProgress(1.0f * position / videoView.getDuration() * 100);

                // Acts as an upsert: with no row for this subClassId and type a new row is
                // inserted, otherwise updateAll overwrites the matching rows.
                VideoProgress itemDb = DataSupport.where("c_id = ? and type = ?", subClassId, "offline_replay").findFirst(VideoProgress.class);
                if (itemDb == null) {
                    progressItem.save();
                } else {
                    progressItem.updateAll("c_id = ? and type = ?", subClassId, "offline_replay");
                }
            }
        }

        if (videoView != null) {
            // Forwarded only after the position has been read above, so the save sees the player
            // before it stops.
            videoView.onStop();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().removeNetChangeListener(netChangeListener);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    public NetChangeListener netChangeListener = new NetChangeListener() {
        @Override
        public void onNetChanged(NetType netType) {
            Logger2.log("zhe", netType.getName() + "  " + netType.getIndex());
            // Toasts only on a change from Wi-Fi or no network to mobile, e.g. WIFI then MOBILE
            // shows it, MOBILE then MOBILE does not; the first callback never toasts because the
            // stored type is still null.
            if (OfflinePlayActivity.this.netType != null && (OfflinePlayActivity.this.netType == NetType.NET_TYPE_WIFI || OfflinePlayActivity.this.netType == NetType.NET_TYPE_NO) && netType == NetType.NET_TYPE_MOBILE) {
                App.getInstance().showToast("WIFI已断开，切换至移动网络");
            }
            // Stored after the comparison so the next callback compares against this one.
            OfflinePlayActivity.this.netType = netType;
        }
    };

    private void initVideoView() {
        //初始化屏幕
        Point screenPoint = ScreenUtil2.getScreenSize(this);
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        videoView = (AliyunLiveVideoView) findViewById(R.id.video_view);
        // The class time range is passed only in live mode and only when it holds exactly a start
        // and an end.
        if(isLive) {
            if(classTimeRange != null && classTimeRange.length == 2) {
                videoView.setLiveClassTime(classTimeRange[0], classTimeRange[1]); //传入课程的上课时间
            }
        }

        // The height is set on the params object before the first layout pass, so no
        // setLayoutParams call is needed here.
        videoHeight = DensityUtils.dpToPx(activity, 220);
        ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
        videoViewLayoutParams.height = videoHeight;

        // The gesture area in portrait is screen width by video height; in landscape the screen
        // dimensions are swapped to cover the full screen.
        if (videoView.isPortrait()){
            videoView.updateGestureWidthHeight(screenWidth, videoHeight);
        } else {
            videoView.updateGestureWidthHeight(screenHeight, screenWidth);
        }

        videoView.setTitle(courseTitle);

        videoView.setOnSpecialViewClickListener(new AliyunLiveVideoView.OnSpecialViewClickListener() {
            @Override
            public void onMoreClickListener(View view) {

            }

            @Override
            public void onCommentClickListener(View view) {

            }

            @Override
            public void onShareClickListener(View view) {
                // The share text takes a stored preference string and the course title; the link
                // is the base URL plus offline-live/classId/subClassId.
                String shareTips = String.format("同搞%1$s，同看直播~示例直播课「%2$s」进行中", SpUtil.getString(activity, PrefKeys.KEY_LEADER_CHECK), courseTitle);

                ShareParams shareParams = new ShareParams();
                shareParams.title = shareTips;
                shareParams.description = shareTips;
                shareParams.url = ServerConfig.getLdlUrl() + "offline-live/" + getClassId() + "/" + getSubClassId();
                shareParams.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
                ShareHelper.share(OfflinePlayActivity.this, OfflinePlayActivity.this, new ShareExecutor(shareParams));
            }

            @Override
            public void onAskClickListener(View view) {

            }

            @Override
            public void onGradeClickListener(View view) {

            }

        });

        videoView.setPlayCallback(new AliyunLiveVideoView.OnPlayCallback() {
            @Override
            public void callback(int position) {
                // 防止重复回调
                if (position == 2 && !isPrepared() && !isLive) {
                    //点播时才执行
                    setPrepared(true);
                    Logger2.log(getLogTag(), String.format("video playback prepared --->  classId = %s, subClassId = %s, duration = %d", getClassId(), getSubClassId(),
                            getVideoView().getDuration()));
                    // Duration in milliseconds divided by 1000, e.g. 5400000 ms gives 5400.0, sent
                    // as a string.
                    float realHours = getVideoView().getDuration() * 1.0f / 1000;
                    // Uses a separate Retrofit instance on the Lapi base URL; its onError is empty
                    // and skips the base class, so a failed report has no effect on playback.
                    ApiClient.createRetrofit(ServerConfig.getLapiUrl())
                            .create(CourseLiveApi.class)
                            .enterPlayback(getClassId(), getSubClassId(), String.valueOf(realHours))
                            .compose(RxSchedulers.applySchedulers())
                            .subscribe(new ZXSubscriber<ApiResponse>() {
                                @Override
                                public void onError(Throwable e) {}

                                @Override
                                public void onNext (ApiResponse result) {
                                    super.onNext(result);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView == null) {
            return;
        }
        // After the view is laid out, a height change needs setLayoutParams; portrait restores the
        // stored 220dp height.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
            videoViewLayoutParams.height = videoHeight;
            videoView.setLayoutParams(videoViewLayoutParams);
            //竖屏
            videoView.updateGestureWidthHeight(screenWidth, videoHeight);
            videoView.portHandle();
        } else {
            ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
            // The smaller screen dimension becomes the landscape height, whichever orientation the
            // size was captured in, e.g. 1080 by 2340 gives 1080.
            videoViewLayoutParams.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(videoViewLayoutParams);
            //横屏
            videoView.updateGestureWidthHeight(screenHeight, screenWidth);
            videoView.landHandle();
        }

    }

    private void seekToSavedProgress() {
        // Ticks every second on the main thread until the video is playing, because seeking only
        // takes effect once it can play; bindToLifecycle ends the poll with the activity.
        Observable.interval(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (!isLive && getVideoView() != null && getVideoView().isPlaying()) {
                            // Only values strictly between 0 and 100 seek, so a finished video
                            // (100) starts again from the beginning.
                            if (getPlayProgress() > 0 && getPlayProgress() < 100) {
                                // Converts the percentage back to milliseconds, e.g. 25 of a
                                // 120000 ms video seeks to 30000.
                                int progress = (int) (1.0f * getPlayProgress() / 100 * getVideoView().getDuration());
                                getVideoView().seekTo(progress);
                            }
                            // The poll ends on the first tick while playing, whether or not it
                            // seeked; in live mode this branch never runs, so the poll lasts until
                            // the lifecycle ends it.
                            unsubscribe();
                        }
                    }
                });
    }

    private void loadReply(final String classId, final String subClassId) {
        // Asks for replay info for subClassId with a fixed quality of 5.
        ApiClient.getPassportRetrofit()
                .create(LiveApi.class)
                .getReplayInfo(subClassId, 5)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveReplyResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(LiveReplyResponse liveReplyResponse) {
                        super.onNext(liveReplyResponse);
                        // Code 1 means success; only then is the response kept and a video source
                        // set up.
                        if (liveReplyResponse.getCode() == 1) {
                            setReplyResponse(liveReplyResponse);
                            LiveReplyResponse.Data data = liveReplyResponse.data;
                            // Saved progress is read before the source is requested, so the value
                            // is ready when the seek poll starts.
                            VideoProgress progressItem = DataSupport.where("c_id = ? and type = ?", subClassId, "offline_replay").findFirst(VideoProgress.class);
                            if(progressItem != null) {
                                setPlayProgress(progressItem.getProgress()); //历史进度
                            }
                            // Only video_encryption 1 gives the player a source in this method;
                            // any other value still reaches seekToSavedProgress below.
                            if (data.video_encryption == 1) {
                                // 加密方式，阿里云
                                if (TextUtils.isEmpty(data.video_id)) {
                                    getVideoView().showNoVideoStateView();
                                    return;
                                } else {
                                    // Video-id mode is switched on before the qualities are set,
                                    // since the source below is a vid and play auth pair rather
                                    // than a plain URL.
                                    getVideoView().setVideoIdMode(true);
                                    ApiClient.getPassportRetrofit().create(VideoApi.class)
                                            .getVideoPlayAuthByGoods(data.video_id, getQualityType(), subClassId)
                                            .compose(OfflinePlayActivity.this.bindToLifecycle())
                                            .compose(RxSchedulers.applySchedulers())
                                            .subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
                                                @Override
                                                public void onError(Throwable e) {
                                                    super.onError(e);
                                                }

                                                @Override
                                                public void onNext(VideoPlayAuthResponse videoPlayAuthResponse) {
                                                    super.onNext(videoPlayAuthResponse);
                                                    // Code 1 and non-null data are both required;
                                                    // otherwise the player keeps no source.
                                                    if (videoPlayAuthResponse.getCode() == 1 && videoPlayAuthResponse.data != null) {
                                                        setPlayAuthResponse(videoPlayAuthResponse);
                                                        List<String> names = new ArrayList<>();
                                                        List<String> urls = new ArrayList<>();
                                                        try {
                                                            // 这里把vid和playauth拼接成JSON字符串传给播放器
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("vid", videoPlayAuthResponse.data.video_id);
                                                            jsonObject.put("playauth", videoPlayAuthResponse.data.play_auth);
                                                            names.add("LD");
                                                            // names and urls are parallel lists, one "LD" entry
                                                            // whose URL is the "[encrypt]" prefix followed by
                                                            // the JSON.
                                                            urls.add("[encrypt]" + jsonObject.toString());
                                                            getVideoView().setQualities(names, urls);
                                                            // Called after the qualities are set, so the player
                                                            // already has its only source.
                                                            getVideoView().canPlayback();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                }

                            }
                            //seek 需要等可以播放后才可以
                            seekToSavedProgress();
                        } else {
                            // On a failed response the no-video view shows only when the server
                            // gave a message; an empty message leaves the view unchanged.
                            if (!TextUtils.isEmpty(liveReplyResponse.msg)) {
                                getVideoView().showNoVideoStateView();
                            }
                        }
                    }
                });
    }


    private void setReplyResponse(final LiveReplyResponse liveReplyResponse) {
        this.replyResponse = liveReplyResponse;
    }

    private void setPlayAuthResponse(VideoPlayAuthResponse playAuthResponse) {
        this.playAuthResponse = playAuthResponse;
    }

    private int getQualityType() {
        return qualityType;
    }

    private float getPlayProgress() {
        return playProgress;
    }

    private void setPlayProgress(float progress) {
        playProgress = progress;
    }

    private void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    private boolean isPrepared() {
        return prepared;
    }

    private String getClassId() {
        return classId;
    }

    private String getSubClassId() {
        return subClassId;
    }

    private String getLogTag() {
        return className;
    }

    private AliyunLiveVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onSuccess(SHARE_MEDIA tempPlatform) {

    }

    @Override
    public void onFailure(SHARE_MEDIA tempPlatform, Throwable e) {

    }
}
