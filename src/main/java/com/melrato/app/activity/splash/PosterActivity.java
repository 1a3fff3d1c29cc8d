/*
 * Shows a splash advertisement and then opens MainActivity on tab 1. The ad arrives as a JSON
 * string in the launching intent, and onCreate parses it back into an AdResponse.Ad. Four paths
 * lead to the main screen: the skip button, the end of the countdown, returning to this screen
 * after a poster tap opened another page, and onDestroy when no other path has run. The
 * mainLaunched and clickedAd flags are shared by these callbacks. The view, click and close
 * analytics events all send the same set of ad properties.
 */
package com.melrato.app.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.MainActivity;
import app.router.PageRouter;
import com.melrato.app.bean.class_center.AdResponse;
import app.util.AnalyticsTracker;
import app.util.DeviceUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PosterActivity extends BaseActivity {

    private ImageView posterView;
    private SuperTextView jumpButton;
    private CountDownTimer countDownTimer;
    /**
     * Each path that has already started MainActivity sets this to true, so that onDestroy does
     * not start it a second time.
     */
    private boolean mainLaunched = false;
    private boolean loaded = false;
    /**
     * Set when a poster tap opens a course page or the browser. onResume reads and clears it, so
     * coming back from that page goes on to the main screen.
     */
    private boolean clickedAd = false;
    /**
     * Returned by getPosterImageUrl when there is no ad or the ad has no image JSON.
     */
    private String fallbackImageUrl = "";
    private AdResponse.Ad ad;
    /**
     * Gives both the total timer length and the number shown on the skip button. onTick lowers it
     * by one on each tick.
     */
    private int countdownSeconds = 3;

    /**
     * The ad must be serialized as JSON under the "splashAdCache" extra, which is the key onCreate
     * reads back.
     */
    public static void launch(Context context, String splashAdCache) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("splashAdCache", splashAdCache);
        context.startActivity(intent);
    }

    /**
     * Chooses the pad image when DeviceUtils.isTablet reports a tablet and the phone image
     * otherwise. That field is returned as it is, even if it is null.
     */
    public String getPosterImageUrl() {
        if (ad != null && ad.getImg_src_json() != null){
            if (DeviceUtils.isTablet(context)) {
                return ad.getImg_src_json().android_pad_img;
            }
            return ad.getImg_src_json().android_phone_img;
        }
        return fallbackImageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On versions below JELLY_BEAN, the fullscreen window flag is set before the layout is
        // inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_poster);

        String splashAdCache = getIntent().getStringExtra("splashAdCache");
        Type type = new TypeToken<AdResponse.Ad>() {
        }.getType();
        // Gson returns null for a null string, so a missing extra leaves ad null. The later steps
        // below check ad for null before they use it.
        ad = new Gson().fromJson(splashAdCache, type);

        jumpButton = findViewById(R.id.btn_jump);
        posterView = findViewById(R.id.iv_poster);
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The close event is only tracked when an ad was parsed. The navigation below runs
                // whether or not there is an ad.
                if (ad != null) {
                    HashMap<String, Object> properties = new HashMap<>(10);
                    properties.put("AdID",ad.getId());
                    properties.put("AdName",ad.getProduct_name());
                    properties.put("XueKe",ad.getSubject_type());
                    properties.put("AdType","闪屏");
                    properties.put("MuBiaoDiZhi",ad.getImg_href());
                    properties.put("CourseID",ad.getClass_id()!=0?ad.getClass_id()+"":"");
                    AnalyticsTracker.INSTANCE.track("AdvertisementCloseClick", properties);
                }
                // This is set before finish() so that onDestroy sees the main screen has already
                // been launched.
                mainLaunched = true;
                MainActivity.launchWithTab(context,1);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ad != null) {
                    HashMap<String, Object> properties = new HashMap<>(10);
                    properties.put("AdID",ad.getId());
                    properties.put("AdName",ad.getProduct_name());
                    properties.put("XueKe",ad.getSubject_type());
                    properties.put("AdType","闪屏");
                    properties.put("MuBiaoDiZhi",ad.getImg_href());
                    properties.put("CourseID",ad.getClass_id()!=0?ad.getClass_id()+"":"");
                    AnalyticsTracker.INSTANCE.track("AdvertisementClick", properties);
                }
                // A non-zero class id goes to the course detail route. Otherwise a non-empty
                // img_href opens the browser. For example, class id 0 with an empty img_href
                // matches neither branch, so the tap is only tracked and the countdown keeps
                // running.
                if(ad!=null){
                    if(ad.getClass_id()!=0){
                        Map<String,Object> extras = new HashMap<>();
                        Map<String,Object> utmMap = new HashMap<>();
                        // Without a utm config, an empty utmMap is still passed in the extras.
                        if(ad.getAd_utm_config()!=null){
                            utmMap.put("utm_source",ad.getAd_utm_config().get("utm_source"));
                            utmMap.put("utm_medium",ad.getAd_utm_config().get("utm_medium"));
                            utmMap.put("utm_content",ad.getAd_utm_config().get("utm_content"));
                            utmMap.put("utm_campaign",ad.getAd_utm_config().get("utm_campaign"));
                        }
                        extras.put("classId",ad.getClass_id());
                        extras.put("goodsType",2);
                        extras.put("enterPosition",0);
                        extras.put("utmMap",utmMap);
                        clickedAd = true;
                        PageRouter.route(context, PageRouter.ROUTES.get("courseDetail"),extras);
                        // The timer is cancelled so that onFinish cannot jump to the main screen
                        // while the opened page is showing. The return to the main screen is then
                        // left to onResume.
                        if(countDownTimer!=null){
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }else if(ad.getImg_href()!=null && !ad.getImg_href().isEmpty()){
                        clickedAd = true;
                        BrowerActivity.launch(context,ad.getImg_href());
                        if(countDownTimer!=null){
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Glide.with(this)
                .load(getPosterImageUrl())
                .into(posterView);

        // The countdown lasts countdownSeconds × 1000 ms, which is 3000 ms at first, and ticks
        // once a second. Each tick shows the current value before lowering it, so the label starts
        // at 3.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                jumpButton.setText("跳过" + countdownSeconds);
                countdownSeconds -= 1;
            }

            @Override
            public void onFinish() {
                // This marks the main screen as launched so that the onDestroy triggered by
                // finish() does not launch it again.
                mainLaunched = true;
                MainActivity.launchWithTab(context,1);
                finish();
            }
        }.start();

        // The view event is logged once each time onCreate runs with an ad.
        if (ad != null) {
            HashMap<String, Object> properties = new HashMap<>(10);
            properties.put("AdID",ad.getId());
            properties.put("AdName",ad.getProduct_name());
            properties.put("XueKe",ad.getSubject_type());
            properties.put("AdType","闪屏");
            properties.put("MuBiaoDiZhi",ad.getImg_href());
            properties.put("CourseID",ad.getClass_id()!=0?ad.getClass_id()+"":"");
            AnalyticsTracker.INSTANCE.track("AdvertisementView", properties);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops onTick and onFinish from running after the activity is
        // gone.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // This covers a destroy that happens before any other path has started MainActivity.
        if (!mainLaunched){
            MainActivity.launchWithTab(context,1);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("广告","clickedAd "+clickedAd);
        // onResume also runs when the activity first starts, while clickedAd is still false. It is
        // only true after returning from a page that a poster tap opened. The flag is cleared
        // first so that a later resume does not repeat the launch.
        if(clickedAd){
            clickedAd = false;
            mainLaunched = true;
            MainActivity.launchWithTab(context,1);
            finish();
        }
    }

    // Back is ignored while the poster is shown
    @Override
    public void onBackPressed() {
    }

    /**
     * The default and isDark arguments are ignored. ImmersionBar is initialised with its defaults.
     */
    @Override
    public void applyStatusBar(int defaultColor, boolean defaultIsDark) {
        ImmersionBar.with(this).init();
    }
}
