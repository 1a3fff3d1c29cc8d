/*
 * Tip dialog with a close icon, a checkbox and a confirm button. Confirming with the box ticked
 * stores false through SpUtil under show_knowledge_finish_tip_dialog. Closing with the icon
 * dismisses the dialog without saving anything.
 */
package com.melrato.app.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.melrato.app.R;

import app.util.ScreenUtil2;
import app.util.SpUtil;

public class KnowledgeFinishTipDialog extends AlertDialog {

    public View dialogView;

    public KnowledgeFinishTipDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Inflated with no parent and then set as the whole content at the end of init, which
        // onCreate calls once.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_knowledge_finish_tip, null);
        View closeBtn = dialogView.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
        View confirmBtn = dialogView.findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box writes nothing, so the stored flag keeps its previous value; the
                // dialog is dismissed either way.
                if (checkBox.isChecked()) {
                    SpUtil.putBoolean(getContext(), "show_knowledge_finish_tip_dialog", false);
                }
                dismiss();
            }
        });
        ScreenUtil2.init(getContext());
        setContentView(dialogView);
    }
}
