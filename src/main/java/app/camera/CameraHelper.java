package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import common.util.AppUtil;

import java.io.File;

/**
 * Launches the system camera so it writes a full-size photo to a file the caller chooses.
 */
public class CameraHelper {

    public static final int REQUEST_CODE_CAPTURE = 0x0b;

    public static void takePhoto(Activity activity, String path) {
        Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app can handle the capture intent, so no result for
        // REQUEST_CODE_CAPTURE arrives in that case.
        if (getCameraImage.resolveActivity(activity.getPackageManager()) != null) {
            //拍摄前删除已有的同名文件
            File file = null;
            try {
                file = new File(path);
                if (file.exists())
                    file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (file != null) {
                // From API 24 a file URI cannot be handed to another app, so the file is shared
                // through the FileProvider with authority "<package>.fileprovider". The path must
                // lie in a directory that provider exposes.
                Uri uri = Build.VERSION.SDK_INT >= 24 ?
                        FileProvider.getUriForFile(activity, AppUtil.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
                getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(getCameraImage, REQUEST_CODE_CAPTURE);
            }
        }
    }

    public static void takePhoto(Fragment fragment, String path) {
        Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (getCameraImage.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            //拍摄前删除已有的同名文件
            File file = null;
            try {
                file = new File(path);
                if (file.exists())
                    file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (file != null) {
                Uri uri = Build.VERSION.SDK_INT >= 24 ?
                        FileProvider.getUriForFile(fragment.getContext(), AppUtil.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
                getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Started from the fragment so the result comes back to the fragment's
                // onActivityResult.
                fragment.startActivityForResult(getCameraImage, REQUEST_CODE_CAPTURE);
            }
        }
    }

    /**
     * The file name is fixed, so each capture replaces the previous temporary photo.
     */
    public static String getTempPhotoPath(Context context) {
        File location = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return location.getAbsolutePath() + "takephoto_temp.jpg";
    }
}
