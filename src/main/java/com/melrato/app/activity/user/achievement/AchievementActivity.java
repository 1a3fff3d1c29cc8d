/*
 * Shows a user's achievement page: monthly counts, two completion rings, a three-column grid of
 * achievement badges, and a share action in the title bar. onCreate builds the views, creates the
 * UserApi client and starts two independent requests whose callbacks fill the screen. The
 * user-info response sets the title, the grid data and both percentages, and stores userId. The
 * achievement response fills the monthly counts and stores achievement. The share button reads
 * both stored fields, so it acts only after both requests have succeeded.
 */
package com.melrato.app.activity.user.achievement;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.AchievementAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.user.AchievementResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.CircleProgress;
import com.melrato.app.widget.ItemOffsetDecoration;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.AchievementDialog;
import com.umeng.socialize.UMShareAPI;

import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.achievement.data.AchievementItem;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.subject.SubjectRepository;
import app.network.ApiClient;

public class AchievementActivity extends BaseActivity {

    public TitleBar titleBar;

    public TextView signDayText;
    public TextView finishKpText;
    public TextView finishQuestionsText;
    public CircleProgress kpProgress;
    public TextView kpProgressText;
    public CircleProgress questionProgress;
    public TextView questionProgressText;
    public RecyclerView recyclerView;
    public AchievementAdapter adapter;

    public UserApi achievementApi;

    public AchievementResponse achievement;
    public String userId;
    /**
     * Opens a detail dialog for the tapped badge. Items whose detail is null are ignored, and the
     * dialog's icon and texts are set only after show() has been called.
     */
    public AchievementAdapter.OnItemClickListener itemClickListener = new AchievementAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            AchievementDialog dialog = new AchievementDialog(AchievementActivity.this);

            AchievementItem item = adapter.getItem(position);
            if (item.detail == null) return;

            dialog.show();
            dialog.setIcon(item.imageRes, item.detail.getDone());
            dialog.setTextStr(item.detail.getExplain(), item.detail.getDescription());
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, AchievementActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Umeng share SDK so that a share started from the
        // title bar can deliver its outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);

        initViews();

        achievementApi = ApiClient.getRetrofit().create(UserApi.class);

        // The two requests run independently and may finish in either order. Each callback touches
        // only its own views and field, and initViews must already have run because both callbacks
        // write into views.
        loadUserInfo();
        loadAchievement();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setRightIcon(R.drawable.icon_nav_share);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
                // Sharing stays inert until a successful achievement response has been stored by
                // showAchievement and the user id has been loaded.
                if (achievement == null || userId == null) return;

                ShareParams param = new ShareParams();
                param.title = "快来看我在星辰学堂的成就了";
                // The description inserts the continuous sign-in count as the first %1$d argument.
                // The link is the web base URL followed by User/share/ and the stored user id.
                param.description = String.format("我在「星辰学堂」已经连续签到%1$d天\n",
                        achievement.getSigninContinuous());
                param.url = App.getInstance().getWebBaseUrl() + "User/share/" + userId;
                param.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_chievement);

                ShareHelper.share(AchievementActivity.this, new ShareExecutor(param));
            }
        });

        signDayText = findViewById(R.id.tv_currentmonth_signday);
        finishKpText = findViewById(R.id.tv_currentmonth_finishkp);
        finishQuestionsText = findViewById(R.id.tv_currentmonth_finishquestions);
        kpProgress = findViewById(R.id.cp_kp);
        kpProgressText = findViewById(R.id.tv_progress_kp);
        questionProgress = findViewById(R.id.cp_question);
        questionProgressText = findViewById(R.id.tv_progress_question);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setFocusable(false);
        // Three badges per row, spaced by the item offset decoration.
        GridLayoutManager lm = new GridLayoutManager(this, 3);
        lm.setSmoothScrollbarEnabled(true);
        lm.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(2));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new AchievementAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(itemClickListener);
    }

    private void loadAchievement() {
        achievementApi.getShareSelfInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AchievementResponse>(this) {
                    @Override
                    public void onNext(AchievementResponse achievementResponse) {
                        super.onNext(achievementResponse);
                        // Only result 1 is shown. Any other result leaves the monthly counts unset
                        // and achievement null, so sharing stays off.
                        if (achievementResponse.getResult() == 1) {
                            showAchievement(achievementResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void loadUserInfo() {
        achievementApi.getUserInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>(this) {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        // Code 1 marks success, and the title, grid and rings are filled only
                        // then. userId is stored first so the share action can use it.
                        if (userInfo.getCode() == 1) {
                            userId = userInfo.getUser_id();

                            Subject subject = SubjectRepository.getCurrentSubject();
                            titleBar.setTitle("学习成就_" + subject.getName());

                            // The grid receives every achievement together with the current
                            // subject's code from SubjectRepository, whose name also goes into the
                            // title.
                            adapter.updateData(userInfo.getGetAllAchievement(), subject.getSubject());

                            // Percentages rounded to two decimal places
                            double kp = Math.round((userInfo.getVideo_watched() * 1f / userInfo.getVideo_total() * 100) * 100) / 100D;
                            // Each ratio becomes a percentage rounded to two places. For example,
                            // 3 watched of 7 gives 3f/7*100 = 42.857…, times 100 is 4285.7,
                            // Math.round gives 4286, and dividing by 100D gives 42.86, shown as
                            // "42.86%".
                            double question = Math.round((userInfo.getQuestion_answed() * 1f / userInfo.getQuestion_total() * 100) * 100) / 100D;
                            kpProgress.setProgress((float) kp);
                            // An exact 100 is printed without decimals, so full progress reads
                            // "100%" rather than "100.00%". Every other value keeps two decimals,
                            // such as "5.00%".
                            kpProgressText.setText((kp == 100D ? "100" : String.format("%.2f", kp)) + "%");
                            questionProgress.setProgress((float) question);
                            questionProgressText.setText((question == 100D ? "100" : String.format("%.2f", question)) + "%");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void showAchievement(AchievementResponse response) {
        // Storing the response is what enables the share button, which reads the continuous
        // sign-in count from it.
        this.achievement = response;
        // Appending an empty string passes text to setText. If these getters return int, passing
        // the value bare would select the overload that treats it as a string resource id.
        signDayText.setText(response.getSigninOfMonth() + "");
        finishKpText.setText(response.getSkillPerMonth() + "");
        finishQuestionsText.setText(response.getQuestionPerMonth() + "");
    }
}
