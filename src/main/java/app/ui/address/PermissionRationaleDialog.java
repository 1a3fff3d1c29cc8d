/*
 * Supplies a custom rationale dialog to the PermissionX library: the constructor stores a title
 * and the permissions to ask for, onCreate inflates the layout and binds four text views, and the
 * library reads the positive button, negative button and permission list through the overridden
 * getters. The chainable setters write into the bound views, so they work only after onCreate has
 * run; before that the fields are null.
 */
package app.ui.address;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrato.app.R;
import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.List;

/**
 * 自定义dialog
 */
public final class PermissionRationaleDialog extends RationaleDialog {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_permission_dialog);
        // The layout must provide tv_title, tv_content, tv_negative and tv_positive; only the
        // title text is filled here, and the rest comes from the setters.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvNegative = (TextView) findViewById(R.id.tv_negative);
        tvPositive = (TextView) findViewById(R.id.tv_positive);
        tvTitle.setText(getTitle());
        // Back presses and touches outside do not close the dialog.
        setCancelable(false);
    }

    @Override // com.permissionx.guolindev.dialog.RationaleDialog
    public View getPositiveButton() {
        return tvPositive;
    }

    public final String title;
    public final List<String> permissions;

    public PermissionRationaleDialog(Context context, String title, List<String> permissions) {
        super(context, R.style.PermissionXDefaultDialog);
        this.title = title;
        this.permissions = permissions;
    }

    public final List<String> getPermissions() {
        return this.permissions;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * No negative view is given to the library even though tvNegative is bound; it is reachable
     * only through setNegativeText and setNegativeClickListener.
     */
    @Override
    public View getNegativeButton() {
        return null;
    }

    /**
     * Returns the constructor's list itself, the same object getPermissions returns.
     */
    @Override
    public List<String> getPermissionsToRequest() {
        return this.permissions;
    }

    public final TextView getTvContent() {
        return tvContent;
    }

    public final TextView getTvNegative() {
        return tvNegative;
    }

    public final TextView getTvPositive() {
        return tvPositive;
    }

    public final TextView getTvTitle() {
        return tvTitle;
    }

    public final PermissionRationaleDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    public final PermissionRationaleDialog setNegativeClickListener(View.OnClickListener onClickListener) {
        tvNegative.setOnClickListener(onClickListener);
        return this;
    }

    public final PermissionRationaleDialog setNegativeText(String negativeText) {
        tvNegative.setText(negativeText);
        return this;
    }

    public final PermissionRationaleDialog setPositiveText(String positiveText) {
        tvPositive.setText(positiveText);
        return this;
    }

    public final void setTvContent(TextView textView) {
        tvContent = textView;
    }

    public final void setTvNegative(TextView textView) {
        tvNegative = textView;
    }

    public final void setTvPositive(TextView textView) {
        tvPositive = textView;
    }

    public final void setTvTitle(TextView textView) {
        tvTitle = textView;
    }

    public TextView tvContent;

    public TextView tvNegative;

    public TextView tvPositive;

    public TextView tvTitle;
}
