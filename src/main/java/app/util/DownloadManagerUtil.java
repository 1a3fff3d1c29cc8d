/*
 * Checks whether the system download provider package is disabled and, if it is, offers a dialog
 * that opens that package's app details settings screen. showDownloadManagerDisabledDialog calls
 * isDownloadManagerEnabled first and shows nothing when the provider is usable, so callers need no
 * separate check.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DownloadManagerUtil {
    public static final String DOWNLOAD_PROVIDER_PACKAGE = "com.android.providers.downloads";

    public static boolean isDownloadManagerEnabled(Context context) {
        try {
            // getApplicationEnabledSetting returns the PackageManager COMPONENT_ENABLED_STATE
            // codes; 0 (default) and 1 (enabled) fall through to the final return true.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PROVIDER_PACKAGE);
            Log.d("AndroidDMCheckUtil", "state = " + state);
            switch (state) {
                case 2://禁用
                case 3://用户禁用
                case 4://使用前禁用
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    public static void showDownloadManagerDisabledDialog(final Activity activity) {
        if (!isDownloadManagerEnabled(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("检测到您的设备已禁用了下载管理器，这将影响星辰课堂的版本升级，请您尝试开启。")
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the system app-details page for the download provider so
                                // the user can re-enable it there; a missing settings activity is
                                // caught, and tracking still runs afterwards.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + DOWNLOAD_PROVIDER_PACKAGE));
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    })
                    .show();

        }

    }


}
