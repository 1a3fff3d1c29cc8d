/*
 * Builds the exercise screen's prompts with MaterialDialog and hands the user's choice back
 * through the Runnable each caller passes in. Dialogs with a 不再提醒 box write 0 when it is ticked
 * and 1 otherwise, so a later caller reading that preference can skip the prompt. Each show method
 * builds and shows its dialog at once. createAchievementsDialog instead returns an unshown dialog
 * whose content is filled in from its show listener, and showAchievements is that path with
 * sharing hidden.
 */
package com.melrato.exercise.question;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.bean.exercise.SubmitResponse;
import com.melrato.app.widget.dialog.ExerciseAchieveDialog;

import java.util.List;

import app.achievement.data.AchievementFactory;
import app.achievement.data.AchievementItem;
import app.config.PrefKeys;
import app.util.SpUtil;

/**
 * 做题页面的各类提示框：解析扣费确认、质子不足、未提交答案、空答案、提交确认和获得成就。
 * 带“不再提醒”的提示把选择存入偏好（解析扣费 {@link PrefKeys#KEY_QUESTION_UNLOCK}，
 * 未提交提示 {@link PrefKeys#KEY_UNSUBMITTED_TIP}，0 为不再提示），调用方据此决定是否弹出
 */
public class QuestionDialogs {

    /**
     * 获取解析扣费确认，确定后执行 onConfirm
     */
    public void showPriceConfirm(int price, Context context, Runnable onConfirm) {
        // Passes false, so the message carries no wrong-book clause.
        showPriceConfirm(price, context, false, onConfirm);
    }

    /**
     * @param addToWrongBook 获取解析的同时把题目加入错题本
     */
    public void showPriceConfirm(int price, final Context context, boolean addToWrongBook, final Runnable onConfirm) {
        // With price 5 and addToWrongBook true the text reads 尚未获取解析，是否花费5个质子获取解析，并将题目加入错题本; with
        // false it stops after 获取解析.
        String content = "尚未获取解析，是否花费" + price + "个质子获取解析" + (addToWrongBook ? "，并将题目加入错题本" : "");
        new MaterialDialog.Builder(context)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .checkBoxPrompt("不再提醒", false, null)
                .positiveColor(ContextCompat.getColor(context, R.color.dialog_positive))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button stores the checkbox, so ticking 不再提醒 and then
                        // cancelling saves nothing. The value is written before onConfirm runs, so
                        // the callback already sees the new choice.
                        SpUtil.putInt(context, PrefKeys.KEY_QUESTION_UNLOCK, dialog.isPromptCheckBoxChecked() ? 0 : 1);
                        dialog.dismiss();
                        onConfirm.run();
                    }
                }).show();
    }

    /**
     * 解锁解析失败（质子不足）时提示所需质子数
     */
    public void showPriceDialog(Context context, int price) {
        // Information only: one button and no callback.
        new MaterialDialog.Builder(context)
                .title("质子不足")
                .content("获取本题解析需要" + price + "个质子，当前质子不足，充值后可获取解析")
                .positiveText("知道了")
                .positiveColor(ContextCompat.getColor(context, R.color.dialog_positive))
                .show();
    }

    /**
     * 离开有未提交答案的题目 / 页面时提示，选择“返回提交”执行 onBack
     *
     * @param isPage true 为一页题目，false 为单道题
     */
    public void showUnsubmittedTip(final Activity activity, boolean isPage, final Runnable onBack) {
        new MaterialDialog.Builder(activity)
                .content(isPage ? "上一页还有已作答但未提交的题目，是否返回提交？" : "上一题已作答但尚未提交，是否返回提交？")
                .positiveText("返回提交")
                .negativeText("继续")
                .checkBoxPrompt("不再提醒", false, null)
                .positiveColor(ContextCompat.getColor(activity, R.color.dialog_positive))
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // onAny stores the checkbox on either button, unlike the price prompt, so
                        // 不再提醒 sticks whether the user goes back or continues.
                        SpUtil.putInt(activity, PrefKeys.KEY_UNSUBMITTED_TIP, dialog.isPromptCheckBoxChecked() ? 0 : 1);
                        dialog.dismiss();
                        // Only 返回提交 runs onBack; 继续 just closes the dialog.
                        if (which == DialogAction.POSITIVE) {
                            onBack.run();
                        }
                    }
                }).show();
    }

    /**
     * 一道题都没作答时提示
     */
    public void showEmptyAnswerTip(Activity activity) {
        new MaterialDialog.Builder(activity)
                .content("还没有作答，请作答后再提交")
                .positiveText("知道了")
                .positiveColor(ContextCompat.getColor(activity, R.color.dialog_positive))
                .show();
    }

    /**
     * 还有未作答的题目时确认是否提交，确定后执行 onSubmit
     */
    public void showSubmitConfirm(Activity activity, final Runnable onSubmit) {
        new MaterialDialog.Builder(activity)
                .content("还有题目未作答，确定要提交吗？")
                .positiveText("提交")
                .negativeText("继续作答")
                .positiveColor(ContextCompat.getColor(activity, R.color.dialog_positive))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // There is no checkbox here, so this confirmation appears on every call.
                        dialog.dismiss();
                        onSubmit.run();
                    }
                }).show();
    }

    /**
     * 提交后获得的第一个成就的弹窗（未显示，由调用方或弹窗队列显示）
     *
     * @param showShare 是否显示分享按钮
     */
    public Dialog createAchievementsDialog(Activity activity, SubmitResponse response, final boolean showShare) {
        // The dialog is created even without achievements, so callers get a non-null dialog to
        // show or queue.
        final ExerciseAchieveDialog dialog = new ExerciseAchieveDialog(activity);
        List<SubmitResponse.Achieve> achievements = response.getAchievements();
        // With no achievements the dialog comes back with no show listener, so no content is ever
        // set on it.
        if (achievements.isEmpty()) {
            return dialog;
        }
        // Only the first achievement is shown; any later ones in the list are ignored.
        final SubmitResponse.Achieve achieve = achievements.get(0);
        int imageId = 0;
        // Finds the icon by matching the achievement's title against each known item's name. The
        // first match wins, and with no match imageId stays 0.
        for (AchievementItem item : AchievementFactory.getAchievements()) {
            if (item.name.equals(achieve.current.title)) {
                imageId = item.imageRes;
                break;
            }
        }
        // A final copy is needed because imageId is reassigned in the loop, and the anonymous
        // listener can only capture final values.
        final int icon = imageId;
        // 弹窗的 View 在显示时才创建，内容在显示时填入
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.setIcon(icon);
                dialog.setTitle("恭喜你,获得成就 “" + achieve.current.title + "”");
                dialog.setContent1(achieve.current.explain + "\n" + achieve.current.description);
                // When the achievement has no next one, the second content line is left unset.
                if (achieve.next != null) {
                    dialog.setContent2("下一成就 “" + achieve.next.title + "”\n" + achieve.next.explain);
                }
                // Runs on each show, so the button follows the showShare value passed when the
                // dialog was created.
                dialog.shareBtn.setVisibility(showShare ? View.VISIBLE : View.GONE);
            }
        });
        return dialog;
    }

    public void showAchievements(Activity activity, SubmitResponse response) {
        // Shows at once with the share button hidden, for callers that do not queue the dialog.
        createAchievementsDialog(activity, response, false).show();
    }
}
