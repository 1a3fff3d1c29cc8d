package com.melrato.app.activity.study;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.activity.login.NewLoginActivity;

/**
 * Dismisses the login prompt and opens the login screen from the course list activity.
 */
public class LoginPromptListener implements MaterialDialog.SingleButtonCallback {
    public final ChildItemListener childItemListener;

    public LoginPromptListener(ChildItemListener childItemListener) {
        this.childItemListener = childItemListener;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
        NewLoginActivity.launch(childItemListener.activity);
    }
}
