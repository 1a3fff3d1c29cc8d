/*
 * A mutable status field whose named values are STATE_RUNNING and STATE_DONE.
 */
package app.model;

public class DownloadStatus {


    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    public int status;

}
