/*
 * Builds a share intent for one or more local files and launches the system chooser. One file is
 * sent with ACTION_SEND and the MIME type looked up from its path; more than one uses
 * ACTION_SEND_MULTIPLE with a wildcard type that covers mixed files.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.download.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileShareUtil {
    public static void shareFiles(Activity activity, List<File> fileList ) {
        try {
            // An empty list takes the single-file branch, where get(0) throws; the catch below
            // swallows it and no chooser appears.
            boolean isShareMultipleFiles = fileList.size()>1;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (!isShareMultipleFiles) {//单个文件分享
                Uri fileUri = Uri.fromFile(fileList.get(0));
                String mimeType= FileUtil.getMimeType(fileList.get(0).getAbsolutePath());

                intent.setAction(android.content.Intent.ACTION_SEND);// 启动分享发送的属性
                intent.setType(mimeType);// 分享发送的数据类型
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);// 分享的内容

            } else {//多个文件分享

                ArrayList<Uri> fileUris = new ArrayList<Uri>();
                for (File file : fileList) {
                    fileUris.add(Uri.fromFile(file));
                }

                intent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            }
            // createChooser shows the picker even when the user has set a default app for this
            // type.
            activity.startActivity(Intent.createChooser(intent, "分享"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
