/*
 * Dialog button handler that marks the owner activity's unlock as pending, asks its presenter to
 * unlock the analysis for the stored question id, saves the inverted "don't remind" checkbox state
 * under the analysis-unlock tip key, and dismisses the dialog.
 */
package com.melrato.app.activity.study;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.SpUtil;

import app.config.PrefKeys;

class AnalysisUnlockCallback implements MaterialDialog.SingleButtonCallback {
    private String questionId;
    private final DailyQuestionActivity$l owner;

    AnalysisUnlockCallback(DailyQuestionActivity$l owner, String questionId) {
        this.owner = owner;
        this.questionId = questionId;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // Set before the request so that a successful onAnalysisResult also adds this question to
        // the mistake notes.
        DailyQuestionActivity.setPendingUnlock(this.owner.activity, true);
        DailyQuestionActivity.getPresenter(this.owner.activity).unlockAnalysis(this.questionId);
        // isPromptCheckBoxChecked() reports the checkbox state. XOR with 1 inverts it: checked gives 0.
        int checked = dialog.isPromptCheckBoxChecked() ? 1 : 0;
        // 勾选“不再提醒”时保存 0
        SpUtil.putInt(DailyQuestionActivity.getUnlockPrefContext(this.owner.activity), PrefKeys.KEY_ANALYSIS_UNLOCK_TIP, checked ^ 1);
        dialog.dismiss();
    }
}
