/*
 * Shows a fixed FAQ screen with a title bar whose back action closes the activity and a text view
 * holding three question-and-answer pairs, built as an HTML string and converted to styled text.
 */
package com.melrato.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.widget.TitleBar;

public class FAQActivity extends BaseActivity {

    /**
     * Launches the screen from any context with no extras, since the content is fixed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FAQActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        TitleBar toolbar = findViewById(R.id.titleBar);
        toolbar.setMode(TitleBar.TitleMode.TITLE);
        toolbar.setTitle("常见问题");
        toolbar.setRightIcon(0);
        // Only the left button does anything: it finishes the activity and returns to whatever
        // launched it.
        toolbar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        TextView tv_content = findViewById(R.id.tv_content);
        // Each entry is a bold question in a strong tag followed by its answer in a paragraph, so
        // the three pairs render as separate blocks.
        StringBuilder builder = new StringBuilder();
        builder
                .append("<strong style=\"font-size:20px\">")
                .append("1. 在手机上如何进行签到？")
                .append("</strong>")
                .append("<p style=\"font-size:20px\">")
                .append("点击底部栏目中的「个人」，如果当前未签过到，在右上角点击签到。")
                .append("</p>")
                .append("<strong style=\"font-size:20px\">")
                .append("2. 如何离线缓存视频？")
                .append("</strong>")
                .append("<p style=\"font-size:20px\">")
                .append("进入知识点后，点击视频窗口下方的下载按钮即可离线视频，随后可以在「个人」中的「离线」里，查看和管理已离线的视频。")
                .append("</p>")
                .append("<strong style=\"font-size:20px\">")
                .append("3. 遇到Bug如何反馈？")
                .append("</strong>")
                .append("<p style=\"font-size:20px\">")
                .append("点击「个人」中「设置」里的提交反馈，详细说明操作步骤及Bug现象进行提交，也欢迎在上面提出对我们软件的意见及优化建议。")
                .append("</p>");

        // API 24 and later need the overload that takes flags, and legacy mode separates block
        // elements with blank lines as older releases do; earlier releases only have the
        // single-argument form.
        tv_content.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(builder.toString(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(builder.toString()));

    }
}
