/*
 * Reports a video's watch percentage to the course API for one video id. Callers feed the latest
 * value through setProgress and call saveThrottled often, which sends at most one request per 5
 * seconds. Each attempt posts an EventBus Event with code 10004, whether it was rejected, failed
 * or saved. saveProgressWithCallback sends the current value at once and reports only a code-1
 * reply to its callback.
 */
package app.video.progress;

import android.content.Context;

import com.melrato.app.bean.course.SaveVideoProgressRes;
import com.melrato.app.bean.eventbus.Event;

import app.api.CourseApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.util.Logger2;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * 记录视频的观看进度
 */
public class VideoProgressRecorder {

    public CourseApi api = ApiClient.getRetrofit().create(CourseApi.class);
    public Context context;
    public int videoId;
    public int progress;
    /**
     * Milliseconds of the last sent save; it starts at 0, so the first saveThrottled call always
     * sends.
     */
    public long lastSaveTime;

    public VideoProgressRecorder(Context context, int videoId){
       this.context = context;
       this.videoId = videoId;
    }

    public void setProgress(int progress) {
        // Values above 100 are clamped to 100; zero and negative values are kept and later
        // rejected by the save methods.
        if(progress>100){
            progress=100;
        }
        this.progress = progress;
    }

    /**
     * 5秒保存一次进度
     */
    public void saveThrottled(){
       // Uses the absolute difference, so a clock moved back within 5 seconds also skips. Example:
       // with the last save at 10000 ms, a call at 13000 gives 3000 and returns, while a call at
       // 15000 gives 5000 and saves.
       long interval = lastSaveTime-System.currentTimeMillis();
       if(Math.abs(interval) < 5000){
           return;
       }
       // Set before the progress check, so even a rejected value restarts the 5-second wait.
       lastSaveTime = System.currentTimeMillis();
       saveProgress(this.videoId, this.progress);
    }

    private void saveProgress(int videoId, int progress){
        if(progress<=0||progress>100||context==null){
            EventBus.getDefault().post(new Event<Void>(10004));
            return;
        }
        api.saveVideoProgress(videoId, progress)
                .compose(RxSchedulers.<SaveVideoProgressRes>applySchedulers())
                .subscribe(new Subscriber<SaveVideoProgressRes>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new Event<Void>(10004));
                    }

                    @Override
                    public void onNext(SaveVideoProgressRes res) {
                        Logger2.debug("RecordVideoProgress", "保存视频进度  videoId="+videoId+"  progress="+progress);
                        EventBus.getDefault().post(new Event<Void>(10004));
                    }
                });
    }

    public interface ProgressCallback {
        void onSaved(SaveVideoProgressRes savedProgress);
    }

    public void saveProgressWithCallback(final ProgressCallback callback){
        // Unlike saveProgress, this also rejects a videoId of zero or less, and nothing is posted
        // or called back; errors are ignored as well.
        if(videoId<=0||progress<=0||progress>100){
            return;
        }
        this.api.saveVideoProgress(videoId, progress)
                .compose(RxSchedulers.<SaveVideoProgressRes>applySchedulers())
                .subscribe(new Subscriber<SaveVideoProgressRes>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SaveVideoProgressRes saveVideoProgressRes) {
                        if(saveVideoProgressRes!=null&&saveVideoProgressRes.getCode()==1&&callback!=null){
                            callback.onSaved(saveVideoProgressRes);
                        }
                    }
                });
    }
}
