/*
 * Shows the details of one exam, picked by the integer extra "examId", and decides whether and how
 * the user may take it. Each resume or ContestRefreshEvent calls loadExamExplain, which stores the
 * response in examInfo and passes it to refreshExamInfo. That method fills the header texts,
 * computes remainingAttempts and examState, and sets the start button to match. When a finished
 * attempt lies inside the exam window, it also requests the score statistics and shows the score,
 * time and rank, and for the PHY subject the charts and tables. onClick later reads examInfo,
 * examState and remainingAttempts, so clicks act on the most recently loaded data. Role 1 skips
 * the online-time and attempt-count limits.
 */
package com.melrato.app.activity.contest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.contest.exam.ExamActivity;
import com.melrato.app.activity.contest.exam.ExamExplainActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.user.EditUserInfoActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.contest.ExamExplainResponse;
import com.melrato.app.bean.contest.RankResponse;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.button.StateButton;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.ExamApi;
import app.model.ContestRefreshEvent;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import com.melrato.app.activity.contest.format.ScoreAxisFormatter;
import com.melrato.app.activity.contest.format.BarAxisFormatter;
import com.melrato.app.activity.contest.exam.ExamMode;
import app.subject.SubjectRepository;
import app.util.ClickSpanFactory;
import app.util.DensityUtils;
import app.util.SpanBuilder;
import app.util.StyledText;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示考试的考试详情
 */

public class ContestInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent in onCreate (default 0). It is used for both exam API requests and
     * passed on to ExamActivity.
     */
    public int examId;
    /**
     * Latest response whose result is not -1. It stays null until the first such response arrives,
     * and a later failed or -1 response leaves the previous value in place.
     */
    public ExamExplainResponse examInfo;
    /**
     * answer_limit minus answer_num, clamped at 0 by refreshExamInfo. For example, a limit of 3
     * with 1 attempt gives 2, and a limit of 1 with 2 attempts gives 0. The restart dialog shows
     * this number.
     */
    public int remainingAttempts;
    public AppBarLayout appBarLayout;
    /**
     * Starts as null, so the first offset event always assigns a state. It lets the offset
     * listener change the toolbar only on a state change, not on every scroll frame.
     */
    public AppBarState appBarState;
    public Toolbar toolbar;
    public TextView titleView;
    /**
     * Holds the fixed "我的成绩" heading set in initViews, not the exam title.
     */
    public TextView fakeBoldTitleView;
    public TextView secondTitleView;
    public TextView subtitleView;
    public TextView examTimeView;
    public TextView durationView;
    public TextView releaseTimeView;
    public TextView leftTimesView;
    public TextView scoreView;
    public TextView costTimeView;
    public TextView rankPercentView;
    /**
     * Its label and enabled flag are always set together with examState in refreshExamInfo, so
     * both describe the same case.
     */
    public StateButton startButton;
    public TextView detailButton;
    /**
     * Shown only when the exam needs uploaded pictures and the statistics report nothing marked
     * yet. It is hidden when end_at is 0 or once marks exist.
     */
    public TextView scoreTipView;

    /**
     * Hidden in initViews. Only the statistics callback shows it, after offline_at and for the PHY
     * subject.
     */
    public RelativeLayout chartContainer;
    public LineChart lineChart;
    public BarChart barChart;
    /**
     * rankTable gets one row per score bucket from forecasts, and statisticTable one row per
     * question. Both are rebuilt from scratch on each fill.
     */
    public TableLayout rankTable;
    public TableLayout statisticTable;

    // 考试目前的状态，默认为不可开始
    public ExamState examState = ExamState.CAN_NOT;

    /**
     * True when the server allows this user to start, or when the role is 1. It reads examInfo, so
     * it needs a loaded response; callers in the btn_start path check examInfo first.
     */
    private boolean isStartable() {
        return examInfo.can_start || App.getInstance().getRole() == 1;
    }

    /**
     * Without the "examId" extra the activity finishes at once, without registering for events or
     * binding views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_info);
        if (getIntent().hasExtra("examId")) {
            examId = getIntent().getIntExtra("examId", 0);
            // Registers before initViews so a refresh event posted while this screen is alive
            // reaches onRefreshEvent.
            EventBus.getDefault().register(this);
            initViews();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the EventBus subscription made in onCreate, so refresh events stop reaching
        // this activity once it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds views, sets up both charts once (their data is filled later), wires click listeners
     * and installs the app bar offset listener.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        this.toolbar = findViewById(R.id.toolbar);

        this.titleView = findViewById(R.id.tv_title);
        this.fakeBoldTitleView = findViewById(R.id.tv_fake_bold);
        // The toolbar title stays hidden while the header is expanded and appears only when the
        // app bar is fully collapsed.
        this.titleView.setVisibility(View.GONE);
        this.secondTitleView = findViewById(R.id.tv_title2);
        this.subtitleView = findViewById(R.id.tv_subtitle);
        this.examTimeView = findViewById(R.id.tv_exam_time);
        this.durationView = findViewById(R.id.tv_duration);
        this.releaseTimeView = findViewById(R.id.tv_release_time);
        this.leftTimesView = findViewById(R.id.tv_left_times);
        this.scoreView = findViewById(R.id.tv_score);
        this.costTimeView = findViewById(R.id.tv_cost_time);
        this.rankPercentView = findViewById(R.id.tv_rank_percent);
        this.startButton = findViewById(R.id.btn_start);
        this.detailButton = findViewById(R.id.btn_1);
        this.scoreTipView = findViewById(R.id.tv_score_tip);

        // Styled through StyledText with ClickSpanFactory, the same way secondTitleView shows the
        // exam title.
        this.fakeBoldTitleView.setText(new StyledText("我的成绩", new ClickSpanFactory()));

        this.chartContainer = findViewById(R.id.chart_container);
        this.chartContainer.setVisibility(View.GONE);
        this.lineChart = findViewById(R.id.line_chart);
        this.barChart = findViewById(R.id.bar_chart);
        // Only axes, colours and touch handling are set here; applyRankInfo and showStatisticChart
        // supply the data after scores load.
        setupBarChart(this.barChart);
        setupLineChart(this.lineChart);
        this.rankTable = findViewById(R.id.table1);
        this.statisticTable = findViewById(R.id.table2);

        this.startButton.setOnClickListener(this);
        this.detailButton.setOnClickListener(this);

        this.appBarLayout = findViewById(R.id.appbar_layout);
        // Maps the offset to three states. An offset of 0 is expanded, an absolute offset at or
        // past getTotalScrollRange is collapsed, and anything between is intermediate. With a
        // range of 300, -300 collapses and -150 is intermediate.
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Entering the expanded state only records it and changes no views.
                if (Math.abs(verticalOffset) == 0) {
                    // 展开状态
                    if (appBarState != AppBarState.EXPANDED) {
                        appBarState = AppBarState.EXPANDED;
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // 折叠状态
                    if (appBarState != AppBarState.COLLAPSED) {
                        // 显示 toolbar 中的 title
                        titleView.setVisibility(View.VISIBLE);
                        appBarState = AppBarState.COLLAPSED;
                        toolbar.setBackgroundColor(toolbar.getResources().getColor(R.color.brandColorGreen));
                    }

                } else {
                    // 中间过度
                    if (appBarState != AppBarState.INTERNEDIATE) {
                        // Only a move out of COLLAPSED hides the title again and records
                        // INTERNEDIATE. Moving from EXPANDED into the middle range leaves the
                        // state as EXPANDED until the bar fully collapses.
                        if (appBarState == AppBarState.COLLAPSED) {
                            // 隐藏 toolbar 中的 title
                            titleView.setVisibility(View.GONE);
                            toolbar.setBackgroundColor(Color.alpha(R.color.brandColorGreen));
                            appBarState = AppBarState.INTERNEDIATE;
                        }
                    }
                }


            }
        });
    }

    /**
     * Runs on the main thread because it touches views through refreshExamInfo. Any posted
     * ContestRefreshEvent reloads the exam info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(ContestRefreshEvent event) {
        loadExamExplain();
    }

    /**
     * Ignores the passed colour and always uses the brand green, passing true for the night-mode
     * flag.
     */
    @Override
    public void applyStatusBar(int statusBgColor, boolean enableNightMode) {
        super.applyStatusBar(activity.getResources().getColor(R.color.brandColorGreen), true);
    }

    /**
     * Reloads on every resume, so returning from the exam or profile screens shows updated
     * attempts, state and scores.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadExamExplain();
    }

    /**
     * Ignores the requested colour and always applies the fixed hex colour.
     */
    @Override
    public void setStatusBarColor2(int statusBarColor) {
        super.setStatusBarColor2(Color.parseColor("#5E7AB5"));
    }

    /**
     * Handles the back icon, the start button and the detail button. Analytics tracking of the
     * click runs after whichever branch is taken.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_start: {
                // Checks run in this order: login, then profile completeness, then loaded
                // exam info, then the state set by refreshExamInfo. A click before the first load
                // does nothing past the login checks.
                if (App.getInstance().isRememberLogin()) {
                    // A logged-in user with an incomplete profile only gets a prompt; the exam is
                    // not opened until the profile is complete.
                    if (!App.getInstance().isInfoComplete()) {
                        new AlertDialog.Builder(activity)
                                .setMessage("请完善个人信息后参加测试")
                                .setPositiveButton("完善信息", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserInfo userInfo = App.getInstance().getUserInfo();
                                        // If no user info is cached, the positive button just
                                        // closes the dialog without opening the editor.
                                        if (userInfo != null) {
                                            EditUserInfoActivity.start(activity, userInfo, App.getInstance().getRole());
                                        }
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .show();
                    } else {
                        // CAN_NOT matches none of the branches below, so a click in that state
                        // does nothing.
                        if (examInfo != null) {
                            if (examState == ExamState.CAN_START) {
                                if (isStartable()) {
                                    // Current time in epoch seconds, the same unit as the server's
                                    // online_at, offline_at and start_at fields.
                                    long now = System.currentTimeMillis() / 1000;
                                    // After offline_at a first attempt is still allowed, but only
                                    // after the user confirms in the dialog.
                                    if (now > examInfo.offline_at) {
                                        // 首次考试，但是考试时间已过。显示弹窗提示，并且可以进入但是不统计成绩
                                        new MaterialDialog.Builder(activity)
                                                .content("参赛期已过，您的考试成绩不会被统计排名")
                                                .positiveText("确定")
                                                .negativeText("取消")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                        ExamExplainActivity.start(activity, examInfo, examInfo.title);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        ExamExplainActivity.start(activity, examInfo, examInfo.title);
                                    }
                                } else {
                                    // If the server says the user can't start and the role is not
                                    // 1, the live-class sign-up dialog is offered instead.
                                    showLiveClassDialog();
                                }
                            } else if (examState == ExamState.CAN_RESTART) {
                                // A restart is confirmed by dialog because it replaces the earlier
                                // result. The title shows remainingAttempts, for example
                                // "您还有2次考试机会".
                                if (isStartable()) {
                                    // 次数未用完
                                    // 提示用户
                                    new MaterialDialog.Builder(activity)
                                            .title(String.format("您还有%d次考试机会", remainingAttempts))
                                            .content("点击确定，之前的考试结果将被清除")
                                            .positiveText("确定")
                                            .negativeText("取消")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    ExamExplainActivity.start(activity, examInfo, examInfo.title);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    showLiveClassDialog();
                                }
                            } else if (examState == ExamState.CAN_CONTINUE) {
                                // 考试有记录，可以继续答题、
                                if (isStartable()) {
                                    long now = System.currentTimeMillis() / 1000;
                                    // Seconds left in the running attempt. With start_at 1000,
                                    // exam_time 3600 and now 2000, it gives 2600. It is passed
                                    // as-is, even when the time has already run out.
                                    long duration = (int) ((examInfo.start_at + examInfo.exam_time) - now);
                                    ExamActivity.start(activity, examInfo.title, ExamMode.EXAM,
                                            examId, (int) duration, examInfo.release_at,
                                            examInfo.isNeed_picture(), examInfo.offline_at, examInfo.start_at);
                                } else {
                                    showLiveClassDialog();
                                }
                            }
                        }
                    }
                } else {
                    // Users who are not logged in go to the login screen before any other check.
                    NewLoginActivity.launchFromContext(activity);
                }
            }
            break;
            case R.id.btn_1: {
                // 查看详情 我的成绩
                if (isStartable()) {
                    long now = System.currentTimeMillis() / 1000;
                    // An end_at of 0 means no finished attempt, so there is nothing to review and
                    // the click does nothing.
                    if (examInfo.end_at != 0) {
                        // Once release_at has passed, the answers open in RELEASED mode; before
                        // that, NORELEASED.
                        if (now >= examInfo.release_at) {
                            // 考试时间已解析
                            ExamActivity.start(activity, examInfo.title, ExamMode.RELEASED,
                                    examId, 0, examInfo.release_at,
                                    examInfo.isNeed_picture(), examInfo.offline_at, examInfo.start_at);

                        } else {
                            // 考试答案尚未解析
                            ExamActivity.start(activity, examInfo.title, ExamMode.NORELEASED,
                                    examId, 0, examInfo.release_at,
                                    examInfo.isNeed_picture(), examInfo.offline_at, examInfo.start_at);
                        }
                    }
                } else {
                    showLiveClassDialog();
                }
            }
            break;
        }
        // Runs for every clicked view, including back, after the switch has finished.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Static setup for the score-distribution bars. The x axis starts at -10 to leave room left of
     * the first bar, labels are rotated -90 degrees with about 10 of them (not forced), and y
     * starts at 0 with 30% space on top.
     */
    private void setupBarChart(BarChart chart) {
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setDescription("");
        chart.setNoDataText("暂无数据");
        XAxis bottomAxis = chart.getXAxis();
        bottomAxis.setGridLineWidth(1.5f);
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setDrawGridLines(false);
        bottomAxis.setLabelCount(10, false);
        bottomAxis.setDrawAxisLine(true);
        //X轴标签旋转角度
        bottomAxis.setLabelRotationAngle(-90);
        bottomAxis.setAxisMinimum(-10f);
        bottomAxis.setAvoidFirstLastClipping(true);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setGridLineWidth(1.5f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGridColor(Color.parseColor("#E5EAF1"));
        leftAxis.setSpaceTop(30f); // 顶部间距
    }

    /**
     * Static setup for the per-question line chart. The y axis is fixed from 0 to 55 with up to 12
     * labels formatted by ScoreAxisFormatter. The x axis starts at 0 while points start at x = 1,
     * leaving a gap before the first question.
     */
    private void setupLineChart(LineChart chart) {
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setDescription("");
        chart.setNoDataText("暂无数据");

        XAxis bottomAxis = chart.getXAxis();
        bottomAxis.setGridLineWidth(1.5f);
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setDrawGridLines(false);
        bottomAxis.setDrawAxisLine(true);
        bottomAxis.setAxisMinimum(0f);
        bottomAxis.setAvoidFirstLastClipping(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(12, false);
        leftAxis.setGridLineWidth(1.5f);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(55);
        leftAxis.setGridColor(Color.parseColor("#E5EAF1"));
        leftAxis.setValueFormatter(new ScoreAxisFormatter());


    }

    /**
     * The request is bound to the activity lifecycle and delivers on the main thread. A null
     * response or one with result -1 is ignored, so the views and examInfo keep their earlier
     * values.
     */
    private void loadExamExplain() {
        // 调用接口获取考试信息
        ApiClient.getRetrofit().create(ExamApi.class)
                .getExamInfo(examId)
                .compose(this.<ExamExplainResponse>bindLifecycle())
                .compose(RxSchedulers.<ExamExplainResponse>ioToMain())
                .subscribe(new ZXSubscriber<ExamExplainResponse>(activity) {
                    @Override
                    public void onNext(ExamExplainResponse response) {
                        super.onNext(response);
                        if (response != null) {
                            if (response.getResult() != -1) {
                                // examInfo is replaced before the views are refreshed, so onClick
                                // always works on the same data the screen shows.
                                examInfo = response;
                                refreshExamInfo(examInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Fills all static exam texts, then decides whether to load statistics, then sets examState
     * and the start button. Role 1 and other roles follow separate state tables below.
     */
    private void refreshExamInfo(ExamExplainResponse info) {
        this.titleView.setText(info.title);
        this.secondTitleView.setText(new StyledText(info.title, new ClickSpanFactory()));
        this.subtitleView.setText(info.brief);
        // Read once here and captured by the statistics callback, so that callback uses the
        // subject current at refresh time.
        Subject currentSubject = SubjectRepository.getCurrentSubject();

        // Server times are epoch seconds and are multiplied by 1000 for Date. Formatting uses the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String d1 = format.format(new Date(info.online_at * 1000));
        String d2 = format.format(new Date(info.offline_at * 1000));
        String releaseTime = format.format(new Date(info.release_at * 1000));
        String leftTimes = String.format("共%d次机会，已尝试%d次", info.answer_limit, info.answer_num);

        // Builds "共N次机会，已尝试M次" with only M in brand green. For example, limit 3 with 1 attempt
        // gives "共3次机会，已尝试1次".
        SpannableStringBuilder builder = SpanBuilder.newBuilder("共" + info.answer_limit + "次机会，已尝试", activity)
                .append(info.answer_num + "").color(activity.getResources().getColor(R.color.brandColorGreen))
                .append("次")
                .build();
        remainingAttempts = info.answer_limit - info.answer_num;
        if (remainingAttempts < 0)
            remainingAttempts = 0;
        // exam_time is in seconds and integer division truncates: 5400 shows "90min" and 90 shows
        // "1min".
        this.examTimeView.setText(info.exam_time / 60 + "min");
        this.durationView.setText(d1 + "  --  " + d2);
        this.releaseTimeView.setText(releaseTime);
        this.leftTimesView.setText(builder);

        long now = System.currentTimeMillis() / 1000;
        Log.d("contestinfo",info.end_at+"");
        // With no finished attempt, both the detail button and the marking tip are hidden;
        // otherwise the detail button shows and the tip is decided later by the statistics
        // callback.
        if (info.end_at == 0){
            this.detailButton.setVisibility(View.GONE);
            this.scoreTipView.setVisibility(View.GONE);
        }else {
            this.detailButton.setVisibility(View.VISIBLE);
        }
        // Statistics load only when end_at is positive and start_at lies strictly between
        // online_at and offline_at. With online 100, offline 200 and start 150 they load; with
        // start 250 the score fields are reset to "--".
        if (info.end_at <= 0 || info.start_at >= info.offline_at || info.start_at <= info.online_at) {
            // 没有成绩，或者未考试
            clearScoreViews();
        } else {
            // Second request for scores and rank, also lifecycle-bound and delivered on the main
            // thread. Its result only updates views and never changes examState.
            ApiClient.getRetrofit().create(ExamApi.class)
                    .getExamStatistic(examId)
                    .compose(bindLifecycle())
                    .compose(RxSchedulers.<RankResponse>ioToMain())
                    .subscribe(new ZXSubscriber<RankResponse>(activity) {
                        @Override
                        public void onNext(RankResponse response) {
                            super.onNext(response);
                            if (response != null) {
                                final int score = response.self_total;
                                final int costTime = response.time;

                                // beat_percent is a fraction and is scaled to a percentage: 0.734
                                // becomes 73.4.
                                double rankPercentValue = response.beat_percent * 100;

                                String rankPercent = "";

                                // Exact zero is special-cased to show as "0". Other values
                                // below 1 keep a leading digit, so 0.005 becomes "0.5%".
                                if (rankPercentValue == 0) {
                                    rankPercent = "0";
                                } else {
                                    DecimalFormat df = new DecimalFormat("0.0");
                                    rankPercent = df.format(rankPercentValue);
                                }
                                rankPercent += "%";
                                // When pictures must be marked and nothing is marked yet, only the
                                // score and tip views change. The cost-time and rank views keep
                                // their previous text.
                                if (info.isNeed_picture() && response.allGivenMark == 0) {
                                    // 需要上传图片且尚未判分
                                    Log.d(className, "未判分");
                                    detailButton.setVisibility(View.GONE);
                                    scoreTipView.setVisibility(View.VISIBLE);
                                    scoreView.setTypeface(Typeface.DEFAULT);
                                    scoreView.setText("--");
                                } else {
                                    Log.d(className, "答案得分");
                                    detailButton.setVisibility(View.VISIBLE);
                                    scoreTipView.setVisibility(View.GONE);
                                    scoreView.setTypeface(Typeface.DEFAULT_BOLD);
                                    scoreView.setText(score + "");

                                    costTimeView.setText(costTime + "");
                                    costTimeView.setTypeface(Typeface.DEFAULT_BOLD);

                                    // now was taken when refreshExamInfo ran, not when this
                                    // response arrived. Rank and charts appear only if the exam
                                    // had already gone offline at that time.
                                    if (now > info.offline_at) {
                                        rankPercentView.setText(rankPercent);
                                        rankPercentView.setTypeface(Typeface.DEFAULT_BOLD);
                                        // 结束
                                        // 物理学科显示物理图表, 否则隐藏
                                        if (currentSubject != null &&
                                                "PHY".equals(currentSubject.getSubject())) {
                                            chartContainer.setVisibility(View.VISIBLE);
                                            applyRankInfo(response);
                                        } else {
                                            chartContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // 未结束
                                        rankPercentView.setText("--");
                                        rankPercentView.setTypeface(Typeface.DEFAULT);
                                        chartContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }


        // 角色为 1 时不进行时间限制
        if (App.getInstance().getRole() == 1) {
            // Role 1 has no online_at check and is never disabled. A finished attempt with no
            // attempts left still gives an enabled CAN_START, and one with attempts left gives
            // CAN_RESTART.
            if (info.start_at == 0) {
                // 没有开始
                startButton.setText("开始考试");
                startButton.setEnabled(true);
                examState = ExamState.CAN_START;
            } else {
                // 已经开始
                if (info.end_at == 0) {
                    startButton.setText("继续考试");
                    startButton.setEnabled(true);
                    examState = ExamState.CAN_CONTINUE;
                } else {
                    if (remainingAttempts <= 0) {
                        startButton.setText("开始考试");
                        startButton.setEnabled(true);
                        examState = ExamState.CAN_START;
                    } else {
                        startButton.setText("重新开始");
                        startButton.setEnabled(true);
                        examState = ExamState.CAN_RESTART;
                    }
                }
            }
        } else {
            // Other roles: before online_at the button is disabled as CAN_NOT. After it, a
            // never-started exam is CAN_START, an unfinished one CAN_CONTINUE, and a finished one
            // CAN_RESTART or, with no attempts left, a disabled CAN_NOT. Being past offline_at is
            // handled by the click dialog, not here.
            if (now < info.online_at) {
                startButton.setText("开始考试");
                startButton.setEnabled(false);
                examState = ExamState.CAN_NOT;
            } else {
                if (info.start_at == 0) {
                    // 没有开始
                    startButton.setText("开始考试");
                    startButton.setEnabled(true);
                    examState = ExamState.CAN_START;
                } else {
                    if (info.end_at == 0) {
                        startButton.setText("继续考试");
                        startButton.setEnabled(true);
                        examState = ExamState.CAN_CONTINUE;
                    } else {
                        if (remainingAttempts <= 0) {
                            startButton.setText("开始考试");
                            startButton.setEnabled(false);
                            examState = ExamState.CAN_NOT;
                        } else {
                            startButton.setText("重新开始");
                            startButton.setEnabled(true);
                            examState = ExamState.CAN_RESTART;
                        }
                    }
                }
            }
        }

    }

    /**
     * Fills the bar chart from forecasts, then the line chart and both tables. It returns before
     * touching any chart when the current subject is BIO.
     */
    private void applyRankInfo(RankResponse info) {
        // 分数统计
        Subject subject = SubjectRepository.getCurrentSubject();
        if(subject != null && "BIO".equals(subject.getSubject())){
            return;
        }
        List<BarEntry> entries = new ArrayList<>();
        if (info.forecasts != null && info.forecasts.size() > 0) {
            Map<Integer, Integer> marks = new HashMap<>();
            for (RankResponse.Forecast forecast : info.forecasts) {
                // Each bucket becomes one bar at x = its mark with height = its user count. marks
                // records which x values get axis labels.
                BarEntry barEntry = new BarEntry(forecast.mark, forecast.user_count);
                entries.add(barEntry);
                marks.put(forecast.mark, forecast.mark);
            }
            barChart.getXAxis().setValueFormatter(new BarAxisFormatter(marks,
                    info.forecasts.get(info.forecasts.size() - 1).mark));

            // Adds an empty bar 10 past the last bucket so the final bucket has room on the right.
            // A last mark of 90 adds a zero bar at x = 100.
            BarEntry barEntry = new BarEntry(info.forecasts.get(info.forecasts.size() - 1).mark + 10, 0);
            entries.add(barEntry);
        }
        // With no forecasts an empty dataset is still set, which replaces any older bars.
        BarDataSet barDataSet = new BarDataSet(entries, "人数");
        barDataSet.setColor(getResources().getColor(R.color.themeColor));
        barDataSet.setDrawValues(false);
        BarData barData = new BarData(barDataSet);
        // A width of 5 x-units is half of a 10-mark bucket, leaving a gap between neighbouring
        // bars.
        barData.setBarWidth(5f);
        barChart.setData(barData);
        barChart.setFitBars(true);
        barChart.notifyDataSetChanged();
        barChart.animateY(750);
        barChart.invalidate();

        // The line chart is filled regardless of whether forecasts existed.
        showStatisticChart(info);


        if (info.forecasts != null && info.forecasts.size() > 0) {
            fillForecastTable(rankTable, info.forecasts);
        }

        // The per-question table needs both statistic and self_marks to be non-empty; otherwise it
        // keeps whatever rows it had.
        if (info.statistic != null && info.statistic.size() > 0) {
            if (info.self_marks != null && info.self_marks.length > 0) {
                fillStatisticTable(statisticTable,info.statistic, info.self_marks);
            }
        }
    }

    /**
     * Plots three series over questions numbered x = 1..n: full marks, average, and the user's own
     * marks. With no statistics the chart is left unchanged.
     */
    private void showStatisticChart(RankResponse info) {
        List<RankResponse.Statistic> statistics = info.statistic;
        if (statistics != null && statistics.size() != 0) {
            List<Entry> fullEntries = new ArrayList<>();
            List<Entry> averageEntries = new ArrayList<>();
            List<Entry> selfEntries = new ArrayList<>();
            for (int i = 0; i < info.statistic.size(); i++) {
                RankResponse.Statistic statistic = info.statistic.get(i);
                fullEntries.add(new Entry(i + 1, statistic.full));
                averageEntries.add(new Entry(i + 1, statistic.average));
                if (info.self_marks != null) {
                    // self_marks is indexed by the same position as statistic, so question i+1
                    // uses self_marks[i]. The self series stays empty when self_marks is null.
                    selfEntries.add(new Entry(i + 1, info.self_marks[i]));
                }
            }
            LineDataSet s1 = new LineDataSet(fullEntries, "满分");
            s1.setColor(getResources().getColor(R.color.accent_yellow));
            s1.setLineWidth(2.5f);
            s1.setCircleRadius(3f);
            s1.setCircleColor(getResources().getColor(R.color.accent_yellow));
            s1.setDrawValues(false);
            s1.setDrawCircles(false);

            LineDataSet s2 = new LineDataSet(averageEntries, "平均分");
            s2.setColor(getResources().getColor(R.color.accent_purple));
            s2.setLineWidth(2.5f);
            s2.setCircleRadius(3f);
            s2.setCircleColor(getResources().getColor(R.color.accent_purple));
            s2.setDrawValues(false);
            s2.setDrawCircles(false);

            LineDataSet s3 = new LineDataSet(selfEntries, "你的分数");
            s3.setColor(getResources().getColor(R.color.themeColor));
            s3.setLineWidth(2.5f);
            s3.setCircleRadius(3f);
            s3.setCircleColor(getResources().getColor(R.color.themeColor));
            s3.setDrawValues(false);
            s3.setDrawCircles(false);

            // The order added here fixes the legend order: full, average, then own score.
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(s1);
            dataSets.add(s2);
            dataSets.add(s3);

            LineData lineData = new LineData(dataSets);

            lineChart.setData(lineData);

            Legend legend = lineChart.getLegend();
            legend.setEnabled(true);
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setTextSize(12f);
            legend.setTextColor(Color.GRAY);
            legend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);


            // Animates along x so the lines draw from the first question to the last.
            lineChart.animateX(750);
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }

    }

    /**
     * Builds a header row plus one row per bucket: range, user count and earth_story text. Old
     * rows are removed first.
     */
    private void fillForecastTable(TableLayout table, List<RankResponse.Forecast> forecastList) {
        table.removeAllViews();
        table.setStretchAllColumns(true);
        String[] headers = new String[]{"分数段", "人数", "地球上的事"};
        int count = forecastList.size();
        // Row 0 is the header, and rows 1..count map to forecastList[row - 1]. Rows from an
        // earlier fill are removed first.
        for (int i = 0; i < count + 1; i++) {
            int rowNo = i;
            TableRow row = new TableRow(activity);
            String[] cells = new String[]{"", "", ""};
            if (rowNo > 0) {
                RankResponse.Forecast forecast = forecastList.get(rowNo - 1);
                String scoreRange = "";
                // Buckets are 10 marks wide except the last, which is open-ended. Marks 0, 10 and
                // 20 give "0~10", "10~20" and ">20".
                if (rowNo == count) {
                    scoreRange = ">" + forecast.mark;
                } else {
                    scoreRange = forecast.mark + "~" + (forecast.mark + 10);
                }
                String numberPart = forecast.user_count + "";
                String spacePart = forecast.earth_story;
                cells[0] = scoreRange;
                cells[1] = numberPart;
                cells[2] = spacePart;
            }
            for (int j = 0; j < 3; j++) {
                TextView cell = createScoreCell();
                if (rowNo == 0) {
                    cell.setText(headers[j]);
                } else {
                    cell.setText(cells[j]);
                }
                row.addView(cell);
            }
            table.addView(row);
        }
    }

    /**
     * Builds a header row plus one row per question, with number, full marks, average, own mark
     * and a mood icon. selfMarks is read by the same index as statistics.
     */
    private void fillStatisticTable(TableLayout table,List<RankResponse.Statistic> statistics, int[] selfMarks) {
        table.removeAllViews();
        table.setStretchAllColumns(true);
        String[] headers = new String[]{"题号", "满分", "平均得分", "你的得分", "心情"};
        int questionCount = statistics.size();
        for (int i = 0; i < questionCount + 1; i++) {
            int rowNo = i;
            TableRow row = new TableRow(activity);
            String[] cells = new String[]{"", "", "", "", "", ""};
            if (rowNo > 0) {
                RankResponse.Statistic statistic = statistics.get(rowNo - 1);
                String numberPart = rowNo + "";
                String fullPart = statistic.full + "";
                String averagePart = statistic.average + "";
                String selfPart = selfMarks[rowNo - 1] + "";
                // 0.不开心 1.开心
                String moodPart;
                // Happy only when the own mark is strictly above the average. With average 3, a
                // mark of 3 is unhappy and a mark of 4 is happy.
                if (selfMarks[rowNo - 1] <= statistic.average) {
                    moodPart = "0";
                } else {
                    moodPart = "1";
                }

                cells[0] = numberPart;
                cells[1] = fullPart;
                cells[2] = averagePart;
                cells[3] = selfPart;
                cells[4] = moodPart;
            }

            for (int j = 0; j < 5; j++) {
                TextView cell = createScoreCell();
                if (rowNo == 0) {
                    cell.setText(headers[j]);
                    row.addView(cell);
                } else if (j == 4) {
                    RelativeLayout moodContainer = new RelativeLayout(activity);
                    TextView cell2 = createScoreCell();
                    moodContainer.addView(cell2);
                    // Once added to a RelativeLayout, the child holds RelativeLayout.LayoutParams,
                    // so the cast holds and the width can be widened.
                    RelativeLayout.LayoutParams cellParams = (RelativeLayout.LayoutParams) cell2.getLayoutParams();
                    cellParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    cell2.setLayoutParams(cellParams);
                    RelativeLayout.LayoutParams moodParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    moodParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ImageView moodIcon = new ImageView(activity);
                    moodIcon.setScaleType(ImageView.ScaleType.CENTER);
                    moodIcon.setImageResource(cells[j].equals("0") ? R.drawable.icon_unhappy : R.drawable.icon_happy);
                    moodContainer.addView(moodIcon, moodParams);
                    row.addView(moodContainer);
                } else {
                    cell.setText(cells[j]);
                    row.addView(cell);
                }

            }
            table.addView(row);
        }
    }

    /**
     * Every table cell shares this look: white 12sp centred text, 4dp horizontal and 8dp vertical
     * padding converted to pixels, and the framed cell background.
     */
    private TextView createScoreCell() {
        TextView textView = new TextView(activity);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        int hSpace = DensityUtils.dp2px(activity, 4f);
        int vSpace = DensityUtils.dp2px(activity, 8f);
        textView.setPadding(hSpace, vSpace, hSpace, vSpace);
        textView.setBackgroundResource(R.drawable.shape_rank_table_cell_frame);
        return textView;
    }

    /**
     * Resets the three score fields to "--" in normal weight; the charts, tables and detail button
     * are left as they are.
     */
    private void clearScoreViews() {
        this.scoreView.setText("--");
        this.costTimeView.setText("--");
        this.rankPercentView.setText("--");
        this.scoreView.setTypeface(Typeface.DEFAULT);
        this.costTimeView.setTypeface(Typeface.DEFAULT);
        this.rankPercentView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Uses the same "examId" extra key that onCreate requires; without it the activity would
     * finish at once.
     */
    public static Intent createIntent(Context context, int examId) {
        Intent intent = new Intent(context, ContestInfoActivity.class);
        intent.putExtra("examId", examId);
        return intent;
    }

    public static void launch(Context context, int examId) {
        // Starts the activity from the given context using the intent built by createIntent.
        context.startActivity(createIntent(context, examId));
    }

    // 直播课专属考试弹窗
    private void showLiveClassDialog() {
        // Shown whenever isStartable is false. The positive button opens the live course page for
        // examInfo.class_id, passed as a string with an empty second argument.
        new MaterialDialog.Builder(activity)
                .content("直播课专属考试，报名或预约相应直播课即可参加")
                .positiveText("去报名/预约")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LiveClassDetailAty.openLiveCourseDetail(activity, examInfo.class_id + "", "");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Set only by refreshExamInfo and read by the start button handler. The initial CAN_NOT makes
     * clicks before the first load do nothing.
     */
    public enum ExamState {
        // 不可参加
        CAN_NOT,
        // 可参加，首次考试
        CAN_START,
        // 可继续考试
        CAN_CONTINUE,
        // 可重新考试
        CAN_RESTART
    }

    /**
     * Tracked by the app bar offset listener so toolbar colour and title change only on state
     * transitions.
     */
    public enum AppBarState {
        //展开状态
        EXPANDED,
        //折叠状态
        COLLAPSED,
        //中间状态
        INTERNEDIATE
    }
}
