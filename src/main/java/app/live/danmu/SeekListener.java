/*
 * Receives a playback seek in milliseconds; DanmuManager sends it and DanmuSyncer implements it.
 */
package app.live.danmu;

//弹幕与视频对应
public interface SeekListener {
    public void seek(long ms);
}
