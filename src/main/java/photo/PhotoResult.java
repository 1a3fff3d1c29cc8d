/*
 * Turns a gallery picker's result intent into a list of file paths, resolved through CameraHelper.
 */
package photo;

import android.content.ClipData;
import android.content.Intent;

import com.melrato.app.activity.App;

import java.util.ArrayList;
import java.util.List;

import app.camera.CameraHelper;

/**
 * 系统相册选图的返回结果：单选在 getData，多选在 ClipData。
 */
public class PhotoResult {

    /**
     * 选中图片的文件路径，取不到路径的图片为空串，由调用方过滤
     */
    public static List<String> getPaths(Intent data) {
        List<String> paths = new ArrayList<>();
        // A null intent gives an empty list rather than null.
        if (data == null) {
            return paths;
        }
        ClipData clipData = data.getClipData();
        // ClipData takes precedence; getData is read only when it is absent.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                // Paths keep the order of the clip items.
                paths.add(CameraHelper.getPathFromUri(App.getInstance(), clipData.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            paths.add(CameraHelper.getPathFromUri(App.getInstance(), data.getData()));
        }
        return paths;
    }
}
