/*
 * Shows the about screen: a title bar whose left button closes the activity, and a line with the
 * app's version name read when the screen opens.
 */
package com.melrato.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.widget.TitleBar;

import app.util.AppVersionUtil;

/**
 * 设置-关于：应用名称与当前版本。
 */
public class AboutActivity extends BaseActivity {

    /**
     * Starts the screen with no extras. From a non-Activity context, startActivity needs
     * FLAG_ACTIVITY_NEW_TASK, so callers should pass an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("关于");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        TextView versionText = findViewById(R.id.tv_versionname);
        // The version name comes from AppVersionUtil on each creation and is prefixed with 版本.
        versionText.setText("版本 " + AppVersionUtil.getVersionName(this));
    }
}
