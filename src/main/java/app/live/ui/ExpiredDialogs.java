/*
 * Shows a modal alert telling the user that a live course's replay viewing period has expired,
 * with the valid date range in the message.
 */
package app.live.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.config.PrefKeys;

/**
 * 直播课对话框工具类
 */
public class ExpiredDialogs {

    public static void showExpiredDialog(Context context, long startTime, long endTime) {
        // Both epoch-millisecond timestamps go through this one formatter, so start and end share
        // the short date pattern from PrefKeys; the single button only dismisses the dialog.
        SimpleDateFormat sdf = new SimpleDateFormat(PrefKeys.DATE_FORMAT_SHORT);
        String startDate = sdf.format(new Date(startTime));
        String endDate = sdf.format(new Date(endTime));

        new AlertDialog.Builder(context)
                .setTitle("课程过期")
                .setMessage("该直播课程已经过了观看回放的有效期\n有效期为：" + startDate + " - " + endDate)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }
}
