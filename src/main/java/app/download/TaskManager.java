/*
 * Keeps one process-wide registry of download tasks keyed by an id derived from url and path, and
 * runs each newly added task on a pool of two threads, so a third task waits for a free thread.
 * Cancelling sets the task's flag and drops it from the registry.
 */
package app.download;

import android.util.SparseArray;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务管理器
 */
public class TaskManager {

    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private SparseArray<DownloadTask> tasks = new SparseArray<>();

    private TaskManager() {
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance() call; class initialization makes this happen once.
         */
        private static TaskManager INSTANCE = new TaskManager();

        static TaskManager getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static TaskManager getInstance() {
        return TaskManager.SingletonHolder.getInstance();
    }

    public void addTask(DownloadTask task) {
        int taskId = task.getTaskId();
        DownloadTask oldTask = tasks.get(taskId);
        // A task whose id is already registered is ignored, so adding the same url and path again
        // does not start a second download.
        if (oldTask != null) return;
        tasks.put(taskId, task);
        executor.execute(task);
    }

    public DownloadTask getTask(int taskId) {
        return tasks.get(taskId);
    }

    /**
     * Only forgets the task; a running download continues unless cancelled.
     */
    public void removeTask(int taskId) {
        tasks.remove(taskId);
    }

    /**
     * 取消任务
     */
    public void cancelTask(int taskId) {
        markCancelled(taskId);
        removeTask(taskId);
    }

    /**
     * 标记任务为取消状态
     */
    public void markCancelled(int taskId) {
        DownloadTask task = tasks.get(taskId);
        if (task != null) task.cancel();
    }

    public int generateId(String url, String path) {
        // MD5 hex of url, "$@$" and path, folded to an int with String.hashCode.
        return md5(url + "$@$" + path).hashCode();
    }

    private String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // BigInteger drops leading zeros, so the padding restores 32 hex digits, as for a hash
        // whose first byte is 0x0a.
        String tempString = new BigInteger(1, hash).toString(16);
        while (tempString.length() < 32) {
            tempString = "0" + tempString;
        }

        return tempString;
    }
}
