/*
 * A PermissionX rationale dialog with its own layout and a fixed title. It hands its two text
 * buttons and its permission list to the library through the RationaleDialog getters. The view
 * fields are found only in onCreate, so the fluent setters work only once the dialog has been
 * created by show().
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melrato.app.R;
import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.List;

/**
 * 权限说明对话框，交给 PermissionX 的 showRequestReasonDialog / showForwardToSettingsDialog 使用。
 * 文字和监听的 set 方法要在 show() 之后调用（show 时才创建 View）
 */
public class PermissionDialog extends RationaleDialog {

    private final String title;
    private final List<String> permissions;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvNegative;
    private TextView tvPositive;

    public PermissionDialog(@NonNull Context context, String title, List<String> permissions) {
        // The title and permissions come in through the constructor because no views exist yet;
        // the title is applied in onCreate.
        super(context, R.style.PermissionXDefaultDialog);
        this.title = title;
        this.permissions = permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_permission_dialog);
        // Each of these ids must exist in the layout, since the setters and getters use the fields
        // without checks.
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvNegative = findViewById(R.id.tv_negative);
        tvPositive = findViewById(R.id.tv_positive);
        tvTitle.setText(title);
        // 只能通过按钮关闭
        setCancelable(false);
    }

    /**
     * Every setter returns this so that calls can be chained after show(), e.g.
     * setMessage(..).setPositiveText(..).
     */
    public PermissionDialog setMessage(String message) {
        tvContent.setText(message);
        return this;
    }

    public PermissionDialog setNegativeText(String text) {
        tvNegative.setText(text);
        return this;
    }

    public PermissionDialog setPositiveText(String text) {
        tvPositive.setText(text);
        return this;
    }

    public PermissionDialog setNegativeClickListener(View.OnClickListener listener) {
        tvNegative.setOnClickListener(listener);
        return this;
    }

    public PermissionDialog setPositiveClickListener(View.OnClickListener listener) {
        tvPositive.setOnClickListener(listener);
        return this;
    }

    /**
     * These are given to PermissionX as the continue and cancel buttons; they stay null until
     * onCreate has run.
     */
    @NonNull
    @Override
    public View getPositiveButton() {
        return tvPositive;
    }

    @Override
    public View getNegativeButton() {
        return tvNegative;
    }

    @NonNull
    @Override
    public List<String> getPermissionsToRequest() {
        // Returns the constructor's list as it is; these are the permissions the request goes on
        // with.
        return permissions;
    }
}
