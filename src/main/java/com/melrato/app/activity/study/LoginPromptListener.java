/*
 * Positive button of the login prompt that appears when a row is tapped without a remembered
 * login. It dismisses the prompt and opens the login screen, using the course list activity as the
 * context.
 */
package com.melrato.app.activity.study;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.activity.login.NewLoginActivity;

/**
 * 提示登录/注册的对话框点击后的回调监听器
 * */
public class LoginPromptListener implements MaterialDialog.SingleButtonCallback {
    public final CourseItemClickListener itemClickListener;

    public LoginPromptListener(CourseItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
        NewLoginActivity.launchFromContext(itemClickListener.activity);
    }
}
