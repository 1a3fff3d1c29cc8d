/*
 * AlertDialog subclass that only forwards its three constructor forms to the platform, giving the
 * app's dialogs one shared base type.
 */
package com.melrato.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseDialog extends AlertDialog {
    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * AwardsDialog uses this form to supply its own style.
     */
    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
