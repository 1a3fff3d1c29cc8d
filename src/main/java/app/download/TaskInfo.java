package app.download;

/**
 * 任务实体类
 */
public interface TaskInfo {

    /**
     * DownloadTask sets error to 1 after a failure and to 0 otherwise.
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
