/*
 * A debug-style dialog for choosing the app's server base URLs. It shows four text fields
 * prefilled from ServerConfig and three preset buttons that fill all four fields at once. The
 * confirm button writes every non-empty field back to ServerConfig, sets the imapi URL from the
 * chosen preset, calls ApiClient.resetRetrofit and closes the dialog. The only state shared
 * between the preset buttons and the confirm handler is envIndex.
 */
package com.melrato.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.melrato.app.R;

import app.network.ApiClient;
import app.network.ServerConfig;
import app.util.ScreenUtil2;

public class SwitchUrlDialog extends Dialog {
    /**
     * Holds -1 until a preset button is clicked, then 1, 2 or 3 for the last preset chosen.
     * Confirm uses it only to pick the imapi URL, so if the user edits the fields by hand without
     * pressing a preset, the imapi URL stays as it was.
     */
    public int envIndex = -1;
    public Context context;

    public View rootView;
    public EditText apiEdit;
    public EditText passportEdit;
    public EditText lapiEdit;
    public EditText liveEdit;
    public Button confirmBtn;

    public SwitchUrlDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_switch_baseurl, null);
        apiEdit = rootView.findViewById(R.id.et_edtitext);
        passportEdit = rootView.findViewById(R.id.et_edtitext2);
        lapiEdit = rootView.findViewById(R.id.et_edtitext3);
        liveEdit = rootView.findViewById(R.id.et_edtitext4);
        confirmBtn = rootView.findViewById(R.id.btn_confirm);

        // Each preset overwrites all four fields, and the fourth (live) field gets the same value
        // as the lapi field. The user can still edit the fields before pressing confirm.
        rootView.findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiEdit.setText("https://api.prod-service.example/");
                passportEdit.setText("https://passport.prod-service.example/");
                lapiEdit.setText("https://lapi.prod-service.example/");
                liveEdit.setText("https://lapi.prod-service.example/");
                envIndex = 1;
            }
        });

        rootView.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiEdit.setText("https://www.test-service.example/");
                passportEdit.setText("https://alpha-passport.test-service.example/");
                lapiEdit.setText("https://alpha-lapi.test-service.example/");
                liveEdit.setText("https://alpha-lapi.test-service.example/");
                envIndex = 2;
            }
        });

        rootView.findViewById(R.id.btn_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiEdit.setText("https://b1.test-service.example/");
                passportEdit.setText("https://alpha-passport.test-service.example/");
                lapiEdit.setText("https://b1-lapi.test-service.example/");
                liveEdit.setText("https://b1-lapi.test-service.example/");
                envIndex = 3;
            }
        });

        // Store the entered base URLs (with a trailing slash) in the server config
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String apiUrl = apiEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(apiUrl)) {
                    if (!apiUrl.endsWith("/")) {
                        apiUrl = apiUrl + "/";
                    }
                    ServerConfig.setApiUrl(apiUrl);
                }
                String passportUrl = passportEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(passportUrl)) {
                    if (!passportUrl.endsWith("/")) {
                        passportUrl = passportUrl + "/";
                    }
                    ServerConfig.setPassportUrl(passportUrl);
                }
                String lapiUrl = lapiEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(lapiUrl)) {
                    if (!lapiUrl.endsWith("/")) {
                        lapiUrl = lapiUrl + "/";
                    }
                    ServerConfig.setLapiUrl(lapiUrl);
                }
                // The fourth field is stored through setAlphaLapiUrl, the same value that the
                // field is prefilled from.
                String liveUrl = liveEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(liveUrl)) {
                    if (!liveUrl.endsWith("/")) {
                        liveUrl = liveUrl + "/";
                    }
                    ServerConfig.setAlphaLapiUrl(liveUrl);
                }
                // No preset matches the initial -1, so unless a preset was clicked no imapi URL is
                // written.
                if (envIndex == 2) {
                    ServerConfig.setImapiUrl("https://alpha-liveapi.test-service.example/");
                } else if (envIndex == 1) {
                    ServerConfig.setImapiUrl("https://imapi.prod-service.example/");
                } else if (envIndex == 3) {
                    ServerConfig.setImapiUrl("https://b1-liveapi.test-service.example/");
                }

                // Runs only after every setter above, so the URLs are already in ServerConfig when
                // the client is reset.
                ApiClient.resetRetrofit();

                SwitchUrlDialog.this.dismiss();
            }
        });

        // Prefilling happens after the listeners are attached but leaves envIndex at -1, because
        // only the preset clicks change it.
        apiEdit.setText(ServerConfig.getApiUrl());
        passportEdit.setText(ServerConfig.getPassportUrl());
        lapiEdit.setText(ServerConfig.getLapiUrl());
        liveEdit.setText(ServerConfig.getAlphaLapiUrl());

        // The width is 80% of the screen's x size and the height wraps the content. The context
        // must be an Activity or this cast throws ClassCastException.
        setContentView(rootView, new ViewGroup.LayoutParams((int) (ScreenUtil2.getScreenSize((Activity) this.context).x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
