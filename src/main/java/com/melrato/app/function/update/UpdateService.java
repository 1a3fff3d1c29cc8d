/*
 * Downloads an update APK through the system DownloadManager on the IntentService worker thread,
 * polls that download's status until it succeeds or fails, and passes the outcome to a Handler
 * that shows a toast or opens the package installer. startDownload puts the URL into an intent
 * extra, and onHandleIntent reads it, queues the request and repeatedly queries DownloadManager by
 * the id it gets back. Results reach the handler as message codes: 1 announces the start, 2
 * carries the downloaded file for installation, and 3 reports an empty URL or a failed download.
 */
package com.melrato.app.function.update;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrato.app.R;
import com.melrato.app.activity.App;

import app.util.Logger2;

import java.io.File;

public class UpdateService extends IntentService {

    /**
     * The same name is used to delete the old file and as the DownloadManager destination, so
     * every update lands at one fixed path in the public Downloads directory.
     */
    public final static String APK_FILE_NAME = "zhixinzaixian.apk";

    public static final String DOWNLOAD_SUCCESS_ACTION = "UpdateService.DOWNLOAD_SUCCESS_ACTION";
    public static final String DOWNLOAD_ID_KEY = "UpdateService.DOWNLOAD_ID_KEY";


    public static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Set by enqueue in onHandleIntent and used to filter the status query; each new intent
     * overwrites it.
     */
    public long downloadId;
    public DownloadManager downloadManager;
    public LocalBroadcastManager localBroadcastManager;

    /**
     * Set before the download is queued and later sent to the handler inside message 2 so the
     * installer gets the same path.
     */
    public File apkFile;

    public UpdateService() {
        super(TAG);
    }

    @Override
    public void onDestroy() {
        // Discards any start, install or failure message still queued on handler when the service
        // stops.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        // Defaults to empty, so a null intent or missing extras take the same failure path as an
        // explicit empty URL.
        String url = "";
        if (intent != null && intent.getExtras() != null) {
            url = intent.getExtras().getString("url", "");
        }
        Log.d(TAG, "download url = " + url);
        if (url.equals("")) {
            // Code 3 shows the failure toast, and the method returns without queuing anything.
            Message message = handler.obtainMessage();
            message.what = 3;
            handler.sendMessageDelayed(message, 0);
            return;
        }

        Log.d(TAG, "准备下载");
        // Any file an earlier update left at the target path is deleted before a new download is
        // queued under the same name.
        apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), APK_FILE_NAME);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Writes to the same public path as apkFile, allows mobile and Wi-Fi, shows a visible
        // notification and sets the APK MIME type.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_FILE_NAME)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setTitle(getString(R.string.app_name) + "更新")
                .setDescription("下载中")
                .setMimeType("application/vnd.android.package-archive");
        downloadId = downloadManager.enqueue(request);
        Log.d(TAG, "download start, download_id = " + downloadId);
        // Code 1 shows the "download started" toast.
        handler.obtainMessage(1).sendToTarget();
        boolean flag = true;
        int status;
        Cursor cursor;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // Each pass runs a fresh query for downloadId and reads the first row's status. Only
        // STATUS_SUCCESSFUL or STATUS_FAILED clears flag, so a pending, running or paused
        // download, or a cursor with no row, keeps the loop going.
        while (flag) {
            try {
                Logger2.debug(TAG, "downloading...");
                cursor = downloadManager.query(query);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // 下载成功
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // Message 2 carries the id and apkFile in a Bundle, and the handler
                            // reads the file back out to install it.
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putLong("requestId", downloadId);
                            bundle.putSerializable("apkFile", apkFile);
                            message.setData(bundle);
                            handler.sendMessageDelayed(message, 0);
                            flag = false;
                        }
                        // 下载失败
                        if (status == DownloadManager.STATUS_FAILED) {
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessageDelayed(message, 0);
                            flag = false;
                        }
                    }
                }
                // 关闭游标
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "下载失败" + e.toString());
                break;
            }
        }
    }

    /**
     * The "url" extra key must match the key that onHandleIntent reads.
     */
    public static void startDownload(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds the service, not on the IntentService worker.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://开始下载
                    App.getInstance().showToast("开始下载");
                    break;
                case 2://安装
                    long requestId = msg.getData().getLong("requestId");
                    File apkFile = (File) msg.getData().getSerializable("apkFile");
                    installApk(apkFile);
                    break;
                case 3://下载失败
                    App.getInstance().showToast("更新失败，请稍后尝试");
                    break;
            }
        }
    };

    /**
     * From API 24 the file has to be shared as a FileProvider content URI under the authority
     * "<package>.fileprovider" with a read grant. Older versions pass a plain file URI. NEW_TASK
     * is needed because the activity is started from a service.
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

}
