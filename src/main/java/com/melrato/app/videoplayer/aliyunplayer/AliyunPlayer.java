/*
 * Wraps an Aliyun SDK AliPlayer behind a smaller playback API with its own listener interfaces and
 * integer state and info codes. The constructor creates the SDK player, sets logging, the surface
 * and a network timeout, then registers SDK callbacks. Those callbacks copy position, buffer and
 * state into fields and forward events to whichever app listeners are set. Callers store a URL
 * with setDataSource, then call prepareAsync, which picks either a plain URL source or a
 * vid/playauth source carried as JSON after an "[encrypt]" prefix. Start, pause, stop and seekTo
 * pass straight through to the SDK. After release the SDK player is null, so methods that need it
 * do nothing or return 0 or null.
 */
package com.melrato.app.videoplayer.aliyunplayer;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.cicada.player.utils.Logger;

import app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * aliyun video player
 */
public class AliyunPlayer {
    public final static String TAG = "AliyunPlayer";
    /**
     * These codes are what OnInfoListener receives: INFO_START when the SDK reports the first
     * rendered frame, INFO_BUFFER_START and INFO_BUFFER_END when it reports loading begin and end.
     */
    public final static int INFO_START = 1001;                 //媒体信息---播放开始
    public final static int INFO_BUFFER_START = 1002;          //媒体信息---缓冲开始播放
    public final static int INFO_BUFFER_END = 1003;            //媒体信息---缓冲结束播放


    /**
     * Set to null by release(); every method that touches it checks for null first.
     */
    public AliPlayer mAliPlayer;
    /**
     * Read only by prepareAsync, so a new value takes effect the next time prepareAsync is called.
     */
    public String mUrl;
    /**
     * Holds the raw state int from the SDK's state-changed callback, or STATE_ERROR when an
     * encrypted source cannot be read; the STATE_ constants below mirror those values.
     */
    public int mStateCode = 0;                      // -1:未知 0:空闲 1:准备中 2:等待开始播放 3:正在播放 4:暂停 5.停止 6.播放完成 7.播放错误
    /**
     * Written from SDK info events of type CurrentPosition; stays 0 until the first such event and
     * is not cleared by stop or release.
     */
    public int currentPosition;                     //当前播放位置
    /**
     * Written from SDK info events of type BufferedPosition; getBufferPercentage returns this
     * value unchanged.
     */
    public int bufferedPosition;                    //当前缓存位置
    public int videoWidth;                          //视频宽度
    public int videoHeight;                         //视频高度
    /**
     * Filled only after both "vid" and "playauth" have been read from an encrypted source.
     */
    public String mVid;
    public String mPlayAuth;

    // 错误码
    /**
     * 点播错误类，加载视频源、准备视频等阶段发生
     */
    public final static int ERROR_TIMEOUT = 2001;                 //网络连接超时或网络断开
    public final static int ERROR_INVALID_INPUT = 2002;           //视频源或者资源串错误
    public final static int ERROR_NO_SUPPORT_CODEC = 2003;        //不支持的流类型或编码
    public final static int ERROR_NO_INPUT = 2004;                //无效的输入数据
    /**
     * 点播错误类，获取运行时数据过程中发生
     */
    public final static int ERROR_READ = 2005;                    //视频帧读取数据失败、网络重试失败
    /**
     * 未知错误
     */
    public final static int ERROR_UNKNOWN = 2006;

    //视频画质
    public static final String QUALITY_FLUENT = "FD";
    public static final String QUALITY_LOW = "LD";
    public static final String QUALITY_STAND = "SD";
    public static final String QUALITY_HIGH = "HD";
    public static final String QUALITY_2K = "2K";
    public static final String QUALITY_4K = "4K";

    //播放状态
    public static final int STATE_UNKNOW = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_COMPLETION = 6;
    public static final int STATE_ERROR = 7;

    /**
     * Each listener may be null; every forwarding callback checks before calling, so a listener
     * can be set or cleared at any time and a null one just drops that event.
     */
    public OnCompletedListener completedListener;
    public OnErrorListener errorListener;
    public OnInfoListener infoListener;
    public OnPreparedListener preparedListener;
    public OnStateListener stateListener;
    public OnWillSeekToListener willSeekToListener;

    /**
     * The surface may be null and attached later with setSurface or setDisplay; the SDK player
     * must be created before initPlayer, which uses it right away.
     */
    public AliyunPlayer(Context context, Surface surface) {
        mAliPlayer = AliPlayerFactory.createAliPlayer(context);
        initPlayer(context, surface);
    }

    /**
     * 设置播放地址
     *
     * @param url 视频播放地址
     */
    public void setDataSource(String url) {
        // Nothing is checked here; a null or empty value makes prepareAsync return without doing
        // anything.
        mUrl = url;
    }

    /**
     * 设置主SurfaceHolder
     *
     * @param surfaceHolder SurfaceHolder
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mAliPlayer != null) {
            mAliPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * 设置surface
     *
     * @param surface surface
     */
    public void setSurface(Surface surface) {
        if (mAliPlayer != null) {
            mAliPlayer.setSurface(surface);
        }
    }

    /**
     * 设置播放速度
     */
    public void setPlaySpeed(float speed) {
        if (mAliPlayer != null) {
            mAliPlayer.setSpeed(speed);
        }
    }

    /**
     * 准备视频
     */
    public void prepareAsync() {
        // With no URL or after release this returns silently, with no state or error callback.
        if (mAliPlayer != null && !TextUtils.isEmpty(mUrl)) {
            // 加密地址中带有播放凭证，不写入日志
            Logger2.log("视频播放地址--------->" + (mUrl.startsWith("[encrypt]") ? "[encrypt]" : mUrl));
            // "[encrypt]" is 9 characters, so substring(9) leaves only the JSON; for example
            // "[encrypt]{"vid":"v1","playauth":"p1"}" yields {"vid":"v1","playauth":"p1"}.
            if (mUrl.startsWith("[encrypt]")) {
                String info = mUrl.substring(9, mUrl.length());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(info);
                    // getString throws when "vid" or "playauth" is missing or the text is not
                    // JSON; then no source is set, the fields keep their old values, and the
                    // error is reported to the state and error listeners, as the SDK reports a
                    // source it cannot play.
                    String vid = jsonObject.getString("vid");
                    String playAuth = jsonObject.getString("playauth");
                    mVid = vid;
                    mPlayAuth = playAuth;
                    VidAuth vidAuth = new VidAuth();
                    vidAuth.setVid(mVid);
                    vidAuth.setPlayAuth(mPlayAuth);
                    // Requests the LD quality for the vid-based source.
                    vidAuth.setQuality(AliyunPlayer.QUALITY_LOW, false);
                    // Evaluates to 18000.
                    vidAuth.setAuthTimeout(60 * 60 * 5);
                    mAliPlayer.setDataSource(vidAuth);
                    // The result arrives later through the SDK prepared callback registered in
                    // initPlayerListener, which forwards it to preparedListener.
                    mAliPlayer.prepare();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The state is stored before the listeners run, so getCurrentState called from
                    // inside them already returns STATE_ERROR; the ErrorInfo carries only
                    // ERROR_GENERAL_UNKNOWN.
                    mStateCode = STATE_ERROR;
                    if (stateListener != null) {
                        stateListener.onState(STATE_ERROR);
                    }
                    if (errorListener != null) {
                        ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setCode(ErrorCode.ERROR_GENERAL_UNKNOWN);
                        errorListener.onError(errorInfo);
                    }
                }
            } else {
                // Any URL without the prefix is passed to the SDK as is.
                UrlSource source = new UrlSource();
                source.setUri(mUrl);
                mAliPlayer.setDataSource(source);
                mAliPlayer.prepare();
            }
        }
    }

    /**
     * 调用开始播放
     */
    public void start() {
        if (mAliPlayer != null) {
            mAliPlayer.start();
        }
    }

    /**
     * 暂停视频
     */
    public void pause() {
        if (mAliPlayer != null) {
            mAliPlayer.pause();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mAliPlayer != null) {
            mAliPlayer.stop();
        }
    }

    /**
     * 释放播放资源
     */
    public void release() {
        if (mAliPlayer != null) {
            // Stop, reset, then release; clearing the reference afterwards turns later calls,
            // including a second release, into no-ops, while cached fields such as mStateCode and
            // currentPosition keep their last values.
            mAliPlayer.stop();
            mAliPlayer.reset();
            mAliPlayer.release();
            mAliPlayer = null;
        }
    }

    /**
     * 拖动到指定位置（毫秒/ms）
     */
    public void seekTo(int msec) {
        if (mAliPlayer != null) {
            // The listener runs right after the seek request is handed to the SDK, with the same
            // msec, and is skipped when the player has been released.
            mAliPlayer.seekTo(msec);
            if (willSeekToListener != null) {
                willSeekToListener.onWillSeekTo(msec);
            }
        }
    }

    /**
     * 获取当前播放的位置
     *
     * @return 当前播放的位置
     */
    public int getCurrentPosition() {
        // Returns the value cached from the last CurrentPosition info event rather than asking the
        // SDK.
        return currentPosition;
    }

    /**
     * 获取视频总长度
     *
     * @return 视频总长度
     */
    public int getDuration() {
        if (mAliPlayer != null) {
            // The SDK duration is a long and is cast to int here.
            return (int) mAliPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * 获取当前状态
     *
     * @return 当前状态
     */
    public int getCurrentState() {
        // Reflects the last SDK state callback, or STATE_ERROR set by a failed encrypted-source
        // parse.
        return mStateCode;
    }

    /**
     * 获取缓存位置
     */
    public int getBufferPercentage() {
        return bufferedPosition;
    }

    /**
     * 获取视频宽度
     */
    public int getVideoWidth() {
        if (mAliPlayer != null) {
            return mAliPlayer.getVideoWidth();
        } else {
            return 0;
        }
    }

    /**
     * 获取视频高度
     */
    public int getVideoHeight() {
        if (mAliPlayer != null) {
            return mAliPlayer.getVideoHeight();
        } else {
            return 0;
        }
    }

    public boolean isPlaying() {
        // Requires both a live player and a cached state of STATE_PLAYING, so after release this
        // is false even if mStateCode still holds 3.
        if (mAliPlayer != null && mStateCode == STATE_PLAYING) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 播放准备完成监听
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    /**
     * 视频播放状态
     */
    public interface OnStateListener {
        /**
         * 视频播放状态
         *
         * @param stateCode 播放器状态码
         *                  -1:未知 0:空闲 1:准备中 2:准备完成等待开始播放 3:正在播放 4:暂停 5.停止 6.播放完成 7.播放错误
         */
        void onState(int stateCode);
    }

    /**
     * 播放完成监听
     */
    public interface OnCompletedListener {
        void onCompleted();
    }

    /**
     * 播放信息
     */
    public interface OnInfoListener {
        /**
         * 播放信息
         *
         * @param infoCode 播放信息码
         *                 INFO_BUFFER_START(1002) 缓冲开始播放
         *                 INFO_BUFFER_END(1003) 缓冲结束播放
         */
        void onInfo(int infoCode);
    }

    /**
     * 播放错误
     */
    public interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    /**
     * 跳转到指定位置前的回调
     */
    public interface OnWillSeekToListener {
        void onWillSeekTo(int msec);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnStateListener(OnStateListener listener) {
        stateListener = listener;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnWillSeekToListener(OnWillSeekToListener listener) {
        willSeekToListener = listener;
    }

    /**
     * init player settings
     */
    private void initPlayer(Context context, Surface surface) {
        // Turns on debug-level SDK logging with console output.
        Logger.getInstance(context).setLogLevel(Logger.LogLevel.AF_LOG_LEVEL_DEBUG);
        Logger.getInstance(context).enableConsoleLog(true);
        if (surface != null) {
            mAliPlayer.setSurface(surface);
        }

        // The config is read, changed and written back, so other settings returned by getConfig
        // are kept.
        PlayerConfig config = mAliPlayer.getConfig();
        config.mNetworkTimeout = 60 * 1000;//超时设置为60秒
        mAliPlayer.setConfig(config);

        // Registered after the config is applied; every SDK callback below reads the listener
        // fields at the moment it fires.
        initPlayerListener();
    }

    /**
     * 初始化播放器监听
     */
    private void initPlayerListener() {
        // 准备成功监听
        mAliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Logs, then forwards with no arguments.
                Logger2.log(TAG, "视频准备监听------>");
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        // 播放完成监听
        mAliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Logger2.log(TAG, "视频播放完成监听------>");
                if (completedListener != null) {
                    completedListener.onCompleted();
                }
            }
        });
        // 第一帧渲染成功回调
        mAliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The first rendered frame is reported as INFO_START.
                if (infoListener != null) {
                    infoListener.onInfo(INFO_START);
                }
            }
        });
        //播放缓冲
        mAliPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                Logger2.log(TAG, "视频加载监听------>onLoadingBegin");
                if (infoListener != null) {
                    infoListener.onInfo(INFO_BUFFER_START);
                }
            }

            // Loading progress is ignored; percent and kbps are not passed to any listener.
            @Override
            public void onLoadingProgress(int percent, float kbps) {

            }

            @Override
            public void onLoadingEnd() {
                Logger2.log(TAG, "视频加载监听------>onLoadingEnd");
                if (infoListener != null) {
                    infoListener.onInfo(INFO_BUFFER_END);
                }
            }
        });
        mAliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Only the two position codes are handled and their long extra value is cast to
                // int; all other info codes are dropped.
                switch (infoBean.getCode()) {
                    case BufferedPosition:
                        bufferedPosition = (int) infoBean.getExtraValue();
                        break;
                    case CurrentPosition:
                        currentPosition = (int) infoBean.getExtraValue();
                        break;
                }
            }
        });
        mAliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Logs the numeric code and forwards the same ErrorInfo object unchanged.
                Logger2.log(TAG, "错误监听------->" + errorInfo.getCode().getValue());
                if (errorListener != null) {
                    errorListener.onError(errorInfo);
                }
            }
        });
        mAliPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int stateCode) {
                Logger2.log(TAG, "视频状态改变监听------>" + stateCode);
                // Stored before the listener runs, so getCurrentState and isPlaying called from
                // inside it see the new state.
                mStateCode = stateCode;
                if (stateListener != null) {
                    stateListener.onState(stateCode);
                }
            }
        });
    }

    public MediaInfo getMediaInfo() {
        // Returns null once release has run, so callers must check the result.
        if (mAliPlayer != null) {
            return mAliPlayer.getMediaInfo();
        } else {
            return null;
        }
    }

    public void changeQuality(TrackInfo trackInfo) {
        if (mAliPlayer != null) {
            // Only the track index is passed to the SDK; the rest of the TrackInfo is not used.
            mAliPlayer.selectTrack(trackInfo.getIndex());
        }
    }
}
