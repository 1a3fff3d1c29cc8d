/*
 * Shows a dialog at most once every sixty days, inviting the user to open this app's details page
 * in an app store. Callers first ask canShow, which compares a saved timestamp with the current
 * time, and then call showDialog. The timestamp is written only when onCreate runs, so a dialog
 * that is never actually shown never restarts the sixty-day window. Both buttons dismiss the
 * dialog, and one of them also launches a market: URI for this package.
 */
package com.melrato.app.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.SpUtil;

public class ZhixinHopeDialog extends AlertDialog {

    public View dialogView;
    public Activity context;

    /**
     * Applies the TransDialog style. The Activity is kept so it can inflate the layout and start
     * the store activity.
     */
    public ZhixinHopeDialog(@NonNull Activity context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }

    /**
     * 是否展示
     */
    public static boolean canShow() {
        // A stored value of 0 means the dialog was never shown. Sixty days is 5,184,000,000 ms,
        // which exceeds the int range, so the 60L literal keeps the whole product in long
        // arithmetic.
        boolean show = false;
        long showtime = SpUtil.getLong(App.getInstance(), "zhixin_hope_dialog_showtime", 0L);
        //两个月展示一次
        if (showtime == 0 || System.currentTimeMillis() - showtime > 60L * 24 * 60 * 60 * 1000) {
            show = true;
        }
        return show;
    }

    /**
     * 显示弹框
     * @param activity activity
     */
    public static void showDialog(Activity activity) {
        new ZhixinHopeDialog(activity).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_zhixin_hope, null);
        //关闭弹框
        dialogView.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //打开应用商店详情页
        dialogView.findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                try {
                    // When no installed app handles market: URIs, startActivity throws, and the
                    // catch below shows a failure toast instead.
                    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(goToMarket);

                } catch (Exception e) {
                    e.printStackTrace();
                    App.getInstance().showToast("打开应用商店失败");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Saving the time at creation, not on a button tap, means any display restarts the wait
        // checked by canShow, even one closed without a choice.
        SpUtil.putLong(context, "zhixin_hope_dialog_showtime", System.currentTimeMillis());

        setContentView(dialogView);
    }

}
