/*
 * Downloads one URL to a file path on a pool thread, resuming from the bytes already on disk by
 * sending an HTTP Range request and appending with a RandomAccessFile. Each state change is packed
 * into a Message and posted to a DownloadHandler bound to the main looper. That handler records
 * the state as the task's status, forwards it to the DownloadListener and, when a
 * BaseDownloadTask2 is attached, saves progress and error into it. cancel() only sets a flag that
 * download() checks before connecting and after each read, so cancellation is reported at the next
 * check rather than at once.
 */
package app.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.Logger2;

/**
 * 下载任务
 */
public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    /**
     * 取消任务标识
     */
    private boolean cancelled = false;
    private String url;
    private String path;
    /**
     * Derived from url and path, so two tasks for the same pair share an id; TaskManager uses it
     * to refuse a second add.
     */
    private int taskId;
    /**
     * Last state code handled by DownloadHandler on the main thread; stays 0 until the first
     * message is delivered, and is not updated while no listener is set.
     */
    private int status;
    private DownloadListener listener;
    private DownloadHandler handler;
    /**
     * Null when built with the deprecated constructor, in which case the handler only notifies the
     * listener and persists nothing.
     */
    private BaseDownloadTask2 taskInfo;

    /**
     * Leaves taskInfo null, so no progress or error is saved for this task.
     */
    @Deprecated
    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
        taskId = TaskManager.getInstance().generateId(url, path);
        handler = new DownloadHandler(this);
    }
    /**
     * url and path are read once here into fields; the download uses those fields from then on.
     */
    public DownloadTask(BaseDownloadTask2 taskInfo) {
        this.taskInfo = taskInfo;
        this.url = taskInfo.getUrl();
        this.path = taskInfo.getPath();
        this.taskId = TaskManager.getInstance().generateId(url, path);
        handler = new DownloadHandler(this);
    }

    public int getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only sets the flag; an in-flight read is not interrupted, and the CANCELLED status is sent
     * when download() next checks it.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        download();
    }

    public int getStatus() {
        return status;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the calling thread and makes two requests, one to learn the total length and one
     * ranged request for the data; reports go CONNECTING, PREPARED, STARTED, DOWNLOADING,
     * COMPLETED, with CANCELLED or FAILED ending the early paths.
     */
    private void download(){
        Logger2.d("DownloadTask", "开始下载 -- url = " + url);
        if (cancelled) {
            // Cancelled before starting reports the attached task's saved progress, or 0 and 0
            // without one.
            sendStatus(DownloadListener.STATE_CANCELLED, taskInfo == null ? 0 : taskInfo.getSofar(), taskInfo == null ? 0 : taskInfo.getTotal());
            return;
        }

        sendStatus(DownloadListener.STATE_CONNECTING, 0, 0);

        long getContentLength;
        InputStream in = null;
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        try {
            String path = getPath();
            File file = new File(path);
            // The resume offset starts from whatever is already on disk; it restarts at 0 when the
            // file is larger than the resource or the server ignores the range.
            long downloadedLength = 0;
            if (file.exists()) {
                downloadedLength = file.length();
            }
            //判断已经下载文件长度 和 资源文件大小一致，则不进行下载
            getContentLength = getContentLength(url); //资源文件的总大小
            // 0 also arrives when the length request threw, and -1 when the server did not answer
            // 200 or sent no Content-Length; both fail the task before any data request.
            if (getContentLength <= 0) {
                Logger2.e(TAG, "下载失败， 文件长度为 " + getContentLength);
                sendError(new Throwable("资源长度无效 contentLength = " + getContentLength));
                return;
            }
            // Example: 10000 bytes on disk and a 10000-byte resource complete at once without
            // opening a second connection.
            if (getContentLength == downloadedLength) {
                Logger2.d(TAG, "下载完成 downloadedLength = " + downloadedLength);
                sendStatus(DownloadListener.STATE_COMPLETED, getContentLength, getContentLength);
                return;
            }

            if (downloadedLength > getContentLength) {
                downloadedLength = 0;
            }
            //连接网络，准备下载
            sendStatus(DownloadListener.STATE_PREPARED, downloadedLength, getContentLength);
            URL mUrl = new URL(url);
            conn = (HttpURLConnection) mUrl.openConnection();
            // Connect timeout 30 s and read timeout 10 s per read; a longer stall throws and ends
            // as FAILED.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(true);

            //设置分段下载的URL 请求头信息
            conn.setRequestProperty("RANGE", "bytes=" + downloadedLength + "-");
            conn.connect();
            // Example: 4000 bytes on disk sends Range bytes=4000-; a 206 keeps the offset, while a
            // 200 means the full body is coming, so the offset drops to 0 and the file is
            // rewritten from the start.
            if (downloadedLength > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloadedLength = 0;
            }

            //开始下载
            handler.obtainMessage(DownloadListener.STATE_STARTED).sendToTarget();
            in = conn.getInputStream();

            // "rw" creates the file if absent; the file is cut to the resume offset and the seek
            // puts new data after the kept bytes.
            raf = new RandomAccessFile(file, "rw");
            raf.setLength(downloadedLength);
            raf.seek(downloadedLength);
            // Counts only bytes received in this run; reported progress adds the resume offset to
            // it.
            int totalDownloadedSize = 0;
            int currentDownloadedSize = 0;

            // Reads up to 10 KB per iteration; each read is written straight to the file at the
            // current position.
            byte[] buffer = new byte[10 * 1024];
            int hasRead;
            // Starting at 0 makes the first chunk always send progress.
            long preTime = 0;
            while ((hasRead = in.read(buffer)) != -1) {
                // Checked before writing, so the chunk just read is discarded and the reported
                // progress covers only bytes already written.
                if (cancelled) {
                    sendStatus(DownloadListener.STATE_CANCELLED,
                            totalDownloadedSize + downloadedLength, getContentLength);
                    return;
                }

                currentDownloadedSize = totalDownloadedSize += hasRead;
                raf.write(buffer, 0, hasRead);
                long currentTime = System.currentTimeMillis();
                // Example: reads finishing at t, t+20 and t+60 ms send progress at t and t+60
                // only; the final COMPLETED message covers the last partial window.
                if ((currentTime - preTime) >= 50) {
                    //进度最多每 50ms 发送一次
                    sendStatus(DownloadListener.STATE_DOWNLOADING,
                            totalDownloadedSize + downloadedLength, getContentLength);
                    preTime = currentTime;
                }
                Logger2.d(TAG, String.format("已下载%s, 总共%s", (currentDownloadedSize + downloadedLength)
                        , getContentLength));
            }
            // Reached at end of stream; both values are the length from the first request.
            sendStatus(DownloadListener.STATE_COMPLETED, getContentLength, getContentLength);
            Logger2.d(TAG, "下载完成");


        } catch (final Exception e) {
            // Any failure, whether URL, connection, HTTP status or file error, ends as a single
            // FAILED message carrying the exception.
            e.printStackTrace();
            sendError(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
    }

    public String getPath() {
        return path;
    }


    /**
     * Public so other code can post a state; the message targets this task's handler and runs on
     * the main thread, which reads sofar and total back from the "sofar" and "total" keys.
     */
    public void sendStatus(int status, long sofar, long total) {
        Message msgStart = handler.obtainMessage(status);
        Bundle data = new Bundle();
        data.putLong("sofar", sofar);
        data.putLong("total", total);
        msgStart.setData(data);
        msgStart.sendToTarget();
    }
    /**
     * The Throwable travels in the Bundle under "error" and the handler casts it back for onError.
     */
    public void sendError(Throwable throwable) {
        Message message = handler.obtainMessage(DownloadListener.STATE_FAILED);
        Bundle data = new Bundle();
        data.putSerializable("error", throwable);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * 通过 url 获取文件长度
     */
    private long getContentLength(String url) {
        // Issues a GET only to read its headers and disconnects without reading the body. Returns
        // the parsed Content-Length on 200, -1 on any other code or a missing header, and stays 0
        // if anything throws, including a non-numeric header.
        HttpURLConnection conn = null;
        long contentLength = 0;
        try {
            URL mUrl = new URL(url);
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(true);
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String lengthField = conn.getHeaderField("Content-Length");
                contentLength = lengthField == null ? -1 : Long.parseLong(lengthField.trim());
            } else {
                contentLength = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return contentLength;
    }

    /**
     * Static with a WeakReference so queued messages do not keep a finished task reachable; bound
     * to the main looper so listener callbacks and taskInfo.save() run on the UI thread.
     */
    public static class DownloadHandler extends Handler {
        private WeakReference<DownloadTask> taskRef;

        public DownloadHandler(DownloadTask task) {
            super(Looper.getMainLooper());
            taskRef = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the task is collected or while no listener is set are
            // dropped, including their status update.
            if (taskRef.get() == null || taskRef.get().listener == null) return;
            final DownloadTask task = taskRef.get();
            // STARTED is posted without a Bundle, so its values read as the default 0.
            final long sofar = msg.getData().getLong("sofar", 0);
            final long total = msg.getData().getLong("total", 0);
            // Set before the listener runs, so a callback reading getStatus() sees the new state.
            taskRef.get().status = msg.what;
            Logger2.d(TAG, String.format("status=%d, sofar=%d, total=%d", msg.what, sofar, total));
            switch (msg.what) {
                case DownloadListener.STATE_CANCELLED: // 已取消
                    taskRef.get().listener.onCancelled(task, sofar, total);
                    // Cancelled, completed, downloading and prepared states save sofar and total
                    // with error 0; failure only sets error 1 and keeps the last saved progress.
                    if (taskRef.get().taskInfo == null) break;
                    taskRef.get().taskInfo.setSofar(sofar);
                    taskRef.get().taskInfo.setTotal(total);
                    taskRef.get().taskInfo.setError(0);
                    taskRef.get().taskInfo.save();
                    break;
                case DownloadListener.STATE_CONNECTING: // 连接中
                    taskRef.get().listener.onConnecting(task);
                    break;
                case DownloadListener.STATE_COMPLETED: // 下载完成
                    taskRef.get().listener.onCompleted(task, sofar, total);
                    if (taskRef.get().taskInfo == null) break;
                    taskRef.get().taskInfo.setSofar(sofar);
                    taskRef.get().taskInfo.setTotal(total);
                    taskRef.get().taskInfo.setError(0);
                    taskRef.get().taskInfo.save();
                    break;
                case DownloadListener.STATE_FAILED: // 出错
                    Throwable throwable = (Throwable) msg.getData().getSerializable("error");
                    taskRef.get().listener.onError(task, throwable);
                    if (taskRef.get().taskInfo == null) break;
                    taskRef.get().taskInfo.setError(1);
                    taskRef.get().taskInfo.save();
                    break;
                case DownloadListener.STATE_DOWNLOADING: // 下载中
                    taskRef.get().listener.onProgress(task, sofar, total);
                    if (taskRef.get().taskInfo == null) break;
                    taskRef.get().taskInfo.setSofar(sofar);
                    taskRef.get().taskInfo.setTotal(total);
                    taskRef.get().taskInfo.setError(0);
                    taskRef.get().taskInfo.save();
                    break;
                case DownloadListener.STATE_PREPARED: // 准备下载
                    taskRef.get().listener.onPrepared(task, sofar, total);
                    if (taskRef.get().taskInfo == null) break;
                    taskRef.get().taskInfo.setSofar(sofar);
                    taskRef.get().taskInfo.setTotal(total);
                    taskRef.get().taskInfo.setError(0);
                    taskRef.get().taskInfo.save();
                    break;
                case DownloadListener.STATE_STARTED: // 已连接，开始下载
                    taskRef.get().listener.onStarted(task);
                    break;
                case DownloadListener.STATE_WAITING:
                    taskRef.get().listener.onWaiting(task);
                    break;
            }
        }
    }
}
