/*
 * Lets a user view and switch the base URLs the app's network layer uses. onCreate inflates the
 * form, pre-fills five fields from ApiConfig, and wires three preset buttons that overwrite every
 * field and record envType. Confirm writes each non-empty field back to ApiConfig and sets the
 * live API URL only when a preset was chosen. It then calls ApiClient.reset and dismisses the
 * dialog. The context must be an Activity, since it is cast to one to read the screen size.
 */
package com.melrato.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.network.ApiClient;
import com.melrato.app.network.ApiConfig;
import app.util.ScreenUtil2;
import com.melrato.libbase.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class SwitchUrlDialog extends Dialog {
    private Context context;
    private View dialogView;

    private EditText apiEdit;
    private EditText passportEdit;
    private EditText lapiEdit;
    private EditText lapiBackupEdit;
    private EditText forumEdit;
    private Button confirmButton;
    /**
     * Stays -1 until a preset button is pressed. While it is -1, confirm leaves the live API URL
     * as it is.
     */
    private int envType = -1;

    public SwitchUrlDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_switch_baseurl, null);
        apiEdit = dialogView.findViewById(R.id.et_edtitext);
        passportEdit = dialogView.findViewById(R.id.et_edtitext2);
        lapiEdit = dialogView.findViewById(R.id.et_edtitext3);
        lapiBackupEdit = dialogView.findViewById(R.id.et_edtitext4);
        forumEdit = dialogView.findViewById(R.id.et_forum);
        confirmButton = dialogView.findViewById(R.id.btn_confirm);

        // Presets replace any typed text. Editing the fields afterwards keeps envType, so the live
        // URL still follows the last preset pressed.
        dialogView.findViewById(R.id.btn_1).setOnClickListener(v -> {
            apiEdit.setText("https://api.app.example/");
            passportEdit.setText("https://passport.app.example/");
            lapiEdit.setText("https://lapi.app.example/");
            lapiBackupEdit.setText("https://lapi.app.example/");
            forumEdit.setText("https://forum.app.example/");
            // Each button's envType selects the matching live API host at confirm: 1 the imapi
            // host, 2 the alpha host, 3 the b1 host.
            envType = 1;
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        dialogView.findViewById(R.id.btn_2).setOnClickListener(v -> {
            apiEdit.setText("https://alpha-api.staging.example/");
            passportEdit.setText("https://alpha-passport.staging.example/");
            lapiEdit.setText("https://alpha-lapi.staging.example/");
            lapiBackupEdit.setText("https://alpha-lapi.staging.example/");
            forumEdit.setText("https://alpha-forum.staging.example/");
            envType = 2;
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        dialogView.findViewById(R.id.btn_3).setOnClickListener(v -> {
            apiEdit.setText("https://b1-api.staging.example/");
            passportEdit.setText("https://b1-passport.staging.example/");
            lapiEdit.setText("https://b1-lapi.staging.example/");
            lapiBackupEdit.setText("https://b1-lapi.staging.example/");
            forumEdit.setText("https://b1-forum.staging.example/");
            envType = 3;
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        confirmButton.setOnClickListener(v -> {
            String baseUrl = apiEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(baseUrl)) {
                baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
                ApiConfig.setApiBaseUrl(baseUrl);
            }
            baseUrl = passportEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(baseUrl)) {
                baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
                ApiConfig.setPassportBaseUrl(baseUrl);
            }
            baseUrl = lapiEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(baseUrl)) {
                baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
                ApiConfig.setLapiBaseUrl(baseUrl);
            }
            baseUrl = lapiBackupEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(baseUrl)) {
                baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
                ApiConfig.setLapiBackupBaseUrl(baseUrl);
            }
            baseUrl = forumEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(baseUrl)) {
                baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
                ApiConfig.setForumBaseUrl(baseUrl);
            }

            // The live API URL has no field of its own and comes only from the last preset
            // pressed.
            if (envType == 2) {
                baseUrl = "https://alpha-liveapi.staging.example/";
                ApiConfig.setLiveApiBaseUrl(baseUrl);
            } else if (envType == 1)  {
                baseUrl = "https://imapi.app.example/";
                ApiConfig.setLiveApiBaseUrl(baseUrl);
            } else if (envType == 3) {
                baseUrl = "https://b1-liveapi.staging.example/";
                ApiConfig.setLiveApiBaseUrl(baseUrl);
            }

            // Runs after every setter, so it follows the whole new set of URLs.
            ApiClient.reset();
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Pre-fill runs in onCreate, which a Dialog runs once on its first show, so the fields
        // reflect the configuration at that moment.
        apiEdit.setText(ApiConfig.getApiBaseUrl());
        passportEdit.setText(ApiConfig.getPassportBaseUrl());
        lapiEdit.setText(ApiConfig.getLapiBaseUrl());
        lapiBackupEdit.setText(ApiConfig.getLapiBackupBaseUrl());
        forumEdit.setText(ApiConfig.getForumBaseUrl());

        // The width is 80% of the screen, so 1080 px gives 864 px, and the height wraps the
        // content.
        Point screenSize = ScreenUtil2.getScreenSize((Activity) context);
        setContentView(dialogView, new ViewGroup.LayoutParams((int) (screenSize.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
