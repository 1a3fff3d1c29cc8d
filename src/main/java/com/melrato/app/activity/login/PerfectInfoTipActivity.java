/*
 * Shows a prompt after login or signup that invites the user to complete their profile. Callers
 * build the intent through the static factories, which put a mode and a UserInfo extra. onCreate
 * reads both, picks the icon and texts by mode, and closes at once when no UserInfo arrived. The
 * confirm button opens profile editing with that user and role, while the cancel text goes to the
 * main screen. Both record an analytics event and then finish this screen.
 */
package com.melrato.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.user.EditUserInfoActivity;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.util.AnalyticsTracker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PerfectInfoTipActivity extends BaseActivity {

    /**
     * The two mode values travel in the "mode" extra and are matched by equality in onCreate. Any
     * other value leaves title and subtitle empty and the icon as the layout sets it.
     */
    public static final int MODE_WELCOME = 150;
    public static final int MODE_SIGNUP_SUCCESS = 920;

    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public Button confirmButton;
    public TextView cancelView;
    /**
     * Filled from the intent in onCreate and read later by the confirm listener, which passes both
     * the object and its role on.
     */
    public UserInfo userInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);

        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.tv_title);
        subtitle = (TextView) findViewById(R.id.tv_subtitle);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AnalyticsTracker.INSTANCE.trackEvent(PerfectInfoTipActivity.this, "注册成功_完善信息_点击");
                EditUserInfoActivity.start(PerfectInfoTipActivity.this, userInfo, userInfo.getRole());
                // Finishing right after starting the next screen drops this tip from the back
                // stack, so Back does not return to it.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AnalyticsTracker.INSTANCE.trackEvent(PerfectInfoTipActivity.this, "注册成功_以后再说_点击");
                MainActivity.launchMain(PerfectInfoTipActivity.this);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // A missing "mode" extra falls back to the welcome mode.
        int mode = getIntent().getIntExtra("mode", MODE_WELCOME);
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        // Both click listeners are already attached here; returning after finish skips filling the
        // icon and texts.
        if (userInfo == null) {
            finish();
            return;
        }

        String titleText = "";
        String subtitleText = "";
        if (mode == MODE_SIGNUP_SUCCESS) {
            icon.setImageResource(R.drawable.img_signup_success);
            titleText = "注册成功!";
            subtitleText = "您已可以使用除【测试】外的全部功能\n完善个人信息可获得 50 个质子，并解锁【测试】功能";
        } else if (mode == MODE_WELCOME) {
            String url = userInfo.getAvatar();
            // Show the user's avatar cropped to a circle, falling back to the default avatar
            if (TextUtils.isEmpty(url)) {
                // Memory and disk caching are both disabled, so the image is loaded from its
                // source each time this screen opens.
                Glide.with(this).load(R.drawable.display_avatar_default).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CropCircleTransformation(this)).into(icon);
            } else {
                // If loading a non-empty URL fails, the error drawable shows the same default
                // avatar, still cropped to a circle.
                Glide.with(this).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.display_avatar_default).transform(new CropCircleTransformation(this)).into(icon);
            }

            titleText = "欢迎回来!";
            subtitleText = "您的【测试】功能尚未解锁\n完善个人信息可解锁【测试】功能，并获得 50 个质子";
        }

        // Turns any literal two-character backslash-n sequence into a real line break; the
        // built-in texts above already use real newlines.
        title.setText(titleText.replace("\\n", "\n"));
        subtitle.setText(subtitleText.replace("\\n", "\n"));
    }

    public static void startWelcome(Context context, UserInfo userInfo) {
        context.startActivity(createWelcomeIntent(context, userInfo));
    }

    /**
     * Returns the intent without starting it; startWelcome is exactly this plus startActivity on
     * the given context.
     */
    public static Intent createWelcomeIntent(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, PerfectInfoTipActivity.class);
        intent.putExtra("mode", MODE_WELCOME);
        intent.putExtra("userInfo", userInfo);
        return intent;
    }

    public static void startSignupSuccess(Context context, UserInfo userInfo) {
        context.startActivity(createSignupSuccessIntent(context, userInfo));
    }

    /**
     * Same as the welcome intent except for the mode value, so onCreate shows the signup image and
     * texts.
     */
    public static Intent createSignupSuccessIntent(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, PerfectInfoTipActivity.class);
        intent.putExtra("mode", MODE_SIGNUP_SUCCESS);
        intent.putExtra("userInfo", userInfo);
        return intent;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef {
    }
}
