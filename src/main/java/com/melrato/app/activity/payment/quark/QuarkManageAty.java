package com.melrato.app.activity.payment.quark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.dialog.QuarkSupportDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigation.MallTabNavigator;
import app.navigation.ResultCallback;
import app.api.UserApi;
import app.network.ApiClient;
import app.util.AnalyticsTracker;
import app.util.Logger2;
import app.util.StatusBarUtil;

public class QuarkManageAty extends BaseActivity implements View.OnClickListener {

    public TextView quarkView;
    public UserInfo userInfo;
    public UserApi userApi = ApiClient.getRetrofit().create(UserApi.class);

    public boolean needReload;

    public static void start(Context context) {
        Intent intent = new Intent(context, QuarkManageAty.class);
        // An existing instance is reused, and the activities above it are closed instead of a
        // second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quark_manage);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user info is refetched every time the screen resumes, so the balance is current
        // after returning from detail, recharge or withdraw.
        needReload = false;
        loadUserInfo();
    }

    @Override
    public void applyDefaultStatusBar() {
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#606573"));
    }

    private void initViews() {
        quarkView = (TextView) findViewById(R.id.tv_quark);
        // Placeholder shown until loadUserInfo succeeds. On error the text stays as it is.
        quarkView.setText("--");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_detail).setOnClickListener(this);
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.iv_support).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_support:
                QuarkSupportDialog supportDialog = new QuarkSupportDialog(this);
                supportDialog.show();
                break;
            case R.id.tv_detail:
                QuarkDetailAty.start(activity);
                break;
            case R.id.tv_recharge:
                // userInfo stays null until the first fetch succeeds, so recharge and withdraw do
                // nothing before then.
                if (userInfo == null) {
                    // Early returns skip the tracking call at the end of the method, so each
                    // return makes that call itself.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AnalyticsTracker.instance.trackEvent(this,"\u5938\u514b\u7ba1\u7406_\u5145\u503c_\u70b9\u51fb");
                QuarkRechargeAty.start(activity,""+userInfo.getQuark());
                break;
            case R.id.tv_withdraw:
                if (userInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A withdraw count of zero or below blocks withdrawal and shows a toast instead of
                // opening QuarkWithdrawAty.
                if (userInfo.getWithdraw_num() <= 0) {
                    App.getInstance().showIconToast("\u6bcf\u6708\u53ef\u63d0\u73b0\u4e00\u6b21\uff0c\u8bf7\u4e0b\u6708\u518d\u8bd5", Toast.LENGTH_SHORT);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AnalyticsTracker.instance.trackEvent(this,"\u5938\u514b\u7ba1\u7406_\u63d0\u73b0_\u70b9\u51fb");
                // The current balance is passed on as a string.
                QuarkWithdrawAty.start(activity,""+userInfo.getQuark());
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void loadUserInfo() {
        MallTabNavigator.getInstance().fetchUser(this, true, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                userInfo = data;
                quarkView.setText("" + data.getQuark());
                App.getInstance().setQuark(data.getQuark());
            }

            @Override
            public void onFailure(Throwable e) {
                // Errors are only logged, and only when a message exists, so the screen keeps its
                // previous values.
                if (e != null && e.getMessage() != null) {
                    Logger2.error(e.getMessage());
                }
            }
        });
    }
}
