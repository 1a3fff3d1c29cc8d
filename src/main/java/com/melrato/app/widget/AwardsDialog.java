/*
 * Shows the reward popup for one Award, with texts and images chosen by the award's source and its
 * done flag. The constructor inflates the layout, applies the done-specific visibility, background
 * and padding, and fills the views through initData. initData picks the header image and one
 * per-source builder. onCreate attaches that view, widens it on tablets and caps the scroll area
 * on narrow screens. For an award that is not done, onCreate also closes the dialog after duration
 * milliseconds. A done award instead shows the confirm button, the only path that calls the
 * listener's onDismiss.
 */
package com.melrato.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melrato.app.bean.Award;
import app.util.ActivityUtil;
import com.melrato.app.util.AwardUtil.AwardSource;
import com.melrato.app.util.AppContext;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import com.melrato.libbase.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class AwardsDialog extends BaseDialog {

    /**
     * Shared by all instances and read in onCreate, so a change affects every dialog whose
     * onCreate runs afterwards. The default is 3000 ms.
     */
    public static long duration = 3000;
    private Context context;
    private ImageView headIv;
    private TextView milepostTv;
    private TextView titleTv;
    private TextView contentTv1;
    private TextView protonTextTv;
    private TextView contentTv2;
    private Button confirmBtn;
    public ScrollView scrollView;
    private LinearLayout cardBg;
    private CountDownTimer countTimer = null;

    private View view;
    private Award award;
    private AwardSource source;
    private OnAwardsDialogListener onAwardsDialogListener;

    public AwardsDialog(@NonNull Context context, @NonNull Award award, AwardSource source) {
        super(context, R.style.TransDialog);
        this.context = context;
        this.award = award;
        this.source = source;
        // Inflated here rather than in onCreate so initData can fill the views before the dialog
        // is shown.
        this.view = LayoutInflater.from(context).inflate(R.layout.base_layout_awards_success, null);

        cardBg = view.findViewById(R.id.cardBg);
        headIv = view.findViewById(R.id.header);
        milepostTv = view.findViewById(R.id.tv_milepost);
        titleTv = view.findViewById(R.id.tv_title);
        contentTv1 = view.findViewById(R.id.tv_content1);
        protonTextTv = view.findViewById(R.id.tv_text1);
        contentTv2 = view.findViewById(R.id.tv_content2);
        confirmBtn = view.findViewById(R.id.button);
        scrollView = view.findViewById(R.id.scroll_view);
        // These visibilities are only a starting point: setMilepost and setContent2 later reset
        // visibility from their text, so the builders decide the final state of those two views.
        milepostTv.setVisibility(award.done ? View.VISIBLE : View.GONE);
        contentTv2.setVisibility(award.done ? View.VISIBLE : View.GONE);
        confirmBtn.setVisibility(award.done ? View.VISIBLE : View.GONE);
        cardBg.setBackgroundResource(award.done ? R.drawable.shape_gradient_award_bg : R.color.white);
        // Done cards get 86dp top and 16dp bottom padding; other cards get 50dp top and none at
        // the bottom.
        cardBg.setPadding(0, DensityUtils.dp2px(award.done ? 86F : 50F), 0, DensityUtils.dp2px(award.done ? 16F : 0F));

        initData();

        // Neither back nor an outside touch closes the dialog, which leaves the confirm button or
        // the timer.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        confirmBtn.setOnClickListener(v -> {
            dismiss();
            if (onAwardsDialogListener != null) {
                onAwardsDialogListener.onDismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void buildContestView() {
        setTitle("提交成功！完成考试");
        setContent1("已获得");
        setContent2("");
        setMilepost("");
    }

    private void buildDefaultView() {
        setTitle(award.subject);
        setContent1("");
        setContent2("");
        setMilepost("");
    }

    private void buildKnowledgeView() {
        setMilepost(award.done ? "恭喜你！完成今日知识点学习" : "");
        setTitle("完成知识点学习");
        // With currentCount 2 and awardCount 5 this reads "今日2/5个".
        setContent1("今日" + award.currentCount + "/" + award.awardCount + "个");
        setContent2(award.done ? "再接再厉，明天也要继续哦～ " : "");
    }

    private void buildQuizView() {
        setTitle(award.done ? "刷题完成" : "回答正确");
        setContent1("今日" + award.currentCount + "/" + award.awardCount + "个");
        setContent2(award.done ? "明天继续刷题成绩会更好哦～" : "");
        setMilepost(award.done ? "恭喜你！完成今日刷题任务" : "");
    }

    private void buildSignInView() {
        String cycleText = "";
        // Week with ruleType 2 and currentCount 3 gives "已连续签到3/7天". An unknown cycle leaves
        // cycleText empty, giving "已连续签到3/".
        if ("week".equals(award.cycle)) {
            cycleText = "7天";
        } else if ("month".equals(award.cycle)) {
            cycleText = "31天";
        }
        String contentText1 = "";
        // A ruleType other than 1 or 2 leaves the first content line empty, which hides it.
        if (award.ruleType == 1) {
            contentText1 = "已累计签到" + award.currentCount + "/" + cycleText;
        } else if (award.ruleType == 2) {
            contentText1 = "已连续签到" + award.currentCount + "/" + cycleText;
        }
        // cycleText 已带有“天”
        setMilepost(award.done ? "恭喜你! 完成"+cycleText+"签到任务" : "");
        setTitle("签到成功");
        setContent1(contentText1);
        setContent2(award.done ? "继续加油哦～" : "");
    }

    /**
     * Sign-in awards get their own headers, and only done awards switch to a tablet variant.
     */
    private int getHeaderRes() {
        if (source == AwardSource.signIn) {
            if (award.done) {
                return DeviceUtils.isPad(context) ? R.drawable.dialog_head_signin_total_pad : R.drawable.dialog_head_signin_total;
            } else {
                return R.drawable.dialog_head_signin;
            }
        }
        if (award.done) {
            return DeviceUtils.isPad(context) ? R.drawable.dialog_head_award_total_pad : R.drawable.dialog_head_award_total;
        } else {
            return R.drawable.dialog_head_award_single;
        }
    }

    @SuppressLint("SetTextI18n")
    private void initData() {

        protonTextTv.setText("质子 +" + award.proton);

        // The header is set before the per-source builder runs. Sources without a builder of their
        // own fall to buildDefaultView, which titles the card with award.subject.
        setHeadIv(getHeaderRes());

        if (source == AwardSource.signIn) {
            buildSignInView();
        } else if (source == AwardSource.knowledge) {
            buildKnowledgeView();
        } else if (source == AwardSource.quiz) {
            buildQuizView();
        } else if (source == AwardSource.contest) {
            buildContestView();
        } else {
            buildDefaultView();
        }

    }

    private static void setPadLayout(View v){
        // Applied only to done awards on tablets, after setContentView, fixing the container at
        // 440dp.
        LinearLayout linearLayout = v.findViewById(R.id.fl_dialog_container);
        linearLayout.getLayoutParams().width = DensityUtils.dp2px(440F);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void dismissDialog() {
        Activity activity = ActivityUtil.getActivity(context);
        // Skips dismissing when the dialog is no longer showing or its host Activity is missing or
        // destroyed, a case the timer can hit after the screen has closed.
        if (!isShowing() || (activity == null) || activity.isDestroyed()) {
            return;
        }

        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(view, params);

        if (DeviceUtils.isPad(context) && award.done) {
            setPadLayout(view);
        }

        int screenWidth = DeviceUtils.getScreenWidth();
        // Converts the screen width to dp. A 1080 px screen at density 3 is 360dp, which is under
        // 375, so the scroll area is capped at 100dp.
        float dialogWidth = DensityUtils.px2dp(AppContext.getContext(), screenWidth);

        if (dialogWidth < 375) {
            scrollView.getLayoutParams().height = DensityUtils.dp2px(100F);
        }
        if(!award.done){
            // Ticks every second, but only onFinish acts. The confirm button is hidden for these
            // awards, so the timer is how they close.
            countTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long l) {
                    Log.d("", "onTick: ");
                }

                @Override
                public void onFinish() {
                    countTimer.cancel();
                    dismissDialog();
                }
            };
            countTimer.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start of the dialog, so each show reports onShow.
        if (onAwardsDialogListener != null) {
            onAwardsDialogListener.onShow();
        }
    }

    public void setContent1(String text) {
        contentTv1.setText(text);
        // text must be non-null, and an empty string hides the view.
        contentTv1.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setContent2(String text) {
        contentTv2.setText(text);
        contentTv2.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setHeadIv(int resId) {
        // A resource id of 0 keeps whatever image the layout already has.
        if (resId==0){
            return;
        }
        headIv.setImageResource(resId);
    }

    public void setMilepost(String text) {
        milepostTv.setText(text);
        milepostTv.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes the custom listener type, so it overloads Dialog.setOnDismissListener and registers no
     * platform dismiss listener.
     */
    public void setOnDismissListener(OnAwardsDialogListener onAwardsDialogListener) {
        this.onAwardsDialogListener = onAwardsDialogListener;
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so it sets the
     * card's title view, not the window title.
     */
    public void setTitle(String text) {
        titleTv.setText(text);
    }

    public interface OnAwardsDialogListener {
        void onShow();
        void onDismiss();
    }

}
