/*
 * Lists the students of a live class on a separate screen. Callers pass the student list through
 * start, which puts it in the Intent as a Serializable extra. onCreate reads it back under the
 * same key, shows the count in the title bar and hands the list to a LivePlayStudentAdapter on a
 * vertical RecyclerView.
 */
package com.melrato.app.activity.live.live_play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.melrato.app.R;
import com.melrato.app.adapter.LivePlayStudentAdapter;
import com.melrato.app.adapter.LivePlayStudentAdapter.StudentItem;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.widget.TitleBar;

import java.io.Serializable;
import java.util.List;

public class StudentListActivity extends BaseActivity {

    RecyclerView recyclerView;
    LivePlayStudentAdapter studentAdapter;

    /**
     * The list's runtime class must implement Serializable or the cast throws, and its StudentItem
     * elements must be serializable too for the extra to be written.
     */
    public static void start(Context context, List<StudentItem> chatStudentList) {
        Intent intent = new Intent(context, StudentListActivity.class);
        intent.putExtra("chatStudentList",(Serializable) chatStudentList);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play_chat_studentlist);

        // The cast is unchecked; this returns null when the activity is opened without the extra,
        // and the size call below would then throw, so launch it through start.
        List<StudentItem> chatStudentList = (List<StudentItem>) getIntent().getSerializableExtra("chatStudentList");

        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("课程学员("+chatStudentList.size()+")");
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setRightIcon(0);

        // The left icon closes the screen; the right click is left empty.
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        studentAdapter = new LivePlayStudentAdapter();
        recyclerView.setAdapter(studentAdapter);
        // The list is set after the adapter is attached, so the RecyclerView lays out the rows
        // once the adapter has data.
        studentAdapter.setStudents(chatStudentList);
    }
}
