/*
 * Shows a learning path as a list and lets the user pick a new target point. A caller fills an
 * Intent through start with a map response, user info and a skill-lock JSON string. onCreate reads
 * them back, and initViews binds the map list to a LearningNewAdapter, titles the screen with the
 * last map's text and recolors the toolbar as the app bar collapses. The header controls go back,
 * open a help dialog, or confirm a dialog that hands the user info and skill-lock JSON on to
 * TargetKnowPointSelectAct.
 */
package com.melrato.app.activity.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.LearningNewAdapter;
import com.melrato.app.bean.learnmap.LearnMap;
import com.melrato.app.bean.learnmap.LearnMapResponse;
import com.melrato.app.bean.skilltree.SkillLock;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.dialog.LearnPathHelpDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ThemeColorUtil;
import app.util.AnalyticsTracker;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class LearningMapActivity extends BaseActivity implements View.OnClickListener, LearningNewAdapter.LearnMapClickListener {


    @Override
    public void onLockedItemClick(int clickPosition, LearnMap learnMap) {

    }

    /**
     * Intent keys shared by start and onCreate; renaming one side alone leaves onCreate finding no
     * data.
     */
    public static final String EXTRA_LEARN_MAP_RESPONSE = "LEARN_MAP_RESPONSE";
    public static final String EXTRA_SKILL_LOCKS = "skillLocks";
    public static final String EXTRA_USER_INFO = "userInfo";
    public RecyclerView recyclerView;
    public LearningNewAdapter adapter;
    public UserInfo userInfo;
    public TextView selectTargetView;
    public LearnMapResponse learnMapResponse;
    public LearnMap lastMap;
    public Toolbar toolbar;
    public TextView titleView;
    public PtrFrameLayout refreshLayout;
    public NestedScrollView scrollView;
    /**
     * Raw skill-lock JSON as received in the Intent; here it is only logged and forwarded to the
     * target selection screen.
     */
    public String skillLocksJson;
    public List<SkillLock> skillLockList;
    public AppBarLayout appBarLayout;

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_ask).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        selectTargetView =  (TextView) findViewById(R.id.select_target_view);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter is given this activity as its LearnMapClickListener.
        adapter = new LearningNewAdapter(activity, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Nested scrolling is off so the list scrolls as part of the surrounding NestedScrollView
        // rather than on its own.
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setLearnMaps(learnMapResponse.getLearngMapList());

        // The last entry of the list names the screen, so for three maps index 2 is used; with an
        // empty list lastMap stays null and both text views keep their layout text.
        int listSize = learnMapResponse.getLearngMapList().size();
        if (listSize > 0) {
            lastMap = learnMapResponse.getLearngMapList().get(listSize - 1);
        }
        if (lastMap != null) {
            selectTargetView.setText(lastMap.getText());
            titleView.setText(lastMap.getText());
        }
        // The themed green is resolved once, and the offset listener below reuses it on every
        // scroll callback.
        int brandColorGreen = ThemeColorUtil.resolveColor(activity, R.attr.brandColorGreen,
                R.color.brandColorGreen);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and falls to minus the total scroll
                // range when collapsed. With a range of 300, an offset of -300 shows the title on
                // a solid green bar, -120 hides the title, and 0 changes nothing.
                if (verticalOffset == 0) {
                    // 完全展开
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // 完全折叠
                    titleView.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundColor(brandColorGreen);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                    toolbar.setBackgroundColor(Color.alpha(brandColorGreen));
                }
            }
        });
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);

    }

    private void showTargetDialog() {
        // Asks the user to drop the current target. Only the positive button opens the target
        // selection screen, passing the user info and skill-lock JSON taken from the Intent.
        // Either button reports the press to the analytics helper.
        new AlertDialog.Builder(activity)
                .setMessage("是否取消原有目标，选择新的目标知识点？")
                .setNegativeButton( "取消", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                    }
                }).setPositiveButton( "确定", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int whichButton) {
                TargetKnowPointSelectAct.start(activity, userInfo, skillLocksJson);
                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
            }
        }).show();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each branch handles one header control. The analytics call after the switch runs for
        // every click, including ids not listed here.
        switch (v.getId()) {
            case R.id.iv_ask:
                AnalyticsTracker.instance.trackEvent(activity,"学习_知识路径说明_点击");
                LearnPathHelpDialog helpDialog = new LearnPathHelpDialog(activity);
                helpDialog.show();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.button:
                showTargetDialog();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the map response no layout is inflated and initViews is skipped, because
        // initViews reads learnMapResponse's list directly.
        if (!intent.hasExtra(EXTRA_LEARN_MAP_RESPONSE)) {
            return;
        }
        setContentView(R.layout.activity_learning_map);
        userInfo = (UserInfo) intent.getSerializableExtra(EXTRA_USER_INFO);
        skillLocksJson = intent.getStringExtra(EXTRA_SKILL_LOCKS);
        Log.d("LearningMapActivity", "skillLocks " + skillLocksJson);
        learnMapResponse = (LearnMapResponse) intent.getSerializableExtra(EXTRA_LEARN_MAP_RESPONSE);
        // All three extras are read before this call because initViews dereferences
        // learnMapResponse, and the target dialog later reads userInfo and skillLocksJson.
        initViews();
    }


    /**
     * Entry point for callers. The three values travel as Intent extras under the same keys that
     * onCreate reads, and the response and user info come back through getSerializableExtra.
     */
    public static void start(Context context, LearnMapResponse learnMapResponse,
                             UserInfo userInfo, String skillLocksJson) {
        Intent starter = new Intent(context, LearningMapActivity.class);
        starter.putExtra(EXTRA_LEARN_MAP_RESPONSE, learnMapResponse);
        starter.putExtra(EXTRA_USER_INFO, userInfo);
        starter.putExtra(EXTRA_SKILL_LOCKS, skillLocksJson);
        context.startActivity(starter);
    }

    @Override
    public void setStatusBarColor2(int color) {
        // Ignores the requested color and always passes the brandColorGreen resource to the base
        // class, so the status bar stays green.
        super.setStatusBarColor2(activity.getResources().getColor(R.color.brandColorGreen));
    }
}
