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
        // Views exist only after setContentView. Before onCreate every tv* field and getter is
        // null.
        setContentView(R.layout.layout_permission_dialog);
        View titleView = findViewById(R.id.tv_title);
        tvTitle = (TextView) titleView;
        View contentView = findViewById(R.id.tv_content);
        tvContent = (TextView) contentView;
        View negativeView = findViewById(R.id.tv_negative);
        tvNegative = (TextView) negativeView;
        View positiveView = findViewById(R.id.tv_positive);
        tvPositive = (TextView) positiveView;
        TextView textView = tvTitle;
        // The title comes from the constructor.
        textView.setText(getTitle());
        // Back press and outside taps cannot dismiss the dialog, so the user must use its buttons.
        setCancelable(false);
    }

    @Override // com.permissionx.guolindev.dialog.RationaleDialog
    public View getPositiveButton() {
        TextView textView = tvPositive;
        return textView;
    }

    /**
     * Both fields are fixed at construction. The permissions list is held by reference, not
     * copied.
     */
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

    @Override
    public View getNegativeButton() {
        return null;
    }

    @Override
    public List<String> getPermissionsToRequest() {
        return this.permissions;
    }

    public final TextView getTvContent() {
        TextView textView = tvContent;
        return textView;
    }

    public final TextView getTvNegative() {
        TextView textView = tvNegative;
        return textView;
    }

    public final TextView getTvPositive() {
        TextView textView = tvPositive;
        return textView;
    }

    public final TextView getTvTitle() {
        TextView textView = tvTitle;
        return textView;
    }

    /**
     * This and the other text and listener setters require onCreate to have run first, since they
     * dereference a view field that is null before then.
     */
    public final PermissionRationaleDialog setContent(String content) {
        TextView textView = tvContent;
        textView.setText(content);
        return this;
    }

    public final PermissionRationaleDialog setNegativeClickListener(View.OnClickListener onClickListener) {
        TextView textView = tvNegative;
        textView.setOnClickListener(onClickListener);
        return this;
    }

    public final PermissionRationaleDialog setNegativeText(String negativeText) {
        TextView textView = tvNegative;
        textView.setText(negativeText);
        return this;
    }

    public final PermissionRationaleDialog setPositiveText(String positiveText) {
        TextView textView = tvPositive;
        textView.setText(positiveText);
        return this;
    }

    /**
     * Replacing a view field does not change the layout. It only redirects later setters and
     * getters.
     */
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
