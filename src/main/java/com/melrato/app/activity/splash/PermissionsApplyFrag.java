/*
 * Asks for storage permission and then camera permission, one after the other, and reports on
 * resultSubject once both are held. The chain starts in onActivityCreated at checkStorage. A grant
 * on either request moves on to checkCamera, which either asks for the camera or emits true and
 * completes. A refusal opens a dialog that either asks again or sends the user to the system app
 * settings; the returnedFromSettings flag makes onResume restart the chain from storage when the
 * user comes back. Cancel in either dialog finishes the host activity, so the subject only ever
 * emits true.
 */
package com.melrato.app.activity.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;

import com.melrato.app.R;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.util.PermissionUtils;

import java.util.Arrays;

import rx.subjects.PublishSubject;

public class PermissionsApplyFrag extends BaseFragment {

    private static final String TAG = PermissionsApplyFrag.class.getSimpleName();

    /**
     * Being a PublishSubject, it passes the value only to observers already subscribed. A caller
     * must therefore subscribe before the chain reaches checkCamera's success branch, which can
     * happen as early as onActivityCreated.
     */
    private PublishSubject<Boolean> resultSubject = PublishSubject.create();
    /**
     * Set when the user is sent to app settings and cleared on the next onResume, so the recheck
     * runs once per settings trip rather than on every resume.
     */
    private boolean returnedFromSettings = false;

    public PublishSubject<Boolean> getResultSubject() {
        return resultSubject;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkStorage();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            returnedFromSettings = false;
            checkStorage();
        }
    }

    /**
     * Storage is always checked first. checkCamera is reached only once read storage is held or
     * has just been granted.
     */
    private void checkStorage() {
        if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        } else {
            checkCamera();
        }
    }

    private void checkCamera() {
        if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            requestCameraPermission();
        } else {
            resultSubject.onNext(true);
            resultSubject.onCompleted();
        }
    }

    private void requestStoragePermission() {
        // Request code 100 routes the answer back to the storage branch of
        // onRequestPermissionsResult. Read and write storage are asked for together.
        PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    private void requestCameraPermission() {
        // Request code 101 routes the answer to the camera branch of onRequestPermissionsResult.
        PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, String.format("onRequestPermissionsResult >> requestCode=%d, permissions=%s, grantResults=%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));

        if (requestCode == 100) {
            // Only the first result, for read storage, is looked at. An empty array, which the
            // platform passes when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCamera();
            } else {
                // When the rationale check says yes, asking again is offered; otherwise the only
                // way left is the settings screen.
                if (PermissionUtils.shouldShowRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showRationaleDialog(new PermissionAction() {
                        @Override
                        public void onAction() {
                            requestStoragePermission();
                        }
                    }, getString(R.string.permission_storage_tip1));
                } else {
                    showSettingsDialog(new PermissionAction() {
                        @Override
                        public void onAction() {
                            PermissionUtils.openAppSettings(getContext(), getActivity().getPackageName());
                            // The flag is set right after settings are opened. When the user comes
                            // back, the fragment resumes and onResume reruns checkStorage.
                            returnedFromSettings = true;
                        }
                    }, getString(R.string.permission_storage_tip2));
                }
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A camera grant calls checkCamera again, which now finds the permission and emits
                // true.
                checkCamera();
            } else {
                if (PermissionUtils.shouldShowRationale(this, Manifest.permission.CAMERA)) {
                    showRationaleDialog(new PermissionAction() {
                        @Override
                        public void onAction() {
                            requestCameraPermission();
                        }
                    }, getString(R.string.permission_camera_tip1));
                } else {
                    showSettingsDialog(new PermissionAction() {
                        @Override
                        public void onAction() {
                            PermissionUtils.openAppSettings(getContext(), getActivity().getPackageName());
                            returnedFromSettings = true;
                        }
                    }, getString(R.string.permission_camera_tip2));
                }
            }
        }
    }

    private void showRationaleDialog(final PermissionAction action, String message) {
        // Not cancelable, so a back press or an outside tap cannot close it. The user must pick
        // the positive button, which runs the action, or cancel, which finishes the activity.
        new AlertDialog.Builder(getActivity()).setTitle("权限申请").setMessage(message).setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                action.onAction();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        }).setCancelable(false).show();
    }

    private void showSettingsDialog(final PermissionAction action, String message) {
        new AlertDialog.Builder(getActivity()).setTitle("权限申请").setMessage(message).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                action.onAction();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        }).setCancelable(false).show();
    }

    /**
     * Callback run by the positive button of either dialog; it holds the retry or the settings
     * step.
     */
    public interface PermissionAction {
        void onAction();
    }
}
