package app.download;

/**
 * 任务实体类
 */
public interface TaskInfo {

    /**
     * The state of this task's download, as its DownloadTask last reported it (0 before it runs).
     */
    int getStatus();

    long getSofar();

    long getTotal();

    String getUrl();

    String getPath();

    int getError();

    void setSofar(long sofar);

    void setTotal(long total);

    void setError(int error);

    void save();
}
