/*
 * Runs the question practice home screen: a pull-to-refresh list of chapters from the skill tree
 * API, a weekly ranking block, a notice dialog and a shortcut to the last exercise. A pull-down,
 * the delayed auto refresh after start, or an EventBus event with code 10018 each call
 * loadSkillTree. That method asks the view model for board and rank data and fetches the tree into
 * the adapter. The adapter calls back through onChapterExpandRequested, which fetches per-node
 * counts before expanding, and through positionListener, which fills selectedPosition for the
 * recent-exercise click. View model LiveData pushes board and rank results into their holders.
 */
package com.melrato.app.activity.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.study.question.DoQuestionsBIOAty;
import com.melrato.app.activity.study.question.DoQuestionsPHYAty;
import com.melrato.app.activity.user.mistakes.MistakesListNewAty;
import com.melrato.app.adapter.QuestionListAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.exercise.ExerciseTransPackage;
import com.melrato.app.bean.questions.QuestionWeekRankResponse;
import com.melrato.app.bean.questions.QuestionsCountResponse;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.TitleBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.SkillTreeApi;
import app.subject.SubjectRepository;
import app.network.ApiClient;
import app.util.DeviceUtils;
import app.util.ClickSpanFactory;
import app.util.AnalyticsTracker;
import app.util.StyledText;
import app.net.error.RxSchedulers;
import app.ranking.view.WeekRankHolder;
import app.ranking.view.RichTextHolder;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionActivity extends BaseActivity implements QuestionListAdapter.OnChapterListener,
        View.OnClickListener {
    public CollapseState scrollState;
    public TitleBar titleBar;
    public TextView emptyView;
    public View recentExerciseView;
    /**
     * Holds the last reported progress. It starts with zero ids and null titles until
     * onLastProgress fills it, and recentClickListener reads it.
     */
    public ExercisePosition selectedPosition = new ExercisePosition();
    public TextView fakeTitleView;
    public NestedScrollView scrollView;
    public PtrFrameLayout refreshLayout;
    public WeekRankHolder shuatiBangHelper;
    public ShuatiHomeModel viewModel;
    public RichTextHolder noticeHelper;

    public View noticeDialogView;
    public ImageView adImage;

    public enum CollapseState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE,
    }

    /**
     * A mutable holder; as an inner class, each instance belongs to one activity instance.
     */
    public class ExercisePosition {
        public String title;
        public String parentTitle;
        public int parentId;
        public int childId;
        public int questionIndex;
    }

    public SkillTreeApi api;
    public QuestionListAdapter adapter;
    public RecyclerView recyclerView;

    public QuestionListAdapter.OnProgressListener positionListener = new QuestionListAdapter.
            OnProgressListener() {
        // Copies the adapter's progress into selectedPosition and shows the recent-exercise row.
        // The label is one-based, so questionIndex 4 displays as question 5.
        @Override
        public void onLastProgress(int parentId, int childId, int questionIndex, String title, String
                                   parentTitle) {
            selectedPosition.parentId = parentId;
            selectedPosition.parentTitle = parentTitle;
            selectedPosition.childId = childId;
            selectedPosition.questionIndex = questionIndex;
            selectedPosition.title = title;
            recentExerciseView.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) recentExerciseView.findViewById(R.id.tv_node_title);
            TextView indexView = (TextView) recentExerciseView.findViewById(R.id.tv_index);
            titleView.setText(selectedPosition.title);
            indexView.setText("第" + (selectedPosition.questionIndex + 1) + "题");
        }
    };

    public View.OnClickListener recentClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Analytics is still reported on this early return, so each click is tracked exactly
            // once.
            if (selectedPosition == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ExerciseTransPackage etp = new ExerciseTransPackage();
            etp.setParent_id(selectedPosition.parentId);
            etp.setChild_id(selectedPosition.childId);
            etp.setQuestion_index(selectedPosition.questionIndex);
            etp.setTitle(selectedPosition.title);
            etp.setParentTitle(selectedPosition.parentTitle);
            // The current subject picks the question screen: BIO opens the biology screen, and
            // every other subject code, including null, opens DoQuestionsPHYAty.
            if ("BIO".equals(SubjectRepository.getCurrentSubject().getSubject())){
                DoQuestionsBIOAty.start(v.getContext(), etp);
            } else {
                DoQuestionsPHYAty.start(v.getContext(), etp);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The Retrofit service is built at construction, before onCreate, so it already exists when
     * initViews schedules the first load.
     */
    public QuestionActivity() {
        api = ApiClient.getRetrofit().create(SkillTreeApi.class);
    }

    public static final String EXTRA_PARAM2 = "param2";
    public String[] tabTitles;
    public String pendingTitle;

    private void initViews() {
        adImage = (ImageView) findViewById(R.id.iv_ad);
        // The banner height follows the screen width at a fixed ratio. A 1080-pixel-wide screen
        // gives 1080 / 3.518 ≈ 306.99, which the int cast truncates to 306 pixels.
        int imageHeight = (int) (DeviceUtils.getScreenSize(this).x / 3.518f);
        adImage.getLayoutParams().height = imageHeight;

        // The notice view is inflated once with no parent and reused by every notice dialog.
        // RichTextHolder binds board text into it even before any dialog is shown.
        noticeDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exercise_gonggao, null);
        noticeHelper = new RichTextHolder(noticeDialogView.findViewById(R.id.container));

        // The view model is scoped to this activity. Its LiveData observers below receive the
        // results of loadBoard and loadWeekRank, which loadSkillTree calls.
        viewModel = ViewModelProviders.of(this).get(ShuatiHomeModel.class);
        shuatiBangHelper = new WeekRankHolder(findViewById(R.id.shuatibang_layout), this);
        viewModel.getBoardLiveData().observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(@Nullable String[] strings) {
                noticeHelper.bind(strings);
            }
        });

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        TextView fakeBoldView = (TextView) findViewById(R.id.tv_fake_bold);
        fakeTitleView = (TextView) findViewById(R.id.tv_title_fake);
        fakeBoldView.setText(new StyledText("刷题列表", new ClickSpanFactory()));
        fakeTitleView.setText(new StyledText("刷题", new ClickSpanFactory()));

        findViewById(R.id.tv_wrongtopic).setOnClickListener(this);
        findViewById(R.id.iv_exercise_more).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recentExerciseView = findViewById(R.id.recent_exercise);
        recentExerciseView.setOnClickListener(recentClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        // The activity acts as the chapter listener for expansion requests, and positionListener
        // is attached as the progress listener.
        adapter = new QuestionListAdapter(this, this);
        adapter.setProgressListener(positionListener);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is off so the list moves with scrollView, which also decides whether a
        // pull-to-refresh may start.
        recyclerView.setNestedScrollingEnabled(false);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when scrollView, not the frame's own content view, is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadSkillTree();
            }
        });
        // The first load is not called directly. After 150 ms, autoRefresh starts the header,
        // whose onRefreshBegin calls loadSkillTree.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);

        viewModel.getWeekRankLiveData().observe(this, new Observer<QuestionWeekRankResponse>() {
            @Override
            public void onChanged(@Nullable QuestionWeekRankResponse response) {
                shuatiBangHelper.bind(response);
            }
        });

        viewModel.getRankListLiveData().observe(this, new Observer<List<String[]>>() {
            @Override
            public void onChanged(@Nullable List<String[]> rankList) {
                shuatiBangHelper.setRankList(rankList);
            }
        });
    }

    /**
     * Board and weekly rank come back through the view model's LiveData. The tree request is bound
     * to the activity lifecycle and runs on an IO thread, with its results delivered on the main
     * thread.
     */
    private void loadSkillTree() {
        viewModel.loadBoard();
        viewModel.loadWeekRank();
        api.getSkillTree().compose(bindToLifecycle()).compose(RxSchedulers.ioToMain()).subscribe(
                new ZXSubscriber<SkillTreeResponse>(this) {
                    @Override
                    public void onNext(SkillTreeResponse result) {
                        super.onNext(result);
                        // The header is closed in both onNext and onError, so a failed load
                        // doesn't leave it spinning.
                        refreshLayout.refreshComplete();
                        // The adapter is only updated on result 1 with a tree; otherwise it keeps
                        // its previous chapters.
                        if (result.getResult() == 1 && result.getSkillTree() != null) {
                            adapter.setSkillTree(result);
                        }
                        // The null check comes first, so getNodes is never called on a missing
                        // tree. A null tree or zero nodes shows the subject-specific empty tip;
                        // any nodes hide it.
                        if (result.getSkillTree() == null || result.getSkillTree().getNodes().size() == 0) {
                            emptyView.setText(String.format(getResources().getString(R.string
                                    .no_exercise_tip), SubjectRepository.getCurrentSubject()
                                    .getName()));
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.refreshComplete();
                    }
                }
        );
    }

    private void showNoticeDialog() {
        // The same inflated view is attached to each new dialog. The close listener is set again
        // after show, so it dismisses the dialog just created.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(noticeDialogView, false).show();
        if (noticeDialogView != null) {
            noticeDialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exercise_more:
                showNoticeDialog();
                break;
            case R.id.tv_wrongtopic:
                // The mistakes list opens only for a remembered login; otherwise the user is sent
                // to the login screen.
                if (App.getInstance().isRememberLogin()) {
                    MistakesListNewAty.start(this);
                } else {
                    NewLoginActivity.launch(this);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, QuestionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        initViews();
        // Registration comes after initViews, so an event can only arrive once refreshLayout
        // exists. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        AnalyticsTracker.instance.trackEvent(activity, "刷题_页面加载");
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy drops the bus's reference to this activity and
        // pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onChapterExpandRequested(int id, final
            QuestionListAdapter.ChapterItem chapter) {
        // Counts for the chapter's nodes are fetched before it expands, so the adapter draws the
        // children with their numbers.
        api.getQuestionsCount(id).compose(bindToLifecycle()).compose(RxSchedulers.ioToMain()).subscribe(
                new ZXSubscriber<QuestionsCountResponse>(this) {
                    @Override
                    public void onNext(QuestionsCountResponse result) {
                        super.onNext(result);
                        // Only a code of 1 with at least one row marks the chapter as loaded and
                        // expands it. Any other reply, or an error, leaves it collapsed with
                        // childrenLoaded unchanged.
                        if (result.getCode() == 1 && result.getQusetionsCount().size() > 0) {
                            chapter.childrenLoaded = true;
                            for (QuestionListAdapter.QuestionNode node : chapter.children) {
                                // Each row is an int array of node id, total, done and new counts,
                                // matched to nodes by id. Row {12, 40, 15, 3} gives node 12 a
                                // total of 40, 15 done and 3 new. A node without a row keeps its
                                // old counts, and when ids repeat the later row wins.
                                for (int[] arr : result.getQusetionsCount()) {
                                    if (node.skillTree.getId() == arr[0]) {
                                        node.totalCount = arr[1];
                                        node.doneCount = arr[2];
                                        node.newCount = arr[3];
                                    }
                                }
                            }
                            adapter.expandChapter(chapter);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }
        );
    }

    /**
     * Runs on the main thread because autoRefresh touches views. Only code 10018 triggers a
     * reload, through the same header path as a pull.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(Event event){
        if (event != null) {
            if (event.getCode() == 10018) {
                refreshLayout.autoRefresh();
            }
        }
    }
}
