/*
 * Builds a test screen around an offer panel: a 30-minute countdown, a quota label that shrinks on
 * a timer, a coloured discount line, an apply button that routes to a detail page, and a close
 * icon that slides the panel away. onCreate wires all of these. The Rx subscription stored in
 * countdownSubscription is shared with onDestroy, which releases it.
 */
package com.melrato.app.activity.live.live_play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.iwgang.countdownview.CountdownView;

import com.melrato.app.R;
import com.melrato.app.widget.button.StateButton;

import app.router.PageRouter;
import app.net.error.RxSchedulers;
import app.util.PriceFormatter;
import app.util.Counter;
import app.util.Logger2;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class TestLayoutActivity extends AppCompatActivity {
    public Subscription countdownSubscription;
    /**
     * Starting quota shown in tvQuota; lowered on each timer tick.
     */
    public int remainingCount = 30;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        FrameLayout flUnion = findViewById(R.id.fl_union);
        CountdownView cvUnionTime = findViewById(R.id.cv_union_time);
        // 1,800,000 ms is 30 minutes.
        cvUnionTime.start(1800000L);
        TextView tvQuota = findViewById(R.id.tv_quota);
        tvQuota.setText(remainingCount + "");
        ImageView ivCloseUnion = findViewById(R.id.iv_close_union);

        TextView tv = findViewById(R.id.tv);
        tv.setText(buildDiscountText());
        StateButton btnApply = findViewById(R.id.btn_apply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offer fields are nested under "parmars" in the outer route map, next to
                // goodsType and from.
                HashMap<String, Object> map = new HashMap<>();
                HashMap<String, Object> parmars = new HashMap<>();
                parmars.put("unionId", 203);
                parmars.put("unionTitle", "多学科联报");
                parmars.put("expireTime", 1609227909);
                map.put("parmars", parmars);
                map.put("goodsType", 2);
                map.put("from", 0);
                PageRouter.route(TestLayoutActivity.this, PageRouter.ROUTES.get("unionClassDetail"), map);
            }
        });
        Logger2.log("动画------>"+flUnion.getTranslationX());
        // Slides the panel from its current X offset to -1000 over 500 ms; the animator is created
        // once, so later taps restart the same one.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(flUnion, "translationX",
                flUnion.getTranslationX(), -1000f);
        translateAnimator.setDuration(500);
        ivCloseUnion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.log("动画------>开始了吗");

                translateAnimator.start();
            }
        });
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger2.log("动画------>开始了吗11");

                // Hiding the panel after the slide takes it out of layout and touch handling.
                flUnion.setVisibility(View.GONE);
                if (translateAnimator != null) translateAnimator.cancel();
            }
        });
        // Emits a tick every 10 seconds until it is unsubscribed here or in onDestroy.
        countdownSubscription = Observable.interval(10, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Each tick subtracts Counter.value. Example: at 5 per tick from 30, the
                        // quota goes 25, 20, 15, 10, and at 10 the range check stops the timer. If
                        // a step jumps over 6 to 10, the timer keeps running.
                        remainingCount -= Counter.value.get().intValue();
                        tvQuota.setText(remainingCount + "");
                        if(remainingCount >= 6 && remainingCount <= 10) {
                            countdownSubscription.unsubscribe();
                        }
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer if it is still running, so onNext no longer writes to this activity's
        // views.
        if(countdownSubscription != null) countdownSubscription.unsubscribe();
    }

    public Spanned buildDiscountText() {
        // Wraps the formatted value in a font tag, which Html.fromHtml turns into a coloured span.
        String colorPrice = "<font color='#FFA50D'>" + PriceFormatter.format(3.5) + "</font>";
        return Html.fromHtml("最高立享" + colorPrice + "折");
    }
}
