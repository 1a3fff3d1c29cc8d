/*
 * Lets the user pick a target knowledge point from the stored skill tree. start puts a user info
 * object and a JSON string of skill locks into the intent. onCreate parses the locks with Gson,
 * takes the achievements from the user info and loads the stored skill tree. The list is built
 * only when a stored tree exists, and the adapter then receives the tree and locks in one response
 * object together with the achievements.
 */
package com.melrato.app.activity.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.knowledge.KnowledgePointParentAdapter;
import com.melrato.app.bean.skilltree.SkillLock;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.user.GetAllAchievement;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.TitleBar;

import app.skilltree.SkillTreeStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 目标知识点选择
 */

public class TargetKnowPointSelectAct extends BaseActivity{

    public static final String EXTRA_USER_INFO = "userInfo";
    public static final String EXTRA_SKILL_LOCKS = "skillLocks";
    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public KnowledgePointParentAdapter adapter;
    public SkillTree skillTree;
    public List<SkillLock> skillLocks;
    public List<GetAllAchievement> achievements;
    public SkillTreeResponse skillTreeResponse = new SkillTreeResponse();



    /**
     * skillLocks must be a JSON array that Gson can read as a list of SkillLock; it travels as a
     * plain string extra.
     */
    public static void start(Context context, UserInfo userInfo, String skillLocks){
        Intent intent = new Intent(context, TargetKnowPointSelectAct.class);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        intent.putExtra(EXTRA_SKILL_LOCKS, skillLocks);
        Log.d("选择知识点页面","skillLocks "+skillLocks);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_knowledge_point);
        Intent intent = getIntent();
        UserInfo userInfo = (UserInfo) intent.getSerializableExtra(EXTRA_USER_INFO);
        String skillLockstr = intent.getStringExtra(EXTRA_SKILL_LOCKS);
        Gson gson = new Gson();
        // Gson returns null for a null or empty string, so skillLocks may be null here and is
        // passed on as such.
        skillLocks = gson.fromJson(skillLockstr, new TypeToken<List<SkillLock>>(){}.getType());
        // Without user info, achievements stays null and the adapter receives null.
        if (userInfo != null){
            achievements = userInfo.getGetAllAchievement();
        }
        skillTree = SkillTreeStore.load(this);
        Log.d("选择知识点页面","skillLocks "+skillLockstr);
        // With no stored tree, setupViews never runs, so the title bar and the list are left
        // unconfigured.
        if(skillTree != null)setupViews();

    }



    private void setupViews() {
        titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setTitle("选择目标知识点");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {

                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new KnowledgePointParentAdapter(this, 2);
        recyclerView.setAdapter(adapter);
        // The response object from the field carries only the tree and the locks; its other fields
        // keep their defaults.
        skillTreeResponse.setSkillTree(skillTree);
        skillTreeResponse.setSkillLocks(skillLocks);
        Gson gson = new Gson();
        // The JSON string is built only for the debug log and is not used otherwise.
        String skillTreeResponseStr = gson.toJson(skillTreeResponse);
        Log.d("选择知识点页面","skillTreeResponse "+skillTreeResponseStr);
        Log.d("选择知识点页面","allAchievementList "+achievements);
        adapter.setData(skillTreeResponse, achievements);

    }

}
