/*
 * Adapts an OfflieVideoBean to the BaseDownloadTask2 contract. The getters read the bean's fields,
 * and the setters change only the bean in memory until save() writes them to the database. The
 * status is not stored on the bean: it is asked of TaskManager by the bean's task_id each time.
 */
package app.offline.task;

import com.melrato.app.bean.db.OfflieVideoBean;

import app.download.BaseDownloadTask2;
import app.download.DownloadTask;
import app.download.TaskManager;

/**
 * 离线视频的下载任务：进度读写在 OfflieVideoBean 上，save() 把进度写回它在本地数据库中的那一行
 * （以 c_id 与 type 区分）。任务 id 为 bean 的 task_id。
 */
public class OfflineVideoTask extends BaseDownloadTask2 {

    private final OfflieVideoBean video;

    public OfflineVideoTask(OfflieVideoBean video) {
        this.video = video;
    }

    @Override
    public int getStatus() {
        DownloadTask task = TaskManager.getInstance().getTask(video.getTask_id());
        // No task registered under this task_id gives status 0.
        return task == null ? 0 : task.getStatus();
    }

    @Override
    public long getSofar() {
        return video.getDownloaded_size();
    }

    @Override
    public long getTotal() {
        return video.getTotal_size();
    }

    @Override
    public String getUrl() {
        return video.getUrl();
    }

    @Override
    public String getPath() {
        return video.getFile_path();
    }

    @Override
    public int getError() {
        return video.getIs_error();
    }

    @Override
    public void setSofar(long sofar) {
        video.setDownloaded_size(sofar);
        // Skipped while the total is unknown (0), which avoids dividing by zero; sofar 25 of total
        // 200 gives 100f * 25 / 200 = 12.5. Multiplying by 100f first keeps the fraction.
        if (video.getTotal_size() > 0) {
            video.setProgress(100f * sofar / video.getTotal_size());
        }
    }

    @Override
    public void setTotal(long total) {
        video.setTotal_size(total);
    }

    @Override
    public void setError(int error) {
        video.setIs_error(error);
    }

    @Override
    public void save() {
        // Updates every row whose c_id and type match the bean, so all of them take the bean's
        // current values.
        video.updateAll("c_id = ? and type = ?", String.valueOf(video.getC_id()), video.getType());
    }
}
