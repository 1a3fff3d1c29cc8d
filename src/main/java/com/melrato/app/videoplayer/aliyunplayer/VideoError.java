package com.melrato.app.videoplayer.aliyunplayer;

/**
 * 播放出错的类型
 */
public enum VideoError {
    /** 网络错误 */
    NETWORK_ERROR,
    /** 其他错误 */
    OTHERS
}
