/*
 * Hosts Flutter pages through FlutterBoost, registering itself in ActivityStack while alive and
 * applying a status bar height passed in the launching intent. onActivityResult turns payment and
 * login results into a map stored under "_flutter_result_" before handing them to the FlutterBoost
 * base class.
 */
package com.melrato.app.activity.flutter;

import android.content.Intent;
import android.os.Bundle;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.pingplusplus.android.Pingpp;

import app.util.ActivityStack;
import app.util.Logger2;
import app.util.StatusBarUtil;

import java.util.HashMap;

public class FlutterBoostActivity extends BoostFlutterActivity {
    /**
     * Request code matched by the login branch of onActivityResult; payment results use
     * Pingpp.REQUEST_CODE_PAYMENT instead.
     */
    public static final int REQUEST_CODE_LOGIN = 10001;

    /**
     * -1 stays in place when the intent has no "status_bar" extra.
     */
    public int statusBarHeight = -1;

    /**
     * 从传递的参数获取statusBarHeight
     */
    private void readStatusBarExtra() {
        if (getIntent().getExtras() != null) {
            statusBarHeight = getIntent().getExtras().getInt("status_bar", statusBarHeight);
        }
    }

    /**
     * Builder for launching this activity with a new Flutter engine.
     */
    public static BoostFlutterActivity.NewEngineIntentBuilder createRouteBuilder() {
        return new BoostFlutterActivity.NewEngineIntentBuilder(FlutterBoostActivity.class);
    }

    public void applyStatusBar() {
        StatusBarUtil.setStatusBar(this, statusBarHeight);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger2.debug("flutterBoost------>onActResult:" + requestCode + "--resultCode:" + resultCode + "--data:" + data);

        // For payment and login results the extras are copied into extraResult, missing strings
        // defaulting to "" and isLogin to false, and data is replaced by a fresh Intent carrying
        // only that map. Other request codes, or data without extras, pass through unchanged.
        HashMap<String, Object> extraResult = new HashMap<>();
        Intent resultData = new Intent();
        if (data != null) {
            Bundle bundle = data.getExtras();

            if (null != bundle) {
                if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                    String result = bundle.getString("pay_result", "");
                    String error_msg = bundle.getString("error_msg", "");
                    String extra_msg = bundle.getString("extra_msg", "");


                    extraResult.put("pay_result", result);
                    extraResult.put("error_msg", error_msg);
                    extraResult.put("extra_msg", extra_msg);

                    resultData.putExtra("_flutter_result_", extraResult);
                    data = resultData;
                } else if (requestCode == REQUEST_CODE_LOGIN) {
                    String cookies = bundle.getString("cookies", "");
                    boolean isLogin = bundle.getBoolean("isLogin", false);

                    extraResult.put("cookies", cookies);
                    extraResult.put("isLogin", isLogin);

                    resultData.putExtra("_flutter_result_", extraResult);
                    data = resultData;
                }
            }
        } else {
            // A null result becomes an empty Intent, so the base class always receives non-null
            // data.
            data = resultData;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate and removed in onDestroy, so the stack holds this activity
        // only between those calls.
        ActivityStack.add(this);
        //读取状态参数
        readStatusBarExtra();
        // 接受参数设置statusbar
        applyStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }
}
