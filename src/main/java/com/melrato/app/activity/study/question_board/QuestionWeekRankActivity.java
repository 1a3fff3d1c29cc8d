/*
 * Shows a screen built only from the activity_question_week_rank layout, with no logic of its own.
 */
package com.melrato.app.activity.study.question_board;

import android.os.Bundle;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;

/**
 * 每周题王排行榜
 */
public class QuestionWeekRankActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_week_rank);
    }
}
