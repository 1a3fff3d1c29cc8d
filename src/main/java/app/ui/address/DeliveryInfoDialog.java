/*
 * Shows a dialog listing a recipient's name, phone number and area, closed by its close icon.
 */
package app.ui.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 展示收件人信息
 */

public class DeliveryInfoDialog {

    public static void show(Context context, String name, String phone, String area) {
        final MaterialDialog dialog;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_delivery_info, null);
        // The dialog is already showing when the text is set below; that works because tvContent
        // belongs to the same view it displays.
        dialog = new MaterialDialog.Builder(context).customView(view, false).show();
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView tvContent = view.findViewById(R.id.tv_content);
        // Formats three labeled lines in Chinese; a null argument prints as the word null.
        tvContent.setText(String.format("收件人：%s\n手机号码：%s\n所在地区：%s", name, phone, area));
    }
}
