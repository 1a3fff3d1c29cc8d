/*
 * Hosts an Aliyun-based player for live streams and on-demand video inside a RelativeLayout,
 * stacking a texture view, a gesture layer, a control overlay, a progress spinner and error,
 * replay and live-state panels. initPlayer builds a fresh player and every child view, wires click
 * handlers and player callbacks, then inserts a TextureView at index 0 whose surface is handed to
 * the player. play() picks a URL from qualityUrls and calls prepareAsync, and onPrepared seeks to
 * any saved position and starts playback. Player callbacks post messages to a main-looper Handler
 * that switches between the overlay panels. The static isLive flag and setters such as
 * setQualities, setVideoIdMode and setLiveEnable are read when play runs and when views are
 * rebuilt, while onResume and onStop move playback between the foreground and the background.
 */
package com.melrato.app.videoplayer.aliyunplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.videoplayer.gesture.VideoGestureController;
import com.melrato.app.videoplayer.surface.IZXSurfaceView;
import com.melrato.app.videoplayer.surface.ZXTextureView;

import app.live.danmu.DanmuController;
import app.live.danmu.DanmuManager;
import app.net.error.RxSchedulers;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class AliyunLiveVideoView extends RelativeLayout {

    public static final String TAG = AliyunLiveVideoView.class.getSimpleName();

    /**
     * Handler message codes: the error view reads a Bundle, the live-state view reads an Integer
     * obj of 0 or 2, and the replay view carries no payload.
     */
    public static final int MSG_SHOW_ERROR_VIEW = 202;
    public static final int MSG_SHOW_LIVESTATE_VIEW = 204;
    public static final int MSG_SHOW_REPLAY_VIEW = 206;

    /**
     * Bundle key for the error text shown by the error view; it may hold null, as it does for
     * network errors.
     */
    public static final String BUNDLE_KEY_VIDEO_ERROR_INFO = "video_error_info";

    /**
     * Bundle key for the serializable VideoError type that decides how the error view is shown.
     */
    public static final String BUNDLE_KEY_VIDEO_ERROR = "video_error";

    /**
     * Set only in init; construction throws if the context is not an Activity.
     */
    public Activity mActivity;

    /**
     * Subscription created by pollVideo, which calls play every 30 seconds; it is cancelled in
     * onPrepared once a prepare succeeds, and in release.
     */
    public Subscription pullVideo;

    /**
     * Class start and end times in seconds, compared with System.currentTimeMillis() / 1000 in
     * onCompleted and onError; onError treats 0 as unset.
     */
    public long classStartTime, classEndTime;

    /**
     * True while the pullVideo polling is running, so a further error does not start a second
     * poll.
     */
    public boolean isPull;

    // 是否能够观看直播
    public boolean isLiveEnable = false;

    /**
     * Index into qualities and qualityUrls, or into trackInfoList in video id mode; it moves to
     * the "LD" entry when one exists and otherwise stays 0.
     */
    public int currentQualityIndex = 0;
    //是否是videoid多清晰度模式
    public boolean isVideoIdMode = false;
    /**
     * Quality codes such as "FD" or "HD" that are shown through qualitieMap; while this is null,
     * play returns early and the definition button is hidden.
     */
    public List<String> qualities;

    /**
     * Position saved by switchSource before the player is rebuilt; onPrepared seeks to it and
     * resets it to 0.
     */
    public int switchPos;
    /**
     * Position recorded when an error occurs, so the next successful prepare resumes from it.
     */
    public int errorPos;
    /**
     * Tracks read from the media info on the first prepare in video id mode, in the same order as
     * qualities, so a dialog position maps straight to a track.
     */
    public List<TrackInfo> trackInfoList;

    /**
     * Maps quality codes to display labels; a code missing from the map produces a null label in
     * the dialog and on the button.
     */
    public Map<String, String> qualitieMap = new HashMap<>();
    //是否是直播模式
    public static boolean isLive = false;

    // 阿里云播放部件相关成员
    public VideoGestureController mGestureController;
    public ZXTextureView mTextureView;
    public SurfaceTexture mSurfaceTexture;
    /**
     * Replaced by initPlayer and set to null by release and switchSource; each player callback
     * returns early once it is null.
     */
    public AliyunPlayer mPlayer;
    public LiveMediaController mMediaController;
    public MediaInfo aliyunMediaInfo;
    /**
     * Last size passed to updateGestureWidthHeight, applied again to each gesture controller that
     * initPlayer creates; 0 until that call is made.
     */
    public int videoViewWidth,videoViewHeight;

    //播放器中各控件新增直播相关参数
    public String mTitle;
    public LiveViewHolder mLiveViewHolder;
    public VideoReplayViewHolder mReplayViewHolder;
    public VideoErrorViewHolder mErrorViewHolder;
    public LiveStateViewHolder mLiveStateViewHolder;

    /**
     * Parallel to qualities; in video id mode only element 0 is used as the data source.
     */
    public List<String> qualityUrls;
    /**
     * Filled from XML attributes before init runs and passed to LiveViewHolder.setWidget; stays
     * empty when the view is built with the one-argument constructor.
     */
    public HashMap<String,Boolean> widgetConfigMap = new HashMap<>();

    //倍速字符串数组
    public String[] speeds = new String[]{"1.0","1.25","1.5","2.0"};
    //默认速度
    public float currentSpeed = 1.0f;
    //倍速下标
    public int currentSpeedIndex = 0;

    /**
     * Receives every raw state from onState, plus STATE_COMPLETION and STATE_ERROR from the
     * completion and error callbacks.
     */
    public OnPlayCallback playCallback;

    public LiveMediaController.onPadFullscreen onPadFullscreen;

    /**
     * Centred spinner shown while preparing or buffering and hidden on play, error or buffer end.
     */
    public ProgressBar mProgressBar;

    public OnSpecialViewClickListener onSpecialViewClickListener;

    /**
     * -1 means unset; initSomeInfo reapplies price and amount after a rebuild only when neither of
     * them is -1.
     */
    public int mPrice = -1; //付费观看的价格

    public int mOnLineAmount = -1; //在线人数

    /**
     * Set by runInBackground and cleared when a surface becomes available, so the texture created
     * after returning from the background replaces the stored one.
     */
    public boolean isFromBackground; //是否是从后台恢复

    /**
     * Created again by every initPlayer after the previous controller is released, so outside code
     * should take it from onDanmuControlInitListener or getDanmuControl.
     */
    public DanmuController danmuControl;
    public OnDanmuControlInitListener onDanmuControlInitListener;

    /**
     * Outlives rebuilds; initSomeInfo applies it to each newly created danmu controller and
     * button.
     */
    public boolean isDanmuEnable = true; //是否开启弹幕

    /**
     * Built from code, with no attributes, so widgetConfigMap stays empty.
     */
    public AliyunLiveVideoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Attributes are read before init so that the first LiveViewHolder receives the widget
     * settings.
     */
    public AliyunLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParamsValue(context.obtainStyledAttributes(attrs, R.styleable.AliyunLiveVideoView), context);
        init(context);
    }

    public AliyunLiveVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParamsValue(context.obtainStyledAttributes(attrs, R.styleable.AliyunLiveVideoView), context);
        init(context);
    }

    /**
     * Stores the four widget flags under fixed string keys and recycles the TypedArray once it has
     * been read, which is why it has to finish before init uses the map.
     */
    private void initParamsValue(TypedArray t, Context context) {
        // Any attribute left unset defaults to true.
        boolean showComment = t.getBoolean(R.styleable.AliyunLiveVideoView_showComment, true);
        boolean showGrade = t.getBoolean(R.styleable.AliyunLiveVideoView_showGrade, true);
        boolean showAsk = t.getBoolean(R.styleable.AliyunLiveVideoView_showAsk, true);
        boolean showDanmu = t.getBoolean(R.styleable.AliyunLiveVideoView_showDanmu, true);
        widgetConfigMap.put("showComment", showComment);
        widgetConfigMap.put("showGrade", showGrade);
        widgetConfigMap.put("showAsk", showAsk);
        widgetConfigMap.put("showDanmu", showDanmu);
        t.recycle();
    }

    /**
     * Requires an Activity context, because dialogs, resources and controllers all use mActivity;
     * any other context throws a RuntimeException before a player exists.
     */
    private void init(Context context) {
        isLiveEnable = false;

        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        } else {
            throw new RuntimeException("context must be activity");
        }

        // These labels must be in place before initPlayer, whose initSomeInfo call reads them
        // through setDefinitionText.
        qualitieMap.put("FD", "流畅");
        qualitieMap.put("LD", "标清");
        qualitieMap.put("SD", "高清");
        qualitieMap.put("HD", "超清");

        initPlayer();
    }

    /**
     * Tears down and rebuilds the player, controllers, danmu and every overlay; it is called from
     * init, from play in live mode and from switchSource, so all state that must survive lives in
     * fields and is reapplied by initSomeInfo.
     */
    private void initPlayer() {
        //清空所有view
        this.removeAllViews();
        // The old player and danmu controller are released before their fields are overwritten by
        // new instances.
        if (mPlayer != null) {
            mPlayer.release();
        }
        if (danmuControl != null) {
            danmuControl.release();
        }
        mPlayer = new AliyunPlayer(getContext(), null);
        mLiveViewHolder = new LiveViewHolder(mActivity, this);
        mLiveViewHolder.setWidget(widgetConfigMap);
        // In pad mode the anonymous callback reads onPadFullscreen when it fires, so a listener
        // set after construction still receives fullscreen changes.
        if (App.getInstance().isPadLiveMode()) {
            mMediaController = new LiveMediaController(mActivity, true, isLive, mLiveViewHolder, new LiveMediaController.onPadFullscreen() {
                @Override
                public void onPadFullscreen(boolean isLandscape) {
                    if (onPadFullscreen != null) {
                        onPadFullscreen.onPadFullscreen(isLandscape);
                    }
                }
            });
        } else {
            mMediaController = new LiveMediaController(mActivity, false, isLive, mLiveViewHolder);
        }
        mMediaController.setMediaPlayer(mPlayer);
        // The new danmu controller draws into the danmaku view of the holder created just above.
        danmuControl = new DanmuManager(mLiveViewHolder.getDanmakuView());
        // Posting defers the listener call until after the constructor returns, so a listener
        // registered right after construction still gets the new controller; each rebuild posts it
        // again.
        AliyunLiveVideoView.this.post(new Runnable() {
            @Override
            public void run() {
                if(onDanmuControlInitListener != null){
                    onDanmuControlInitListener.onInit(danmuControl);
                }
            }
        });

        ///////////////////////////手势类添加/////////////////////////

        View gestureLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_gesture, this, false);
        // The gesture controller receives the current player and media controller; with no stored
        // size it starts at 0 by 0.
        mGestureController = new VideoGestureController(mActivity, gestureLayout, mPlayer, mMediaController, isLive);
        mGestureController.updateGestureWH(videoViewWidth,videoViewHeight);

        ///////////////////////////进度条添加/////////////////////////
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setVisibility(GONE);
        // Added before the overlays, so the panels added later draw above the spinner; the texture
        // view is later inserted at index 0, below everything.
        this.addView(mProgressBar);
        //修改进度条属性
        ViewGroup.LayoutParams progressLayoutParams = mProgressBar.getLayoutParams();
        // After addView the parent supplies RelativeLayout params. A 30 dp square is centred.
        if (progressLayoutParams instanceof LayoutParams) {
            LayoutParams childLayoutParams = (LayoutParams) progressLayoutParams;
            childLayoutParams.height = DensityUtils.dpToPx(getContext(), 30.0f);
            childLayoutParams.width = DensityUtils.dpToPx(getContext(), 30.0f);
            childLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }

        ////////////////////////////错误页面添加//////////////////////
        View errorLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_error, this, false);
        // The error panel records pad mode, the orientation at build time and the dev build flag,
        // so an orientation change is only seen after a rebuild.
        mErrorViewHolder = new VideoErrorViewHolder(errorLayout, App.getInstance().isPadLiveMode(), mMediaController.isPortrait(), App.getInstance().isDevBuild());
        ////////////////////////////回放页面添加////////////////////////
        View replayLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_replay, this, false);
        mReplayViewHolder = new VideoReplayViewHolder(replayLayout, mMediaController.isPortrait());
        ////////////////////////////直播状态页面添加////////////////////////
        View liveStateLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_live_state, this, false);
        mLiveStateViewHolder = new LiveStateViewHolder(getContext(), liveStateLayout, App.getInstance().isPadLiveMode());

        // The order of addView calls sets the drawing order; the live-state panel, added last,
        // sits on top of the others.
        this.addView(gestureLayout);
        this.addView(mLiveViewHolder.getRoot());
        this.addView(errorLayout);
        this.addView(replayLayout);
        this.addView(liveStateLayout);

        // Runs after all holders exist, because it writes into them and into the new danmu
        // controller.
        initSomeInfo();

        // Listeners and callbacks are attached first; the texture view comes last and is inserted
        // at index 0 beneath all overlays.
        initListeners();
        //初始化回调
        initVideoListener();
        //初始化控件
        initTextureView();
    }

    /**
     * Restores the title, price and online count, quality label and danmu visibility on freshly
     * built views, since initPlayer discards the old ones.
     */
    private void initSomeInfo(){
        if(!TextUtils.isEmpty(mTitle)){
            setTitle(mTitle);
        }
        if(mPrice != -1 && mOnLineAmount != -1){
            setOnLineAmount(mPrice,mOnLineAmount);
        }
        setDefinitionText();
        if(isDanmuEnable){
            if (!danmuControl.isShown()) {
                danmuControl.show();
                mLiveViewHolder.getDanmuBtnController().openState();
            }
        }else{
            if (danmuControl.isShown()) {
                danmuControl.hide();
                mLiveViewHolder.getDanmuBtnController().closeState();
            }
        }
    }

    //开放了直播状态下部分功能的点击监听事件
    public interface OnSpecialViewClickListener {
        //更多视频
        void onMoreClickListener(View more);

        //分享
        void onShareClickListener(View share);

        //评价
        void onGradeClickListener(View grade);

        //观点评论
        void onCommentClickListener(View comment);

        //我要提问
        void onAskClickListener(View ask);
    }

    /**
     * Wires every overlay button; these handlers are attached again on each rebuild because the
     * views are new.
     */
    private void initListeners() {
        //弹幕按钮
        mLiveViewHolder.getBtnDanmu().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the choice in isDanmuEnable so that initSomeInfo keeps it across player
                // rebuilds.
                if (danmuControl.isShown()) {
                    danmuControl.hide();
                    mLiveViewHolder.getDanmuBtnController().closeState();
                    isDanmuEnable = false;
                } else {
                    danmuControl.show();
                    mLiveViewHolder.getDanmuBtnController().openState();
                    isDanmuEnable = true;
                }
            }
        });

        //返回按鈕
        mLiveViewHolder.getReturnView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaController.backpress();
            }
        });
        //暂停按钮
        mLiveViewHolder.getIvStop().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点播暂停时继续播放，状态为4或5时重播，播放中则暂停
                if (mPlayer.getCurrentState() == AliyunPlayer.STATE_PAUSED && !isLive) {
                    start();
                } else if (mPlayer.getCurrentState() == AliyunPlayer.STATE_PAUSED || mPlayer.getCurrentState() == AliyunPlayer.STATE_STOPPED) {
                    replay();
                } else if (mPlayer.isPlaying()) {
                    pause();
                }
            }
        });
        //切换清晰度
        mLiveViewHolder.getDefinitionView().setOnClickListener(new OnClickListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onClick(final View view) {
                // With no quality list there is nothing to offer, so no dialog opens.
                if (qualities == null) {
                    return;
                }
                // Builds labels in list order; for example qualities ["LD","HD"] gives the items
                // 标清 and 超清.
                String[] qualityItems = new String[qualities.size()];
                for (int i = 0; i < qualities.size(); i++) {
                    qualityItems[i] = qualitieMap.get(qualities.get(i));
                }
                new AlertDialog.Builder(getContext())
                        .setSingleChoiceItems(qualityItems, currentQualityIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {

                                // Choosing the current entry only closes the dialog, so the same
                                // quality is never reloaded.
                                if (currentQualityIndex == position) {
                                    dialog.dismiss();
                                } else {
                                    currentQualityIndex = position;
                                    setDefinitionText();
                                    // Video id mode switches tracks on the same player, while URL
                                    // mode rebuilds the player through switchSource and resumes at
                                    // the current position through switchPos.
                                    if (isVideoIdMode) {
                                        mPlayer.changeQuality(trackInfoList.get(position));
                                    } else {
                                        switchSource(qualityUrls.get(position), mPlayer.getCurrentPosition());
                                    }
                                    mMediaController.hide();
                                    // Danmu stays paused until the state listener resumes it on
                                    // STATE_PLAYING.
                                    danmuControl.pause();
                                    dialog.dismiss();
                                }

                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mMediaController.hide();
                    }
                }).show();
                // Shows the controls with the large timeout 10 * 60 * 60 = 36000 while the dialog
                // is open; the dismiss listener hides them again.
                mMediaController.show(10 * 60 * 60);
            }
        });

        //倍速切换
        mLiveViewHolder.getSpeedView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setSingleChoiceItems(speeds, currentSpeedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                if (position == currentSpeedIndex) {
                                    dialog.dismiss();
                                } else {
                                    currentSpeedIndex = position;
                                    // Parses the selected label, for example "1.25" becomes 1.25f,
                                    // and hands it to the player.
                                    currentSpeed = Float.valueOf(speeds[currentSpeedIndex]);
                                    mPlayer.setPlaySpeed(currentSpeed);
                                    mMediaController.hide();
                                    dialog.dismiss();
                                }

                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mMediaController.hide();
                    }
                }).show();
                mMediaController.show(10 * 60 * 60);
            }
        });

        //以下为控件点击事件的监听
        mLiveViewHolder.getIvMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onMoreClickListener(v);
                }
            }
        });

        mLiveViewHolder.getIvShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onShareClickListener(v);
                }
            }
        });

        mLiveViewHolder.getTvGrade().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onGradeClickListener(v);
                }
            }
        });

        // The second grade view reports through the same grade callback as the first.
        mLiveViewHolder.getTvGrade2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onGradeClickListener(v);
                }
            }
        });

        mLiveViewHolder.getIvComment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onCommentClickListener(v);
                }
            }
        });

        mLiveViewHolder.getIvAsk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onAskClickListener(v);
                }
            }
        });

        //视频错误时重试按钮
        mErrorViewHolder.retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        //视频错误时的返回按钮
        mErrorViewHolder.returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaController.backpress();
            }
        });
        //重播按钮
        mReplayViewHolder.replayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });
        //返回按钮
        mReplayViewHolder.returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaController.backpress();
            }
        });
        //直播状态下各种View的返回按钮
        mLiveStateViewHolder.backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaController.backpress();
            }
        });

        // isLive is read when the listeners are built: live mode shows loading and its retry
        // plays, while on-demand mode shows the playback state and its icon starts play.
        if (isLive) {
            mLiveStateViewHolder.liveLoading();
            //直播状态下的重试按钮
            mLiveStateViewHolder.retryBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
        } else {
            mLiveStateViewHolder.playBack();
            //播放按钮
            mLiveStateViewHolder.stateIconIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
        }

    }

    //视频播放监听回调
    private void initVideoListener() {
        // On a successful prepare: hides the spinner, restores a saved position, reads track data
        // in video id mode, stops polling and starts playback.
        mPlayer.setOnPreparedListener(new AliyunPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The player field becomes null after release or switchSource, so late callbacks
                // return without touching views.
                if (mPlayer == null) {
                    return;
                }
                //加载动画
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(GONE);
                    }
                }, 200);
                //切换清晰度或出错后恢复播放位置
                if (switchPos > 0) {
                    mPlayer.seekTo(switchPos);
                }
                if (errorPos > 0) {
                    mPlayer.seekTo(errorPos);
                }
                // Both are cleared so a later prepare starts from the beginning unless a new
                // position is saved.
                switchPos = 0;
                errorPos = 0;
                //为videoid多清晰度时获取清晰度数据source
                if (mPlayer != null && isVideoIdMode && aliyunMediaInfo == null) {
                    aliyunMediaInfo = mPlayer.getMediaInfo();
                    //记录下可用于视频的清晰度信息
                    qualities.clear();
                    List<TrackInfo> trackInfoList = aliyunMediaInfo.getTrackInfos();
                    AliyunLiveVideoView.this.trackInfoList = trackInfoList;
                    for (int i = 0; i < trackInfoList.size(); i++) {
                        qualities.add(trackInfoList.get(i).getVodDefinition());
                        //默认选中标清
                        if (trackInfoList.get(i).getVodDefinition().equals("LD")) {
                            currentQualityIndex = i;
                        }
                    }
                    setDefinitionText();
                }
                //拉流停止
                if (isPull) {
                    if (pullVideo != null) {
                        pullVideo.unsubscribe();
                        pullVideo = null;
                        isPull = false;
                    }
                }
                start();
            }
        });

        //视频缓冲事件
        mPlayer.setOnInfoListener(new AliyunPlayer.OnInfoListener() {
            @Override
            public void onInfo(int info) {
                if (mPlayer == null) {
                    return;
                }
                // Buffer start shows the spinner and buffer end hides it. Other info codes are ignored.
                switch (info) {
                    case AliyunPlayer.INFO_BUFFER_START:
                        mProgressBar.setVisibility(VISIBLE);
                        break;
                    case AliyunPlayer.INFO_BUFFER_END:
                        mProgressBar.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        //播放状态改变
        mPlayer.setOnStateListener(new AliyunPlayer.OnStateListener() {
            @Override
            public void onState(int state) {
                if (mPlayer == null) {
                    return;
                }
                //暂停时显示中间的播放按钮
                if (state == AliyunPlayer.STATE_PAUSED) {
                    mMediaController.showCenterPausePlayView(true);
                } else {
                    mMediaController.showCenterPausePlayView(false);
                }
                switch (state) {
                    case AliyunPlayer.STATE_UNKNOW:
                        mProgressBar.setVisibility(GONE);
                        break;
                    case AliyunPlayer.STATE_PREPARING:
                        //开始缓冲
                        mProgressBar.setVisibility(VISIBLE);
                        break;
                    case AliyunPlayer.STATE_PREPARED:
                        // The product check skips a zero width or height, and the texture view may
                        // be null after it is detached.
                        if (mPlayer.getVideoWidth() * mPlayer.getVideoHeight() > 0 && mTextureView != null) {
                            mTextureView.setVideoSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
                        }
                        Logger2.log(TAG, "VideoSize  width: " + mPlayer.getVideoWidth() + "  height: " + mPlayer.getVideoHeight());
                        danmuControl.start(); //开始播放
                        break;
                    case AliyunPlayer.STATE_PLAYING:
                        mProgressBar.setVisibility(GONE);
                        danmuControl.resume(); //继续播放
                        break;
                    case AliyunPlayer.STATE_PAUSED:
                        danmuControl.pause(); //暂停播放
                        break;
                    case AliyunPlayer.STATE_ERROR:
                        mProgressBar.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
                // Every state is forwarded, including those the switch ignores.
                if (playCallback != null) {
                    playCallback.callback(state);
                }
            }
        });

        //视频开始跳转位置
        mPlayer.setOnWillSeekToListener(new AliyunPlayer.OnWillSeekToListener() {
            @Override
            public void onWillSeekTo(int position) {
                if (mPlayer == null) {
                    return;
                }
                // Moves the danmu timeline to the seek target before the seek happens.
                danmuControl.seekTo(position); //跳转时
            }
        });

        //视频播放完成监听
        mPlayer.setOnCompletedListener(new AliyunPlayer.OnCompletedListener() {
            @Override
            public void onCompleted() {
                if (mPlayer == null) {
                    return;
                }
                // A live stream that ends is judged by the clock: with start 1000 and end 5000, a
                // now of 900 shows will-start, 6000 shows finished, and 3000 shows the live error
                // tip; with both times 0, any positive now counts as finished.
                if (isLive) {
                    long currentTimeStap = System.currentTimeMillis() / 1000;
                    if (currentTimeStap <= classStartTime) {
                        mHandler.obtainMessage(MSG_SHOW_LIVESTATE_VIEW, 0).sendToTarget();
                    } else if (currentTimeStap >= classEndTime) {
                        mHandler.obtainMessage(MSG_SHOW_LIVESTATE_VIEW, 2).sendToTarget();//直播完成
                    } else {
                        Message message = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.OTHERS);
                        bundle.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, mActivity.getResources().getString(R.string.video_live_error_tip));
                        message.setData(bundle);
                        message.sendToTarget();
                    }
                } else {
                    // On-demand completion offers the replay panel.
                    mHandler.obtainMessage(MSG_SHOW_REPLAY_VIEW).sendToTarget();
                }
                if (playCallback != null) {
                    playCallback.callback(AliyunPlayer.STATE_COMPLETION);
                }
            }
        });

        //视频错误时显示
        mPlayer.setOnErrorListener(new AliyunPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mPlayer == null) {
                    return;
                }
                //获取到错误时播放的位置，用于错误后恢复播放（网络切换或者重试）
                if (mPlayer.getCurrentPosition() > 0) {
                    errorPos = mPlayer.getCurrentPosition();
                }
                // The player is stopped before the error panel is shown.
                mPlayer.stop();
                int code = errorInfo.getCode().getValue();
                ErrorCode errorCode = errorInfo.getCode();
                // Text such as "错误码：4001", shown as the message for generic on-demand errors.
                String msg = String.format("错误码：%1$d", code);
                Logger2.log(TAG, msg);
                /**
                 * 判断网络，当手机网络未连接，显示网络错误界面
                 *
                 * ErrorCode.ERROR_NETWORK_UNKNOWN :当前的网络类型未知。
                 * ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT : 网络不可用。因为网络异常或者无效地址导致
                 */
                if (!NetworkUtils.isNetworkConnected(mActivity)) {
                    Message message = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.NETWORK_ERROR);
                    bundle.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, null);
                    message.setData(bundle);
                    message.sendToTarget();
                } else {
                    //拉流
                    if (errorCode == ErrorCode.ERROR_NETWORK_UNKNOWN || errorCode == ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT) {
                        Message message = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.NETWORK_ERROR);
                        bundle.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, null);
                        message.setData(bundle);
                        message.sendToTarget();
                        if (!isPull) {
                            pollVideo();
                        }
                    } else if (errorCode == ErrorCode.ERROR_GENERAL_EPERM || errorCode == ErrorCode.ERROR_GENERAL_UNKNOWN) {
                        Message message = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.OTHERS);
                        bundle.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, mActivity.getResources().getString(R.string.video_live_error_tip));
                        message.setData(bundle);
                        message.sendToTarget();
                        if (!isPull) {
                            pollVideo();
                        }
                    } else {
                        if (isLive) {
                            //直播状态下的拉流判断
                            long currentTimeStap = System.currentTimeMillis() / 1000;
                            // Set class times (not 0) decide between the will-start and finished
                            // views; unset times, or a time within the class, give a generic live
                            // error that also polls.
                            boolean timesSet = classStartTime != 0 && classEndTime != 0;
                            // Example: with start 1000 and end 5000, a now of 900 shows
                            // will-start, 5000 or more shows finished, and 3000 falls through to
                            // the error panel and a poll.
                            if (timesSet && currentTimeStap <= classStartTime) {
                                mHandler.obtainMessage(MSG_SHOW_LIVESTATE_VIEW, 0).sendToTarget();
                            } else if (timesSet && currentTimeStap >= classEndTime) {
                                mHandler.obtainMessage(MSG_SHOW_LIVESTATE_VIEW, 2).sendToTarget();//直播完成
                            } else {
                                Message message = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.OTHERS);
                                bundle.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, mActivity.getResources().getString(R.string.video_live_error_tip));
                                message.setData(bundle);
                                message.sendToTarget();
                                if (!isPull) {
                                    pollVideo();
                                }
                            }
                        } else {
                            // On-demand errors with other codes show the formatted error code text
                            // and do not poll.
                            Message message = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.OTHERS);
                            bundle.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, msg);
                            message.setData(bundle);
                            message.sendToTarget();
                        }
                    }
                }
                // Error is reported to playCallback as STATE_ERROR and completion (above) as
                // STATE_COMPLETION, next to the raw states from onState.
                if (playCallback != null) {
                    playCallback.callback(AliyunPlayer.STATE_ERROR);
                }
            }
        });
    }

    //拉流
    private void pollVideo() {
        // Only live mode polls: every 30 seconds, on the schedulers from RxSchedulers, play
        // rebuilds the player and prepares again until onPrepared or release cancels it; elsewhere
        // isPull stays false.
        if (isLive) {
            pullVideo = Observable.interval(30, TimeUnit.SECONDS)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Long aLong) {
                            play();
                        }
                    });
            // Set once the subscription exists, so the error handler does not start a second poll.
            isPull = true;
        }

    }

    /**
     * Replaces the texture view at index 0 and releases the stored SurfaceTexture, so the player
     * receives a new surface when the new view becomes available.
     */
    private void initTextureView() {
        //移除旧的TextureView
        if (getChildAt(0) != null && getChildAt(0) instanceof ZXTextureView) {
            removeViewAt(0);
        }
        //释放旧的TextureView和SurfaceTexture
        if (mTextureView != null) {
            mTextureView = null;
        }
        if (this.mSurfaceTexture != null) {
            this.mSurfaceTexture.release();
            this.mSurfaceTexture = null;
        }
        mTextureView = new ZXTextureView(getContext());
        // Fit-to-parent scaling; the video size is set later, on STATE_PREPARED.
        mTextureView.setAspectRatio(IZXSurfaceView.ASPECT_FIT_PARENT);
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        // Index 0 keeps the video under every overlay.
        addView(mTextureView, 0);
        // addView applied the parent's default params, so the cast to RelativeLayout params
        // succeeds.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextureView.setLayoutParams(params);
        // Keeps the screen awake while this view is shown.
        mTextureView.setKeepScreenOn(true);
        // On detach the view reference is dropped and the stored texture released, so the next
        // available surface is stored fresh.
        mTextureView.setDetachedFromWindowListener(new IZXSurfaceView.DetachedFromWindowListener() {
            @Override
            public void onDetached() {
                Logger2.log(TAG, "TextureView DetachedFromWindow");
                mTextureView = null;
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }
            }
        });
    }

    //播放状态的回调
    public interface OnPlayCallback {
        /**
         * state is an AliyunPlayer state constant, including STATE_COMPLETION and STATE_ERROR
         * raised by the completion and error callbacks.
         */
        void callback(int state);
    }

    //弹幕控制器初始化的回调
    public interface OnDanmuControlInitListener{
        /**
         * Called through a posted runnable after each initPlayer, with the controller created by
         * that rebuild.
         */
        void onInit(DanmuController controller);
    }
    //设置播放状态的回调
    public void setPlayCallback(OnPlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    //设置控制器初始化的回调
    public void setOnDanmuControlInitListener(OnDanmuControlInitListener onDanmuControlInitListener){
        this.onDanmuControlInitListener = onDanmuControlInitListener;
    }
    //点击事件监听
    public void setOnSpecialViewClickListener(OnSpecialViewClickListener onSpecialViewClickListener) {
        this.onSpecialViewClickListener = onSpecialViewClickListener;
    }

    //设置标题
    public void setTitle(String title) {
        // Stored so that initSomeInfo can restore the title on views rebuilt later.
        this.mTitle = title;
        if (mLiveViewHolder != null) {
            mLiveViewHolder.getTitleView().setText(title);
        }
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.titleView.setText(title);
        }
    }

    //设置在线人数
    public void setOnLineAmount(int price, int amount) {
        // A price of 0 hides the online count; for example price 0 with amount 120 shows nothing,
        // while price 5 shows "120".
        this.mPrice = price;
        this.mOnLineAmount = amount;
        if (mLiveViewHolder != null) {
            if (price == 0) {
                mLiveViewHolder.getTvOnlineAmount().setVisibility(GONE);
            } else {
                mLiveViewHolder.getTvOnlineAmount().setVisibility(VISIBLE);
                mLiveViewHolder.getTvOnlineAmount().setText(amount + "");
            }
        }
    }

    //是否是videoid+多清晰度，不是的话如果有多个清晰度只能通过切换地址的方式重新加载视频
    public void setVideoIdMode(boolean isVideoIdMode) {
        // Read by play, by onPrepared and by the quality dialog to choose between track switching
        // and URL switching.
        this.isVideoIdMode = isVideoIdMode;
    }

    //设置直播开始、结束时间（秒）
    public void setLiveClassTime(long startTime, long endTime) {
        // Seconds, compared with the current epoch seconds; leaving either at 0 sends onError to
        // the generic live error path.
        this.classStartTime = startTime;
        this.classEndTime = endTime;
    }

    //直播是否可观看
    public void setLiveEnable(boolean liveEnable) {
        // Gate checked by play in live mode; while it is false, play returns at once.
        isLiveEnable = liveEnable;
    }

    //设置清晰度列表
    public void setQualities(List<String> qualities, List<String> qualityUrls) {
        // Both lists are needed: the first "LD" entry becomes the selection, otherwise the current
        // index is kept; if either list is null the fields stay unchanged and the no-video state
        // is shown.
        if (qualities != null && qualityUrls != null) {
            this.qualities = qualities;
            this.qualityUrls = qualityUrls;
            for (int i = 0; i < qualities.size(); i++) {
                if ("LD".equals(qualities.get(i))) {
                    currentQualityIndex = i;
                    break;
                }
            }
            setDefinitionText();
        } else {
            //没有清晰度可用则展示本视频播放失败的界面
            if (mLiveStateViewHolder != null) {
                mLiveStateViewHolder.noVideoPlay();
            }
        }
    }

    //刷新控件配置
    private void setDefinitionText() {
        // Exceptions thrown while reading the lists or the holders are caught and printed, so a
        // label refresh never throws.
        try {
            if (qualities != null) {
                //横屏时仅有一个清晰度则隐藏切换按钮
                if (!mMediaController.isPortrait()) {
                    if (qualities.size() <= 1) {
                        mLiveViewHolder.getDefinitionView().setVisibility(GONE);
                        return;
                    } else {
                        mLiveViewHolder.getDefinitionView().setVisibility(VISIBLE);
                    }
                }
                mLiveViewHolder.getDefinitionView().setText(qualitieMap.get(qualities.get(currentQualityIndex)));
            } else {
                mLiveViewHolder.getDefinitionView().setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the first SurfaceTexture and gives the player a Surface built from it, replacing the
     * stored texture only when returning from the background.
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            // After the background the newly available texture replaces the stored one; otherwise
            // a stored texture is kept and the new one is ignored.
            if (mSurfaceTexture != null && isFromBackground) {
                mSurfaceTexture.release();
                mSurfaceTexture = surface;
            }
            if (mSurfaceTexture == null) {
                mSurfaceTexture = surface;
            }
            // A new Surface is wrapped around the stored texture each time one becomes available.
            if (mPlayer != null) {
                mPlayer.setSurface(new Surface(mSurfaceTexture));
            }
            isFromBackground = false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning false tells TextureView not to release the texture, so a stored one can be
            // attached again later; true is returned only when none is stored.
            return mSurfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    //竖屏时对待播放视频以及界面的处理性相应调整
    public void portHandle() {
        mReplayViewHolder.portraitLayout();
    }

    //横屏时对待播放视频以及界面的处理性相应调整
    public void landHandle() {
        mReplayViewHolder.landLayout();
    }

    //返回键处理
    public boolean backpress() {
        // Delegates to the controller and returns its answer on whether the press was handled.
        return mMediaController.backpress();
    }

    //释放播放
    public void release() {
        // Released players are set to null so late callbacks return early; the static isLive reset
        // affects every instance, and errors during teardown are caught and printed.
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            isLive = false;
            isLiveEnable = false;
            isPull = false;
            danmuControl.release();
            if (pullVideo != null) {
                pullVideo.unsubscribe();
                pullVideo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否正在播放
    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        } else {
            return false;
        }
    }

    //判断是否是竖屏状态
    public boolean isPortrait() {
        // With no controller the view reports portrait.
        if (mMediaController != null) {
            return mMediaController.isPortrait();
        }
        return true;
    }

    //当页面重回显示时，由后台切回前台
    public void onResume() {
        // Must be paired with onStop, which sets the state that the surface listener and
        // runInForeground read.
        runInForeground();
    }

    //当页面进入后台时进行后台播放的处理
    public void onStop() {
        runInBackground();
    }

    //直播页面进入后台
    private void runInBackground() {
        // Live streams release the player without clearing the field, while on-demand video only
        // pauses; both hide the texture view and set isFromBackground.
        if (isLive) {
            //直播情况下要停止播放
            if (mPlayer != null) {
                mPlayer.release();
            }
            if (mTextureView != null) {
                mTextureView.setVisibility(INVISIBLE);
            }
        } else {
            //点播情况下要暂停播放
            if (mPlayer != null) {
                mPlayer.pause();
            }
            if (mTextureView != null) {
                mTextureView.setVisibility(INVISIBLE);
            }
        }
        isFromBackground = true;
    }

    //直播页面重新返回前台
    private void runInForeground() {
        // In live mode the stored texture is attached again if the view has none, and play
        // rebuilds the released player; on-demand video is only made visible and stays paused.
        if (isLive) {
            if (mTextureView != null && !mTextureView.isAvailable()) {
                if (mSurfaceTexture != null) {
                    //重新绑定SurfaceTexture
                    mTextureView.setSurfaceTexture(mSurfaceTexture);
                }
            }
            if (mTextureView != null) {
                mTextureView.setVisibility(VISIBLE);
            }
            play();
        } else {
            if (mTextureView != null && !mTextureView.isAvailable()) {
                if (mSurfaceTexture != null) {
                    //重新绑定SurfaceTexture
                    mTextureView.setSurfaceTexture(mSurfaceTexture);
                }
            }
            if (mTextureView != null) {
                mTextureView.setVisibility(VISIBLE);
            }
        }

    }

    //视频播放
    public void play() {
        // A live stream that is not enabled never loads.
        if (isLive && !isLiveEnable) {
            return;
        }
        // Without qualities, on-demand mode shows the no-video panel and live mode returns
        // silently.
        if (qualities == null) {
            if (!isLive && mLiveStateViewHolder != null) {
                mLiveStateViewHolder.noVideoPlay();
            }
            return;
        }
        // Each live play rebuilds the whole player and all views, so retries and polls start from
        // a fresh instance.
        if (isLive) {
            initPlayer();
        }
        mErrorViewHolder.hide();
        mReplayViewHolder.hide();
        mLiveStateViewHolder.none();
        // Video id mode always loads URL 0 and picks a quality afterwards through changeQuality.
        if (isVideoIdMode) {
            mPlayer.setDataSource(qualityUrls.get(0));
        } else {
            // An out-of-range index skips setDataSource, but prepareAsync still runs.
            if (currentQualityIndex >= 0 && currentQualityIndex < qualityUrls.size()) {
                mPlayer.setDataSource(qualityUrls.get(currentQualityIndex));
            }
        }

        mPlayer.prepareAsync();
        if (isLive) {
            // In live mode the stop button shows the playing icon once loading begins.
            mLiveViewHolder.getIvStop().setImageResource(R.drawable.btn_video_stop_play);
        }
    }

    /**
     * Stops, rewinds to 0 and plays again; in live mode play replaces the player anyway.
     */
    public void replay() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.seekTo(0);
        }
        play();
    }

    /**
     * Saves pos in switchPos, discards the player and rebuilds it; play then loads qualityUrls at
     * currentQualityIndex and onPrepared seeks to pos. Nothing happens while no player exists.
     */
    public void switchSource(String url, int pos) {
        if (mPlayer != null) {
            switchPos = pos;
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            initPlayer();
            play();

        }
    }

    //调用播放器的start
    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    //暂停播放
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }


    /**
     * Bound to the main looper, so panel changes run on the UI thread whichever thread posts the
     * message.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ERROR_VIEW:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String errorInfo = bundle.getString(BUNDLE_KEY_VIDEO_ERROR_INFO);
                        VideoError errorType = (VideoError) bundle.getSerializable(BUNDLE_KEY_VIDEO_ERROR);
                        showErrorView(errorType, errorInfo);
                    }
                    break;
                case MSG_SHOW_LIVESTATE_VIEW:
                    // obj is the Integer 0 or 2 posted by the completion and error callbacks.
                    int liveState = (Integer) msg.obj;
                    showLiveStateView(liveState);
                    break;
                case MSG_SHOW_REPLAY_VIEW:
                    showReplayView();
                    break;
            }
        }
    };

    //显示无视频可播放
    public void showNoVideoStateView() {
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.noVideoPlay();
        }
    }

    //显示视频状态错误信息
    public void showErrorVideoStateView(String errorMessage) {
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.error(errorMessage);
        }
    }

    //显示网络错误等界面
    public void showErrorView(VideoError type, String errorInfo) {
        if (mErrorViewHolder != null) {
            mErrorViewHolder.setErrorTip(type, errorInfo);
            mErrorViewHolder.show();
        }
        if (mReplayViewHolder != null) {
            mReplayViewHolder.hide();
        }
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.none();
        }
    }

    //显示用户重播界面
    public void showReplayView() {
        // Shows replay and hides the error and live-state panels.
        if (mReplayViewHolder != null) {
            mReplayViewHolder.show();
        }
        if (mErrorViewHolder != null) {
            mErrorViewHolder.hide();
        }
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.none();
        }
    }

    //显示关播页面
    public void showLiveStateView(int state) {
        if (mLiveStateViewHolder != null) {
            if (state == 0) {//未开始
                mLiveStateViewHolder.liveWillStart();
            } else if (state == 2) {
                mLiveStateViewHolder.liveFinish();
            } else {
                mLiveStateViewHolder.none();
            }
        }
        if (mReplayViewHolder != null) {
            mReplayViewHolder.hide();
        }
        if (mErrorViewHolder != null) {
            mErrorViewHolder.hide();
        }
    }

    //可以开始点播播放时
    public void canPlayback() {
        // Switches the state panel to its playback-ready look.
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.canPlayback();
        }
    }

    //视频播放跳转到某个位置
    public void seekTo(int pos) {
        if (mPlayer != null) {
            mPlayer.seekTo(pos);
        }
    }

    //获取弹幕控制器
    public DanmuController getDanmuControl(){
        return danmuControl;
    }

    /**
     * Returns 0 when the player has been released.
     */
    public int getDuration(){
        int defaultDuration = 0;
        if(mPlayer != null){
            return mPlayer.getDuration();
        }
        return defaultDuration;
    }

    /**
     * Returns 0 when the player has been released.
     */
    public int getCurrentPosition(){
        int defaultCurrentPos = 0;
        if(mPlayer != null){
            return mPlayer.getCurrentPosition();
        }
        return defaultCurrentPos;
    }

    /**
     * Returns 0 when the player has been released.
     */
    public int getPlayerState(){
        int defaultPlayerState = 0;
        if(mPlayer != null){
            return mPlayer.getCurrentState();
        }
        return defaultPlayerState;
    }

    public void setOnPadFullscreen(LiveMediaController.onPadFullscreen onPadFullscreen) {
        this.onPadFullscreen = onPadFullscreen;
    }

    //更新尺寸
    public void updateGestureWidthHeight(int width,int height){
        videoViewWidth = width;
        videoViewHeight = height;
        if(mGestureController != null){
            mGestureController.updateGestureWH(videoViewWidth,videoViewHeight);
        }
    }

}
