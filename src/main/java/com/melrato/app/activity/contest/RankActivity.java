/*
 * Shows the signed-in user's result for one exam and lets them share it. start packs an exam id
 * and a joined flag, and onCreate reads them back. Only when an id is present does it wire the
 * views and request the rank; the response lands in rankResponse, which sharing later reads.
 * Scroll events fade a title bar in and out, using three flags shared with two animator listeners.
 * A successful share fetches awards, and a timer then toasts them one by one, tracking its
 * position in the count field.
 */
package com.melrato.app.activity.contest;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.contest.format.ScoreAxisFormatter;
import com.melrato.app.bean.Award;
import com.melrato.app.bean.AwardResponse;
import com.melrato.app.bean.contest.RankResponse;
import com.melrato.app.bean.user.UserInfo;
import app.share.ShareParams;
import app.share.ShareHelper;
import app.share.ShareCallback;
import app.share.ShareExecutor;
import app.network.ApiClient;
import com.melrato.app.network.CallbackSubscriber;
import com.melrato.app.network.ResponseCallback;
import com.melrato.app.service.AwardService;
import com.melrato.app.service.ContestService;
import app.net.error.ErrorHandler;
import com.melrato.app.service.rx.ProgressSubscriber;
import app.net.error.RxSchedulers;
import app.util.CircleTransform;
import app.util.DensityUtils;
import com.melrato.app.widget.scrollview_scroll_listener.ObservableScrollView;
import com.melrato.app.widget.scrollview_scroll_listener.ScrollViewListener;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * One instance serves as the click listener for the back and share buttons and as the scroll
 * view's listener, so both callbacks can reach the same view fields.
 */
@Deprecated
public class RankActivity extends BaseActivity implements View.OnClickListener, ScrollViewListener {
    private TextView titleTv;
    private View titleLine;
    private TextView sloganTv;
    private AutofitTextView scoreTv;
    private AutofitTextView timeTv;
    private AutofitTextView rankTv;
    private AutofitTextView percentTv;
    private LineChart scoreChart;
    private BarChart statisticChart;
    private ImageView avatarIv;
    private TextView nameTv;
    private TableLayout statisticTable;
    private TableLayout forecastTable;
    private View titleBg;

    /**
     * The extra keys must match the ones onCreate reads; a caller that omits examId gets the -1
     * default and an inert screen.
     */
    public static void start(Context context, boolean isJoinExam, int examId) {
        Intent intent = new Intent(context, RankActivity.class);
        intent.putExtra("isJoinExam", isJoinExam);
        intent.putExtra("examId", examId);
        context.startActivity(intent);
    }

    /**
     * Created once per activity instance when the field is initialised, before onCreate runs.
     */
    private ContestService examService = ApiClient.getInstance().create(ContestService.class);
    private int examId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        // A missing flag counts as not joined, which switches showRank to its placeholder values
        // and shows the hint view.
        joinedExam = getIntent().getBooleanExtra("isJoinExam", false);
        examId = getIntent().getIntExtra("examId", -1);
        // With the -1 sentinel only the layout is inflated: no click listeners, scroll listener or
        // request are set up, so even the back icon stays unwired.
        if (examId != -1) {
            initView();
            loadRank();
        }
    }

    private void initView() {
        titleBg = findViewById(R.id.title_view_bg);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleLine = findViewById(R.id.title_line);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        // The hint is shown only to users who did not take part in the exam.
        findViewById(R.id.tv_hint).setVisibility(joinedExam ? View.GONE : View.VISIBLE);
        ObservableScrollView scrollView = ((ObservableScrollView) findViewById(R.id.scroll_view));
        scrollView.setScrollViewListener(this);

        avatarIv = (ImageView) findViewById(R.id.iv_avatar);
        nameTv = (TextView) findViewById(R.id.tv_name);
        sloganTv = (TextView) findViewById(R.id.tv_slogan);
        scoreTv = (AutofitTextView) findViewById(R.id.atv_score);
        timeTv = (AutofitTextView) findViewById(R.id.atv_time);
        rankTv = (AutofitTextView) findViewById(R.id.atv_rank);
        percentTv = (AutofitTextView) findViewById(R.id.atv_percent);
        scoreChart = (LineChart) findViewById(R.id.line_chart);
        statisticChart = (BarChart) findViewById(R.id.bar_chart);
        // Both charts are styled before any data arrives, so their no-data text and axis settings
        // apply while the request is in flight.
        styleBarChart(statisticChart);
        styleLineChart(scoreChart);
        statisticTable = (TableLayout) findViewById(R.id.table1);
        forecastTable = (TableLayout) findViewById(R.id.table2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // Sharing is possible only once the rank request has succeeded, because the title
                // comes from the response. percentText keeps its "0.00" default unless showRank
                // computed a value for a joined user, so a value of "85.32" appears in the
                // description as "85.32%".
                if (rankResponse != null) {
                    ShareParams content = new ShareParams();
                    content.title = String.format("远航在线%1$s详细排名新鲜出炉！", rankResponse.title);
                    content.description = String.format("我在远航教育的%1$s考试中击败了全国%2$s的同学，快来看看我的成绩吧\n", rankResponse.title, percentText + "%");
                    // The share link is the app's base URL followed by a fragment path ending in
                    // this exam's id.
                    content.url = App.getInstance().getBaseUrl() + "#stats/exam/" + examId;
                    content.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_contest);
                    ShareHelper.share(this, new ShareCallback() {
                        @Override
                        public void onSuccess(com.umeng.socialize.bean.SHARE_MEDIA platform) {
                            // Awards are requested only after a share succeeds; the failure
                            // callback below deliberately does nothing.
                            showAwards();
                        }

                        @Override
                        public void onFailure(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {

                        }
                    }, new ShareExecutor(content));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the result is forwarded so the share SDK can finish its own flow
        // and fire the ShareCallback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * titleVisible becomes true only when a fade-in ends. The two animating flags are set when an
     * animation starts and cleared when it ends, and onScrollChanged ignores every scroll event
     * while either one is set.
     */
    boolean titleVisible;
    boolean titleAnimatingIn;
    boolean titleAnimatingOut;

    // Fades the title bar in when scrolling down past 170 and out again near the top.
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // The two thresholds leave a dead band. Scrolling from 160 to 175 starts a fade-in, and
        // scrolling from 20 to 10 starts a fade-out if the bar is visible; positions from 16 to
        // 169 never change the bar's state.
        if (!titleAnimatingIn && !titleAnimatingOut) {
            if (y >= 170 && y > oldY) {
                if (!titleVisible) {
                    // All three views share one listener and one 120 ms duration, so they fade
                    // together and the flags reflect the group as a whole.
                    titleBg.animate()
                            .alpha(1.0f)
                            .setListener(titleShowListener)
                            .setDuration(120)
                            .start();

                    titleTv.animate()
                            .alpha(1.0f)
                            .setListener(titleShowListener)
                            .setDuration(120)
                            .start();

                    titleLine.animate()
                            .alpha(1.0f)
                            .setListener(titleShowListener)
                            .setDuration(120)
                            .start();
                }
            } else if (y <= 15 && Math.abs(y) < Math.abs(oldY)) {
                if (titleVisible) {
                    titleBg.animate()
                            .alpha(0.0f)
                            .setDuration(120)
                            .setListener(titleHideListener)
                            .start();
                    titleTv.animate()
                            .alpha(0.0f)
                            .setDuration(120)
                            .setListener(titleHideListener)
                            .start();
                    titleLine.animate()
                            .alpha(0.0f)
                            .setDuration(120)
                            .setListener(titleHideListener)
                            .start();
                }
            }
        }

    }

    private boolean joinedExam;

    /**
     * Every fade-in view reports here: the start marks the bar as animating in, and the end
     * records it as visible and allows new scroll reactions.
     */
    private Animator.AnimatorListener titleShowListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            titleAnimatingIn = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            titleVisible = true;
            titleAnimatingIn = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * This mirrors the show listener; the bar counts as hidden only after a fade-out has finished.
     */
    private Animator.AnimatorListener titleHideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            titleAnimatingOut = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            titleVisible = false;
            titleAnimatingOut = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * User info is read before the request, so showRank uses the profile as it was when loading
     * began. A null body is skipped silently, and failures go to ErrorHandler for display.
     */
    private void loadRank() {
        userInfo = App.getInstance().getUserInfo();
        examService.getRank(examId).enqueue(new CallbackSubscriber<>(new ResponseCallback<RankResponse>() {
            @Override
            public void onSuccess(retrofit2.Call<RankResponse> call, RankResponse rankResponse) {
                if (rankResponse != null) {
                    showRank(rankResponse);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<RankResponse> call, Throwable t) {
                new ErrorHandler().handle(context, t);
            }
        }));
    }

    private UserInfo userInfo;
    private RankResponse rankResponse;

    private void showRank(RankResponse response) {
        // The response is stored first so the share button can use it even though the views are
        // filled afterwards.
        rankResponse = response;
        titleTv.setText(response.title);
        if (userInfo != null) {
            Picasso.with(context)
                    .load(userInfo.getAvatar())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.img_avantar_default)
                    .into(avatarIv);

            // A null real name is shown as an empty string rather than the text "null".
            nameTv.setText(userInfo.getReal_name() == null ? "" : userInfo.getReal_name());
        }
        // Only joined users see real figures; the others get a zero score and placeholder text in
        // the three remaining fields.
        if (joinedExam) {
            scoreTv.setText(response.self_total + "");
            timeTv.setText(response.time + "min");
            rankTv.setText(response.rank + "");
            // beat_percent is a fraction, so 0.8532 becomes 85.32. Zero is special-cased to show
            // as "0"; other values keep a leading digit, so 0.005 prints as "0.50".
            double d = response.beat_percent * 100;
            if (d == 0) {
                percentText = "0";
            } else {
                percentText = new DecimalFormat("0.00").format(d);
            }
            // The same percentText string feeds both this label and the share description, so the
            // two always match.
            percentTv.setText("前" + percentText + "%");
        } else {
            scoreTv.setText("0");
            timeTv.setText("无");
            rankTv.setText("无");
            percentTv.setText("无");

        }
    }


    /**
     * This default survives for users who did not join, because only the joined branch of showRank
     * overwrites it.
     */
    private String percentText = "0.00";

    /**
     * Touch is disabled and no description is drawn. The X labels are rotated vertically, and the
     * X minimum of -10 leaves space before the first bar; the left axis starts at zero with 30%
     * headroom above the tallest bar, and the right axis is hidden.
     */
    private void styleBarChart(BarChart barChart) {
        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription("");
        barChart.setNoDataText("暂无数据");
        XAxis xAxis = barChart.getXAxis();
        xAxis.setGridLineWidth(1.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(10, false);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelRotationAngle(-90);
        xAxis.setAxisMinimum(-10f);
        xAxis.setAvoidFirstLastClipping(true);
        barChart.getAxisRight().setEnabled(false);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setGridLineWidth(1.5f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGridColor(Color.parseColor("#E5EAF1"));
        leftAxis.setSpaceTop(30f);
    }

    /**
     * The left axis is pinned to the range 0 to 55 with at most 12 labels formatted by
     * ScoreAxisFormatter, so all three score lines share one fixed scale whatever the data holds.
     */
    private void styleLineChart(LineChart barChart) {
        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription("");
        barChart.setNoDataText("暂无数据");
        XAxis xAxis = barChart.getXAxis();
        xAxis.setGridLineWidth(1.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisMinimum(0f);
        xAxis.setAvoidFirstLastClipping(true);
        barChart.getAxisRight().setEnabled(false);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(12, false);

        leftAxis.setGridLineWidth(1.5f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(55f);
        leftAxis.setGridColor(Color.parseColor("#E5EAF1"));

        leftAxis.setValueFormatter(new ScoreAxisFormatter());
    }

    private void drawScoreChart(RankResponse response) {
        // An empty or null statistic list leaves the chart showing its no-data text.
        if (response.statistic == null || response.statistic.size() == 0) return;
        List<Entry> fullEntries = new ArrayList<>();
        List<Entry> averageEntries = new ArrayList<>();
        List<Entry> selfEntries = new ArrayList<>();
        // X positions start at 1, so question n sits at x = n on an axis whose minimum is 0.
        // self_marks is indexed by the same position as statistic, so it must hold at least as
        // many entries; when it is null, the third line gets no points.
        for (int i = 0; i < response.statistic.size(); i++) {
            RankResponse.Statistic statistic = response.statistic.get(i);
            fullEntries.add(new Entry(i + 1, statistic.full));
            averageEntries.add(new Entry(i + 1, statistic.average));
            if (response.self_marks != null) {
                selfEntries.add(new Entry(i + 1, response.self_marks[i]));
            }
        }


        // The three data sets share width, radius and hidden values and circles, and differ only
        // in label and colour, so the chart shows plain lines.
        LineDataSet set1 = new LineDataSet(fullEntries, "满分");
        set1.setColor(getResources().getColor(R.color.accent_yellow));
        set1.setLineWidth(2.5f);
        set1.setCircleRadius(3f);
        set1.setCircleColor(getResources().getColor(R.color.accent_yellow));
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        LineDataSet set2 = new LineDataSet(averageEntries, "平均分");
        set2.setColor(getResources().getColor(R.color.accent_purple));
        set2.setLineWidth(2.5f);
        set2.setCircleRadius(3f);
        set2.setCircleColor(getResources().getColor(R.color.accent_purple));
        set2.setDrawValues(false);
        set2.setDrawCircles(false);

        LineDataSet set3 = new LineDataSet(selfEntries, "你的分数");
        set3.setColor(getResources().getColor(R.color.themeColor));
        set3.setLineWidth(2.5f);
        set3.setCircleRadius(3f);
        set3.setCircleColor(getResources().getColor(R.color.themeColor));
        set3.setDrawValues(false);
        set3.setDrawCircles(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        LineData lineData = new LineData(dataSets);
        scoreChart.setData(lineData);
        Legend legend = scoreChart.getLegend();
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setTextSize(12f);
        legend.setTextColor(Color.GRAY);
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        // The 750 ms sweep is started before notifyDataSetChanged and invalidate force the redraw
        // with the new data.
        scoreChart.animateX(750);
        scoreChart.notifyDataSetChanged();
        scoreChart.invalidate();
    }


    /**
     * Row 0 holds the headers and rows 1 to count hold one forecast each, so an empty list yields
     * a table with only the header row. A forecast at mark 60 prints "60~70", but the last row
     * prints only ">" before its mark, for example ">90".
     */
    private void fillForecastTable(TableLayout table, List<RankResponse.Forecast> forecasts) {
        table.setStretchAllColumns(true);
        String[] titles = new String[]{"分数段", "人数", "地球上的事"};
        int count = forecasts.size();
        for (int i = 0; i < count + 1; i++) {
            TableRow row = new TableRow(context);
            String text0 = "";
            String text1 = "";
            String text2 = "";
            if (i > 0) {
                RankResponse.Forecast forecast = forecasts.get(i - 1);
                text0 = i == count ? ">" + forecast.mark : forecast.mark + "~" + (forecast.mark + 10);
                text1 = forecast.user_count + "";
                text2 = forecast.earth_story;
            }
            String[] texts = new String[]{text0, text1, text2};
            for (int j = 0; j < texts.length; j++) {
                TextView textView = createCell();
                if (i == 0) {
                    textView.setText(titles[j]);
                } else {
                    textView.setText(texts[j]);
                }
                row.addView(textView);
            }

            table.addView(row);
        }
    }

    /**
     * selfs must line up with statistic by position. The fifth column holds "0" when the user's
     * mark is at or below the average and "1" otherwise. With average 3.5, a mark of 4 gives "1"
     * and the happy icon, while a mark equal to the average counts as "0".
     */
    private void fillStatisticTable(TableLayout statisticTable, List<RankResponse.Statistic> statistic, int[] selfs) {
        statisticTable.setStretchAllColumns(true);
        String[] titles = new String[]{"题号", "满分", "平均得分", "你的得分", "心情"};
        int count = statistic.size();
        for (int i = 0; i < count + 1; i++) {
            TableRow row = new TableRow(context);
            String text0 = "";
            String text1 = "";
            String text2 = "";
            String text3 = "";
            String text4 = "";
            if (i > 0) {
                RankResponse.Statistic s = statistic.get(i - 1);
                text0 = i + "";
                text1 = s.full + "";
                text2 = s.average + "";
                text3 = selfs[i - 1] + "";
                text4 = selfs[i - 1] <= s.average ? "0" : "1";
            }
            String[] texts = new String[]{text0, text1, text2, text3, text4};
            for (int j = 0; j < texts.length; j++) {
                TextView textView = createCell();
                if (i == 0) {
                    textView.setText(titles[j]);
                    row.addView(textView);
                } else {
                    // The mood cell stacks a blank framed cell under a centred icon. The blank
                    // cell is added without params, so it receives the RelativeLayout's default
                    // params, which the cast relies on; widening it to fill the parent spreads the
                    // frame across the column.
                    if (j == 4) {
                        RelativeLayout view = new RelativeLayout(context);
                        textView = createCell();
                        view.addView(textView);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        textView.setLayoutParams(params);
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageResource(texts[j].equals("0") ? R.drawable.icon_unhappy : R.drawable.icon_happy);
                        view.addView(imageView, params);
                        row.addView(view);
                    } else {
                        textView.setText(texts[j]);
                        row.addView(textView);
                    }
                }
            }
            statisticTable.addView(row);
        }
    }

    /**
     * Every table cell is created here, so they all share white 12sp centred text, 4dp side and
     * 8dp vertical padding, and the framed background.
     */
    private TextView createCell() {
        TextView textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        int padding4 = DensityUtils.dp2px(context, 4f);
        int padding8 = DensityUtils.dp2px(context, 8f);
        textView.setPadding(padding4, padding8, padding4, padding8);
        textView.setBackgroundResource(R.drawable.shape_rank_table_cell_frame);
        return textView;
    }

    /**
     * Both the request and the later timer are bound to the activity lifecycle. super.onNext runs
     * first so ProgressSubscriber can do its own handling before the result is inspected, and only
     * a result code of 1 with a non-empty list starts the toasts.
     */
    private void showAwards() {
        ApiClient.getInstance().create(AwardService.class).getAwards()
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ProgressSubscriber(context) {
                    @Override
                    public void onNext(Object obj) {
                        AwardResponse result = (AwardResponse) obj;
                        super.onNext(result);
                        if (result.getResult() == 1) {
                            if (result.getAwards().size() > 0) {
                                awards = result.getAwards();
                                // Shows one award every two seconds until all have been shown.
                                if (awardSubscription != null && !awardSubscription.isUnsubscribed()) {
                                    awardSubscription.unsubscribe();
                                }
                                // Cancelling any earlier ticker and then resetting count makes a
                                // repeat share start again from the first award, without two
                                // timers advancing the same index.
                                count = 0;
                                // The first tick fires immediately, and ticks are observed on the
                                // main thread so the toast call runs there.
                                awardSubscription = Observable.interval(0L, 2L, TimeUnit.SECONDS)
                                        .compose(RankActivity.this.bindToLifecycle())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onNext(Object aLong) {
                                                // The tick value is ignored; the award to show comes
                                                // from the count field.
                                                showNextAward((Long) aLong);
                                            }

                                            private void showNextAward(Long aLong) {
                                                // With three awards, toasts appear at 0, 2 and 4
                                                // seconds, and the tick at 6 seconds finds count
                                                // equal to the size and stops the timer.
                                                if (count >= awards.size()) {
                                                    if (!awardSubscription.isUnsubscribed()) {
                                                        awardSubscription.unsubscribe();
                                                    }
                                                    return;
                                                }
                                                Award award = awards.get(count);
                                                App.getInstance().showToast(award.getDes(), Toast.LENGTH_SHORT);
                                                count++;
                                            }
                                        });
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
     * Index of the next award to toast; it is written both by showAwards and by the ticker.
     */
    private int count;

    private List<Award> awards;
    /**
     * Kept so that a new award sequence can cancel a running one, and so the ticker can stop
     * itself.
     */
    private Subscription awardSubscription;
}
