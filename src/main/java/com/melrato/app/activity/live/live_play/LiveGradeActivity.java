/*
 * Lets a user rate one live sub-class with an overall score of one to five stars, three LevelView
 * ratings and a text comment. start puts the sub-class id and title into the Intent. onCreate
 * wires the views and, only when both extras are present, calls loadFeedback, which fetches any
 * earlier rating, fills the form with it and sets hasFeedback. onClick either changes the stars or
 * calls submitGrade. submitGrade sends updateFeedback when an earlier rating was found and
 * createFeedback otherwise, and closes the screen when the server answers with result 1.
 */
package com.melrato.app.activity.live.live_play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.live.Feedback;
import com.melrato.app.bean.live.FeedbackResponse;
import com.melrato.app.widget.LevelView;
import com.melrato.app.widget.TitleBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.LiveApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class LiveGradeActivity extends BaseActivity implements View.OnClickListener {
    public LevelView diffcultView;
    public LevelView speedView;
    public LevelView fluencyView;
    public EditText commentInput;
    public TextView titleView;
    /**
     * Stays null when the screen is started without both extras; loadFeedback is then never called
     * and submissions carry a null id.
     */
    public String subClassId;
    /**
     * Chooses between updateFeedback and createFeedback in submitGrade. It is false until
     * loadFeedback returns a non-null feedback, so a submit made before that reply arrives goes
     * through createFeedback.
     */
    public boolean hasFeedback;

    /**
     * The five tappable star rows, added in order; their click listener is this activity.
     */
    public List<View> starViews = new ArrayList<>();
    /**
     * The star images in the same order as starViews. The selected flag of each image is the only
     * record of the overall score, read back by getSelectedStarCount.
     */
    public List<ImageView> starCheckBoxes = new ArrayList<>();

    public LiveApi apiService = ApiClient.getInstance().create(LiveApi.class);
    /**
     * Callers must pass both extras; onCreate skips loading entirely if either key is missing.
     */
    public static void start(Context context, String subClassId, String title) {
        Intent intent = new Intent(context, LiveGradeActivity.class);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_grade);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setTitle("课程评分");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                LiveGradeActivity.this.finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        // Runs before the comment box is looked up, so touches on the scroll area can take focus
        // away from the EditText from the first frame.
        setupScrollView();
        commentInput = (EditText) findViewById(R.id.et_edtitext);
        titleView = (TextView) findViewById(R.id.text);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        starViews.add(findViewById(R.id.rl_star_1));
        starViews.add(findViewById(R.id.rl_star_2));
        starViews.add(findViewById(R.id.rl_star_3));
        starViews.add(findViewById(R.id.rl_star_4));
        starViews.add(findViewById(R.id.rl_star_5));
        starCheckBoxes.add((ImageView) findViewById(R.id.cb_star_1));
        starCheckBoxes.add((ImageView) findViewById(R.id.cb_star_2));
        starCheckBoxes.add((ImageView) findViewById(R.id.cb_star_3));
        starCheckBoxes.add((ImageView) findViewById(R.id.cb_star_4));
        starCheckBoxes.add((ImageView) findViewById(R.id.cb_star_5));
        // Only the row views get listeners; taps on the images inside are expected to reach the
        // row.
        for (View starView : starViews) {
            starView.setOnClickListener(this);
        }
        diffcultView = (LevelView) findViewById(R.id.levelview_diffcult);
        fluencyView = (LevelView) findViewById(R.id.levelview_fluency);
        speedView = (LevelView) findViewById(R.id.levelview_speed);
        
        // Both extras are required; the title is shown only in that case too.
        if (getIntent().hasExtra("subClassId") && getIntent().hasExtra("title")) {
            subClassId = getIntent().getStringExtra("subClassId");
            titleView.setText(getIntent().getStringExtra("title"));
            loadFeedback();
        }
    }

    private void setupScrollView() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // FOCUS_BEFORE_DESCENDANTS combined with a focusable ScrollView lets the ScrollView itself
        // hold focus instead of the EditText.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //触摸时让ScrollView取得焦点，不消费事件
                v.requestFocusFromTouch();
                // Returning false leaves the event unconsumed, so scrolling and taps on children
                // still work after focus moves.
                return false;
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_star_1:
                // The first star toggles. When it is the only selected star, a tap clears all five
                // (score 0); otherwise it selects exactly one. Example: with 3 stars lit, tapping
                // star 1 gives 1; tapping it again gives 0.
                if (starCheckBoxes.get(0).isSelected() && getSelectedStarCount() == 1) {
                    selectStars(0);
                } else {
                    selectStars(1);
                }
                break;
            case R.id.rl_star_2:
                selectStars(2);
                break;
            case R.id.rl_star_3:
                selectStars(3);
                break;
            case R.id.rl_star_4:
                selectStars(4);
                break;
            case R.id.rl_star_5:
                selectStars(5);
                break;
            case R.id.btn_confirm:
                submitGrade();
                break;
        }
        // Reports the click to the Sensors Data SDK after handling, matching the
        // @SensorsDataInstrumented annotation.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submitGrade() {
        //待提交数据
        int score = getSelectedStarCount();//总评
        // LevelView levels are 0-based and the server values are 1-based, so a selected level of 2
        // is sent as 3. loadFeedback applies the reverse mapping.
        int diffcult = diffcultView.getSelectedLevel() + 1;//难度
        int rhythm = speedView.getSelectedLevel() + 1;//节奏
        int smooth = fluencyView.getSelectedLevel() + 1;//流畅

        String comment = commentInput.getText().toString().trim();
        // Zero stars blocks submission with a toast; the LevelView values have no such check.
        if (score == 0) {
            App.getInstance().showToast("请选择课程评分");
            return;
        }

        if (hasFeedback) {
            // The argument order is score, diffcult, smooth, rhythm, which differs from the order
            // of the local variables above.
            apiService.updateFeedback(subClassId, score, diffcult, smooth, rhythm, comment)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>(activity) {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        // Result 1 is treated as success and closes the screen; any other result
                        // keeps the form open so the user can retry.
                        if (response.getResult() == 1) {
                            App.getInstance().showToast("评分成功");
                            finish();
                        } else {
                            App.getInstance().showToast("评分失败");

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
        } else {
            // Same payload and handling as the update branch, used when no earlier rating was
            // found.
            apiService.createFeedback(subClassId, score, diffcult, smooth, rhythm, comment)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>(activity) {
                    @Override
                    public void onNext(ApiResponse response) {
                        if (response.getResult() == 1) {
                            App.getInstance().showToast("评分成功");
                            finish();
                        } else {
                            App.getInstance().showToast("评分失败");

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
        }

    }

    /**
     * Counts selected images rather than finding the highest one. selectStars always lights a
     * prefix, so the two agree.
     */
    private int getSelectedStarCount() {
        int count = 0;
        for (int i = 0; i < starCheckBoxes.size(); i++) {
            if (starCheckBoxes.get(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selects the first count images and clears the rest. Example: count 3 lights stars 1 to 3 and
     * clears 4 and 5; count 0 clears all of them; a count above 5 lights all five.
     */
    private void selectStars(int count) {
        for (int i = 0; i < starCheckBoxes.size(); i++) {
            if (i < count) {
                starCheckBoxes.get(i).setSelected(true);
            } else {
                starCheckBoxes.get(i).setSelected(false);
            }
        }
    }

    private void loadFeedback() {
        apiService.getFeedback(subClassId)
            .compose(bindToLifecycle())
            .compose(RxSchedulers.ioToMain())
            .subscribe(new ZXSubscriber<FeedbackResponse>(activity) {
                @Override
                public void onNext(FeedbackResponse response) {
                    super.onNext(response);
                    if (response.getResult() == 1) {
                        // A null feedback with result 1 means no earlier rating exists, so the
                        // next submit creates one.
                        if (response.feedback == null) {
                            hasFeedback = false;
                        } else {
                            hasFeedback = true;
                            Feedback feedback = response.feedback;

                            selectStars(feedback.score);
                            // Converts the 1-based server value back to a 0-based level and clamps
                            // it at 0. Example: 3 becomes level 2, and 0 becomes level 0 instead
                            // of -1. The false argument is passed to each animateToLevel call.
                            diffcultView.animateToLevel(feedback.diffcult - 1 < 0 ? 0 : feedback.diffcult - 1, false);
                            fluencyView.animateToLevel(feedback.smooth - 1 < 0 ? 0 : feedback.smooth -1, false);
                            speedView.animateToLevel(feedback.rhythm - 1 < 0 ? 0 : feedback.rhythm - 1, false);
                            // Prefills the comment so an update resends the earlier text unless
                            // the user edits it.
                            commentInput.setText(feedback.content);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
    }
}
