/*
 * Holds one video download job: a fixed id, vid and quality, plus the title, save path, track
 * index, progress and state, which change as the download moves on. Public getters let any code
 * read a task. The setters are package-private, so only classes in this package can change
 * progress, state, path or track. describe turns a task into one log line.
 */
package app.shared.core.util.video.aliyun.download;

/**
 * 一个阿里云视频（vid + 清晰度）的下载任务
 */
public class DownloadTask {

    public enum TaskState {
        Prepare, Wait, Start, Stop, Complete, Error
    }

    /**
     * Shared by every task and guarded by the class lock in the constructor, so tasks built on
     * different threads still draw different numbers.
     */
    private static int nextId = 1;

    private final int taskId;
    private final String vid;
    private final String quality;
    private String title;
    private long size;
    private long duration;
    private String savePath;
    private int trackIndex;
    private int progress;
    private TaskState state = TaskState.Prepare;

    DownloadTask(String vid, String quality) {
        synchronized (DownloadTask.class) {
            // Each new task takes the next number: the first task built gets 1, the second 2, and
            // so on.
            this.taskId = nextId++;
        }
        this.vid = vid;
        this.quality = quality;
        // Until something sets a real title, the vid doubles as the title, so getTitle never
        // returns null for a non-null vid.
        this.title = vid;
    }

    /**
     * Null-safe, for logs; a task might print as "task[3] vid=abc quality=HD state=Start
     * progress=40% path=null" before a save path is set.
     */
    public static String describe(DownloadTask task) {
        return task == null ? "null" : String.format("task[%d] vid=%s quality=%s state=%s progress=%d%% path=%s",
                task.taskId, task.vid, task.quality, task.state, task.progress, task.savePath);
    }

    public int getTaskId() {
        return taskId;
    }

    public String getVid() {
        return vid;
    }

    public String getQuality() {
        return quality;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public String getSavePath() {
        return savePath;
    }

    public TaskState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    int getTrackIndex() {
        return trackIndex;
    }

    void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    void setState(TaskState state) {
        this.state = state;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }
}
