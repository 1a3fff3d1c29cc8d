/*
 * Starts image capture and picking from an Activity or Fragment and turns returned Uris into file
 * paths. Capture writes to a given path, such as the one getTempPhotoPath builds, after deleting
 * any earlier file there, and results reach onActivityResult under REQUEST_CODE_CAPTURE or
 * REQUEST_CODE_GALLERY. pickImages instead opens the picker library with a Glide image engine and
 * hands LocalMedia to a callback. getPathFromUri resolves file, document and content Uris through
 * queryDataColumn, returning an empty string when no path is found.
 */
package app.camera;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;


import java.io.File;

public class CameraHelper {

    /**
     * Distinct codes let onActivityResult tell a capture result from a gallery result.
     */
    public static final int REQUEST_CODE_CAPTURE = 0x0b;
    public static final int REQUEST_CODE_GALLERY = 0x21;

    public static void takePhoto(Activity activity, String path) {
        Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launches only when some app can handle the capture intent; otherwise the call does
        // nothing and no result arrives.
        if (getCameraImage.resolveActivity(activity.getPackageManager()) != null) {
            //拍摄前删除已有的同名文件
            File file = null;
            try {
                // A null path makes new File throw, which is caught; file then stays null and no
                // capture starts.
                file = new File(path);
                if (file.exists())
                    file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (file != null) {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
                getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(getCameraImage, REQUEST_CODE_CAPTURE);
            }
        }
    }

    public static void takePhoto(Fragment fragment, String path) {
        Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Same flow as the Activity variant, but the result returns to the Fragment's
        // onActivityResult; the fragment must be attached, since getActivity is dereferenced.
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
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
                getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                fragment.startActivityForResult(getCameraImage, REQUEST_CODE_CAPTURE);
            }
        }
    }

    public static void openCamera(Activity activity, String path) {
        takePhoto(activity, path);
    }

    /**
     * Opens the gallery to pick one image; the result comes back with REQUEST_CODE_GALLERY.
     */
    public static void openGallery(Activity activity) {
        activity.startActivityForResult(galleryIntent(false), REQUEST_CODE_GALLERY);
    }

    /**
     * With multiple true several images may be picked; they come back in the result's ClipData.
     */
    public static void openGallery(Activity activity, boolean multiple) {
        activity.startActivityForResult(galleryIntent(multiple), REQUEST_CODE_GALLERY);
    }

    public static void openGallery(Fragment fragment) {
        fragment.startActivityForResult(galleryIntent(false), REQUEST_CODE_GALLERY);
    }

    private static Intent galleryIntent(boolean multiple) {
        // Multiple selection uses ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE; single selection
        // picks one row from the external image store, so its result is a media content Uri.
        if (multiple) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            return intent;
        }
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Opens the app's image picker for up to maxCount images (the camera is offered too); the
     * chosen ones come to the callback.
     */
    public static void pickImages(Activity activity, int maxCount, OnResultCallbackListener<LocalMedia> callback) {
        // No room left for another image: nothing to pick.
        if (maxCount <= 0) {
            return;
        }
        // A maxCount of 1 gives single mode; 3, for example, gives multiple mode capped at three
        // picks.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GLIDE_ENGINE)
                .selectionMode(maxCount > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .maxSelectNum(maxCount)
                .isCamera(true)
                .forResult(callback);
    }

    /**
     * Static initialisation runs when the class loads, so pickImages can use this engine although
     * it is declared below.
     */
    private static final ImageEngine GLIDE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    };

    /**
     * The file path behind a picked or inserted image's Uri, or "" when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        // A document id holds a volume or type before a colon and an id after it, which the
        // branches below read from split.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // For example, the id "primary:DCIM/a.jpg" maps to the external storage root plus
                // "/DCIM/a.jpg"; ids on any other volume return an empty string.
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : "";
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // Download document ids are expected to be plain numbers appended to the
                    // public downloads Uri; a non-numeric id is caught and yields an empty string.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return "";
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // For an id such as "image:42", split[1] is "42" and is looked up by _ID in the
                // external images table, whatever the type before the colon.
                return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return "";
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content Uris, such as a gallery ACTION_PICK result, are queried for the DATA
            // column directly.
            return queryDataColumn(context, uri, null, null);
        }
        return "";
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor; a null cursor, no rows, a null DATA value or any
        // exception, including a missing column, all give an empty string.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                return path == null ? "" : path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String createImagePath(Context context) {
        return getTempPhotoPath(context);
    }

    public static String getTempPhotoPath(Context context) {
        File location = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name is fixed, so every capture reuses the same file in the app's external
        // pictures directory, which is why takePhoto deletes it first.
        return location.getAbsolutePath() + File.separator + "takephoto_temp.jpg";
    }
}
