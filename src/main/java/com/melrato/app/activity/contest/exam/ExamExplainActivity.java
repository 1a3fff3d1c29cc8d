/*
 * Shows exam instructions as HTML in a WebView and keeps the start button disabled until a
 * countdown ends, then asks the server to start the exam and, on success, opens ExamActivity.
 * onCreate builds the views, reads the response passed by start, and startCountdown loads the
 * content and schedules the timer; the timer's callbacks drive the button's text and enabled
 * state. examId and examTime are copied from the response so onClick can send them on, and
 * onDestroy cancels the timer.
 */
package com.melrato.app.activity.contest.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.contest.ExamExplainResponse;
import com.melrato.app.widget.TitleBar;

import app.api.ApiErrorHandler;
import app.api.ExamApi;
import app.model.ContestRefreshEvent;
import app.network.ApiClient;
import app.network.CallbackAdapter;
import app.network.LoginAwareCallback;
import app.network.ServerConfig;
import app.network.response.ApiResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * 考试说明
 */
public class ExamExplainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Response passed in by start under "data"; it also carries the release, offline and start
     * times and the picture flag that are forwarded to ExamActivity.
     */
    public ExamExplainResponse examResponse;
    public String title;

    public WebView webView;
    public Button counterButton;

    public ExamApi examApi;
    public CountDownTimer countDownTimer;

    public int examId;
    public int examTime;

    /**
     * Total countdown length: 30000 ms (30 s) when the app reports a release build, 2000 ms
     * otherwise.
     */
    public static final long COUNTDOWN_MILLIS
            = App.getInstance().isRelease() ? 30000 : 2000;
    /**
     * %1$d takes the whole seconds left, e.g. "(30)" before the timer starts.
     */
    public static final String COUNTDOWN_TEMPLATE = "请仔细阅读考试通知(%1$d)";

    public ExamExplainActivity() {
        // Retrofit builds the ExamApi implementation once per activity instance.
        examApi = ApiClient.getRetrofit().create(ExamApi.class);
    }

    /**
     * The response travels as a Serializable extra, so onCreate reads it back with
     * getSerializableExtra under the same "data" key.
     */
    public static void start(Context context, ExamExplainResponse response, String title) {
        Intent intent = new Intent(context, ExamExplainActivity.class);
        intent.putExtra("data", response);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_explain);
        // Views must exist before startCountdown, which writes to webView and counterButton.
        initViews();
        title = getIntent().getStringExtra("title");

        examResponse = (ExamExplainResponse) getIntent().getSerializableExtra("data");
        // Without the response there is nothing to show or start, so the screen closes;
        // countDownTimer then stays null, which onDestroy checks for.
        if (examResponse == null) {
            finish();
            return;
        }
        examId = examResponse.exam_id;
        startCountdown();
    }

    private void startCountdown() {
        examTime = examResponse.exam_time;

        // The API URL is the base URL, so relative links and images in the HTML resolve against
        // the server.
        webView.loadDataWithBaseURL(ServerConfig.getApiUrl(),
                examResponse.content, "text/html", "utf-8", null);
        // Ticks every 1000 ms; e.g. with 29600 ms left the integer division gives 29 and the
        // button reads "(29)".
        countDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String countdownMessage = String.format(COUNTDOWN_TEMPLATE, millisUntilFinished / 1000);
                counterButton.setText(countdownMessage);
                // Disabling on every tick keeps the button off until onFinish enables it.
                counterButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                counterButton.setText("已阅读考试须知，开始考试");
                counterButton.setEnabled(true);
            }
        };
        // The timer only starts 500 ms later, when the button's message queue runs this Runnable.
        counterButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownTimer.start();
            }
        }, 500);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setRightIcon(0);
        titleBar.setTitle("考试说明");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // setSavePassword is only applied on API 18 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);

        // Removes these named JavaScript interfaces so page scripts cannot call them, since
        // JavaScript is enabled above.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        counterButton = findViewById(R.id.btn_counter);
        counterButton.setEnabled(false);
        counterButton.setOnClickListener(this);
        // Initial label shows the full countdown in seconds, e.g. 30000 / 1000 = 30.
        counterButton.setText(String.format(COUNTDOWN_TEMPLATE, COUNTDOWN_MILLIS / 1000));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_counter:
                // Reachable only after onFinish has enabled the button; the request runs
                // asynchronously and its outcome arrives in the callbacks below.
                examApi.startExam(examId).enqueue(new LoginAwareCallback<>(new CallbackAdapter<ApiResponse>() {
                    @Override
                    public void onSuccess(retrofit2.Call<ApiResponse> call, ApiResponse response) {
                        // Result 1 means the exam started: contest screens are told to refresh
                        // through EventBus, the exam opens in EXAM mode with the response's timing
                        // fields, and this screen closes. Any other result only shows the server
                        // message when it is non-empty.
                        if (response.getResult() == 1) {
                            EventBus.getDefault().post(new ContestRefreshEvent());
                            ExamActivity.start(ExamExplainActivity.this.context, title, ExamMode.EXAM, examId, examTime,
                                    examResponse.release_at, examResponse.isNeed_picture(), examResponse.offline_at,
                                    examResponse.start_at);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg()))
                                App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                        // Request failures are passed to ApiErrorHandler with this activity's
                        // context.
                        new ApiErrorHandler().handleError(ExamExplainActivity.this.context, t);
                    }
                }));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the callbacks no longer update the button after the activity is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
