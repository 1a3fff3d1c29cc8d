/*
 * Drives the bottom purchase bar of a class detail screen, switching between four panels: normal
 * signup, lesson selection, group-buy offer and group-buy sharing. The host activity calls a show
 * method to pick a mode. Each one sets panel visibility and text, and the group modes run one
 * shared CountDownTimer that a later group show call, hide or the destroy event cancels. The
 * saleType field remembers whether the normal or group panel was last shown, so toggleSelect can
 * restore it when selection ends. Clicks go back to the host activity through a weak reference,
 * after a login check.
 */
package com.melrato.app.activity.live.signup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.graphics.Color;
import android.os.CountDownTimer;
import androidx.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.login.NewLoginActivity;
import app.util.SpanBuilder;
import app.util.PriceFormatter;
import app.util.DateRangeFormatter;
import com.melrato.app.widget.button.StateButton;

import java.lang.ref.WeakReference;

public class ClassDetailBottom implements LifecycleObserver, View.OnClickListener {

    /**
     * Only Normal and Group make toggleSelect(false) restore a panel; None, set by hide and at
     * start, restores nothing.
     */
    private enum SaleType {
        None,
        Normal,
        Group
    }

    private View signupActionView; // 正常报名
    private View selectActionView; // 有选中
    private View groupActionView; // 团购（价格、人数、剩余时间）
    private View groupShareActionView; // 分享中

    private TextView priceText;
    private StateButton signupButton;

    private TextView totalText; // 合计
    private StateButton toPayButton; // 报名(x节)
    private StateButton appointmentButton; // 预约(x节)
    private TextView cancelText;

    // 团购
    private TextView leftTimesText;
    private TextView originalPriceText;
    private TextView groupPriceText;

    // 团购分享
    private TextView groupSharePriceText;
    private TextView groupShareText;

    /**
     * The activity is held weakly so this bar does not keep it alive; onClick returns early once
     * it has been collected.
     */
    private WeakReference<LiveClassDetailAty> activityRef;

    private SaleType saleType = SaleType.None;

    private View rootView;

    /**
     * Every panel and the root start hidden, so nothing shows until a show method runs; this
     * object is the click listener for all seven clickable views.
     */
    public ClassDetailBottom(View rootView, LiveClassDetailAty activity) {

        signupActionView = rootView.findViewById(R.id.view_signup_action);
        selectActionView = rootView.findViewById(R.id.view_select_action);
        groupActionView = rootView.findViewById(R.id.view_group_action);
        groupShareActionView = rootView.findViewById(R.id.view_group_share_action);

        priceText = rootView.findViewById(R.id.tv_price);
        signupButton = rootView.findViewById(R.id.btn_signup);

        totalText = rootView.findViewById(R.id.tv_total);
        toPayButton = rootView.findViewById(R.id.tv_to_pay);
        appointmentButton = rootView.findViewById(R.id.tv_to_appointment);
        cancelText = rootView.findViewById(R.id.tv_cancel);

        leftTimesText = rootView.findViewById(R.id.tv_left_times);
        originalPriceText = rootView.findViewById(R.id.tv_original_price);
        groupPriceText = rootView.findViewById(R.id.tv_group_price);

        groupSharePriceText = rootView.findViewById(R.id.tv_group_share_price);
        groupShareText = rootView.findViewById(R.id.tv_group_share);

        this.rootView = rootView;

        this.rootView.setVisibility(View.GONE);

        signupActionView.setVisibility(View.GONE);
        selectActionView.setVisibility(View.GONE);
        groupActionView.setVisibility(View.GONE);
        groupShareActionView.setVisibility(View.GONE);

        signupButton.setOnClickListener(this);
        toPayButton.setOnClickListener(this);
        appointmentButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        originalPriceText.setOnClickListener(this);
        groupPriceText.setOnClickListener(this);
        groupShareText.setOnClickListener(this);

        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * One timer serves both group modes. Each group show method cancels the running one before it
     * creates a new timer, so two countdowns never write to the bar at once.
     */
    private CountDownTimer countDownTimer;

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.d("zhe", "ClassDetailBottom onPause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d("zhe", "ClassDetailBottom onResume");
    }

    /**
     * These callbacks only run if this object has been added as an observer to a Lifecycle.
     * Cancelling here stops ticks and onFinish from touching views after the screen is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        Log.d("zhe", "ClassDetailBottom onDestory");
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The timer is cancelled but the reference is kept, so a later cancel call is harmless.
     * Resetting saleType to None keeps toggleSelect(false) from reopening a panel while the bar is
     * hidden.
     */
    public void hide() {
        if (null != countDownTimer) countDownTimer.cancel();
        rootView.setVisibility(View.GONE);
        saleType = SaleType.None;
    }

    /**
     * Uses the normal signup panel with a zero price, so toggleSelect treats it like a normal
     * sale.
     */
    public void showAppointment() {

        // 预约
        priceText.setText(PriceFormatter.PRICE_PREFIX + PriceFormatter.formatPrice(0));
        signupButton.setText("预约此课程");
        signupActionView.setVisibility(View.VISIBLE);
        selectActionView.setVisibility(View.GONE);
        groupActionView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        saleType = SaleType.Normal;
    }

    public void showNormalPrice(long price) {

        // 正常
        priceText.setText(PriceFormatter.PRICE_PREFIX + PriceFormatter.formatPrice(price));
        signupButton.setText("立即报名");
        signupActionView.setVisibility(View.VISIBLE);
        selectActionView.setVisibility(View.GONE);
        groupActionView.setVisibility(View.GONE);
        groupShareActionView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        saleType = SaleType.Normal;
    }

    /**
     * When true, the selection panel replaces both offer panels. When false, only the panel
     * matching saleType comes back: for example, after showGroupState, toggleSelect(false) shows
     * the group panel again.
     */
    public void toggleSelect(boolean isSelected) {
        if (isSelected) {
            signupActionView.setVisibility(View.GONE);
            selectActionView.setVisibility(View.VISIBLE);
            groupActionView.setVisibility(View.GONE);
        } else {
            selectActionView.setVisibility(View.GONE);
            if (saleType == SaleType.Group)
                groupActionView.setVisibility(View.VISIBLE);
            if (saleType == SaleType.Normal)
                signupActionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * payState 1 shows the signup button and any other value shows the appointment button. The
     * visible button is enabled only when limitTimesLeft is above zero: 3 gives an active button
     * labelled with 3 lessons, 0 a disabled one labelled with 0. The total line formats total with
     * PriceFormatter.
     */
    public void showSignupState(int payState, int limitTimesLeft, int lessonTotal, int total) {

        SpannableStringBuilder spannableString = SpanBuilder.create("合计 ", totalText.getContext())
                .textColor(Color.parseColor("#333333"))
                .textSize(0.7F)
                .append(PriceFormatter.PRICE_PREFIX)
                .textColor(Color.parseColor("#333333"))
                .textSize(0.6F)
                .append(PriceFormatter.formatPrice(total))
                .build();
        totalText.setText(spannableString);

        if(payState == 1){
            //报名
            toPayButton.setText("报名(" + limitTimesLeft + "节)");
            toPayButton.setEnabled( limitTimesLeft > 0 );
            toPayButton.setVisibility(View.VISIBLE);
            appointmentButton.setVisibility(View.GONE);
        }else{
            //预约
            appointmentButton.setText("预约(" + limitTimesLeft + "节)");
            appointmentButton.setEnabled( limitTimesLeft > 0 );
            toPayButton.setVisibility(View.GONE);
            appointmentButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * endTime is in seconds and is compared with currentTimeMillis after multiplying by 1000. Zero
     * means no deadline, so the countdown text is hidden. A deadline already passed falls back to
     * the normal price and returns before the group panel is built.
     */
    public void showGroupState(long endTime, long singlePrice, long groupPrice, int headcount) {

        // The old timer is cancelled first so its onFinish cannot later switch the bar back to the
        // normal price over this new state.
        if (null != countDownTimer) countDownTimer.cancel();
        if (endTime == 0) {
            leftTimesText.setVisibility(View.GONE);
        } else {

            long unixTs = System.currentTimeMillis();
            // Example: an endTime 90 seconds from now gives targetTs of about 90000 ms, ticking
            // once per 1000 ms.
            long targetTs = endTime * 1000 - unixTs;
            if (targetTs <= 0) {
                showNormalPrice(singlePrice);
                return;
            }

            leftTimesText.setVisibility(View.VISIBLE);

            countDownTimer = new CountDownTimer(targetTs, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Milliseconds are cut down to whole seconds, so 90500 becomes 90 before
                    // DateRangeFormatter splits it into days, hours, minutes and seconds.
                    long distance = millisUntilFinished / 1000;
                    int day = DateRangeFormatter.getDays(distance);
                    int hour = DateRangeFormatter.getHours(distance);
                    int min = DateRangeFormatter.getMinutes(distance);
                    int sed = DateRangeFormatter.getSeconds(distance);

                    SpannableStringBuilder spannableString = SpanBuilder.create("距离团购结束还剩\n", leftTimesText.getContext())
                            .textColor(Color.parseColor("#9EB0C3"))
                            .append(String.format("%d天 : %02d : %02d : %02d",day, hour, min, sed))
                            .build();
                    leftTimesText.setText(spannableString);

                }

                @Override
                public void onFinish() {
                    SpannableStringBuilder spannableString = SpanBuilder.create("距离团购结束还剩\n", leftTimesText.getContext())
                            .textColor(Color.parseColor("#9EB0C3"))
                            .append(String.format("%d天 : %02d : %02d : %02d",0, 0, 0, 0))
                            .build();
                    leftTimesText.setText(spannableString);

                    // When the deadline is reached, the bar drops the group offer and shows the
                    // single price, which also sets saleType to Normal.
                    showNormalPrice(singlePrice);
                }
            }.start();
        }

        // Each group-panel button shows a large price with a label line under it: the single price
        // for signing up at the original price, and the group price with the headcount needed.
        SpannableStringBuilder spannableString = SpanBuilder.create(PriceFormatter.PRICE_PREFIX + PriceFormatter.formatPrice(singlePrice), originalPriceText.getContext())
                .textSize(1.5F)
                .append("\n原价报名")
                .build();

        originalPriceText.setText(spannableString);

        SpannableStringBuilder spannableString2 = SpanBuilder.create(PriceFormatter.PRICE_PREFIX + PriceFormatter.formatPrice(groupPrice), originalPriceText.getContext())
                .textSize(1.5F)
                .append("\n" + headcount + "人成团")
                .build();
        groupPriceText.setText(spannableString2);

        // 团购
        signupActionView.setVisibility(View.GONE);
        selectActionView.setVisibility(View.GONE);
        groupActionView.setVisibility(View.VISIBLE);
        groupShareActionView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        saleType = SaleType.Group;
    }

    /**
     * The sharing panel has no zero-deadline case. CountDownTimer finishes at once when targetTs
     * is not positive, so a past endTime shows all zeros straight away.
     */
    public void showGroupShare(long endTime, long sharePrice, int headcount, int joinCount) {

        SpannableStringBuilder spannableString = SpanBuilder.create("团购价 ", groupSharePriceText.getContext())
                .textColor(Color.parseColor("#ed7486"))
                .append(PriceFormatter.PRICE_PREFIX + PriceFormatter.formatPrice(sharePrice))
                .textSize(1.5F)
                .build();
        groupSharePriceText.setText(spannableString);

        long unixTs = System.currentTimeMillis();
        long targetTs = endTime * 1000 - unixTs;

        if (null != countDownTimer) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(targetTs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long distance = millisUntilFinished / 1000;
                int day = DateRangeFormatter.getDays(distance);
                int hour = DateRangeFormatter.getHours(distance);
                int min = DateRangeFormatter.getMinutes(distance);
                int sed = DateRangeFormatter.getSeconds(distance);

                // The counter shows places still open over the group size: headcount 5 and
                // joinCount 2 give 3/5.
                SpannableStringBuilder spannableString = SpanBuilder.create(String.format("分享团购信息(%d/%d)\n", headcount - joinCount, headcount), groupShareText.getContext())
                        .textSize(1.2F)
                        .append(String.format("%d天 : %02d : %02d : %02d", day, hour, min, sed))
                        .build();

                groupShareText.setText(spannableString);
            }

            @Override
            public void onFinish() {

                SpannableStringBuilder spannableString = SpanBuilder.create(String.format("分享团购信息(%d/%d)\n", headcount - joinCount, headcount), groupShareText.getContext())
                        .textSize(1.2F)
                        .append(String.format("%d天 : %02d : %02d : %02d", 0, 0, 0, 0))
                        .build();
                groupShareText.setText(spannableString);
            }
        }.start();

        // 分享中
        signupActionView.setVisibility(View.GONE);
        selectActionView.setVisibility(View.GONE);
        groupActionView.setVisibility(View.GONE);
        groupShareActionView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Every clickable view passes through the same checks: nothing happens once the activity is
     * gone, and a signed-out user gets the login dialog instead of the action.
     */
    @Override
    public void onClick(View v) {

        if (null == activityRef.get()) return;

        if (!App.getInstance().isLogin()) {
            new MaterialDialog.Builder(activityRef.get())
                    .content("为方便您在不同设备上观看学习，请您登录后购买课程")
                    .positiveText("去登录")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The activity is read again from the reference when the button is
                            // pressed, after the dialog was shown.
                            NewLoginActivity.launch(activityRef.get());
                        }
                    }).show();
            return;
        }

        switch (v.getId()) {
            case R.id.btn_signup:
                // 立即报名
                activityRef.get().isGroupBuy = false;
                activityRef.get().startSelect();
                break;
            case R.id.tv_original_price: // 原价报名
                activityRef.get().isGroupBuy = false;
                activityRef.get().startSelect();
                break;
            case R.id.tv_to_appointment:
                activityRef.get().makeAppointment();//点击预约
                break;
            case R.id.tv_group_price: // 找人拼团
                activityRef.get().isGroupBuy = true;
                activityRef.get().startSelect();
                break;
            case R.id.tv_cancel:
                // 取消选择
                activityRef.get().isGroupBuy = false;
                activityRef.get().cancelSelect();
                break;
            case R.id.tv_group_share:

                activityRef.get().shareGroup();

                break;
            case R.id.tv_to_pay:
                // A group order is sent only when the activity reports group buying as available
                // and the user chose the group price. Any other case submits an ordinary order.
                if (activityRef.get().isGroupAvailable && activityRef.get().isGroupBuy) {
                    activityRef.get().submitOrder(true,0);
                } else {
                    activityRef.get().submitOrder(false,0);
                }
                break;
        }
    }
}
