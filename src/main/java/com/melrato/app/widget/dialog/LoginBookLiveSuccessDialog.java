/*
 * Untitled dialog fragment that shows a fixed layout with a close icon. Tapping the icon dismisses
 * the dialog and reports the click to the analytics helper.
 */
package com.melrato.app.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melrato.app.R;
import com.melrato.app.widget.ZXBaseDialogFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class LoginBookLiveSuccessDialog extends ZXBaseDialogFragment {

    public static LoginBookLiveSuccessDialog newInstance(){
        return new LoginBookLiveSuccessDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, to drop the title bar
        // and apply the TransDialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login_book_live_success, container, false);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            // Allowing state loss avoids an exception if the tap arrives after the host has saved
            // its state.
            this.dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

}
