/*
 * Shows the daily practice question as a horizontally paged list and lets the user answer it,
 * unlock its paid analysis, vote on it and add it to the mistake notes. onCreate builds a
 * QuestionPresenter and asks it for the daily question; the presenter reports back through the
 * QuestionView callbacks, which fill the questions list, the responses cache keyed by question id
 * and the per-index status map. Page changes are routed through showQuestion, which binds or loads
 * the question and then may warn about input left unsubmitted on the page just left. Submitting,
 * unlocking and voting go through the presenter, and the matching result callbacks update the
 * cached response or reload the question.
 */
package com.melrato.app.activity.study;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.login2.LoginActivity2;
import com.melrato.app.activity.study.question.QuestionCache;
import com.melrato.app.activity.study.question.QuestionCacheEntry;
import com.melrato.app.activity.user.EditUserInfoActivity;
import app.achievement.data.AchievementItem;
import app.achievement.data.AchievementFactory;
import com.melrato.app.adapter.question.QuestionDetailAdapter;
import com.melrato.app.adapter.question.QuestionPagerAdapter;
import app.net.error.RxSchedulers;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.exercise.ExerciseTransPackage;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.bean.exercise.SubmitResponse;
import com.melrato.app.bean.exercise.question.AnswerRequest;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.function.imageviewer.ImageViewerAty;
import com.melrato.app.function.imageviewer.imageitem.BaseImageItem;
import com.melrato.app.function.imageviewer.imageitem.UrlFileImageItem;
import app.share.ShareParams;
import app.share.ShareHelper;
import app.share.ShareExecutor;
import com.melrato.app.mvp.question.QuestionContract;
import com.melrato.app.mvp.question.QuestionPresenter;
import app.network.ApiClient;
import com.melrato.app.network.ApiConfig;
import com.melrato.app.network.bean.BaseResponse;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.SpUtil;
import app.util.ThemeColorUtil;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.better_recyclerview.BetterRecyclerView;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.AddMistakeNoteDialog;
import com.melrato.app.widget.dialog.ExerciseAchieveDialog;
import com.melrato.app.widget.dialog.QuesReportProblemDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.config.PrefKeys;
import rx.Observable;

import api.MistakeNoteApi;

/**
 * 每日做题
 */

public class DailyQuestionActivity extends BaseActivity implements QuestionContract.QuestionView, QuestionPagerAdapter.QuestionItemListener {

    private static final String TAG = "DailyQuestionActivity";
    private ProgressBar progressBar;

    private String title = "";
    /**
     * Built by submitAnswers and posted by sendAnswer, so it must be filled before sendAnswer
     * runs.
     */
    private String answerJson;
    /**
     * Set in onCreate from App's web base url and passed to every loadDailyQuestion call.
     */
    private String userToken;
    private BetterRecyclerView recyclerView;
    private QuestionPagerAdapter pagerAdapter;
    private LinearLayoutManager layoutManager;
    private TextView titleText;
    private TextView idText;
    private TextView difficultyText;
    private SuperTextView contentText;
    private StateButton submitButton;
    private StateButton analysisButton;
    private StateButton mistakeButton;
    /**
     * onCreate finishes the activity when this is absent, so it is non-null in every later
     * callback.
     */
    private ExerciseTransPackage transPackage;
    private QuestionPresenter presenter;
    private Gson gson;
    /**
     * Count of loaded pages; submitAnswers declares a local of the same name for its sub-question
     * count, which hides this field there.
     */
    private int questionCount = 0;
    /**
     * Adapter position the action buttons act on; changed by showQuestion and reset to 0 by
     * onQuestionLoaded.
     */
    private int currentIndex = 0;
    /**
     * Id of the question whose answer was last sent; assigned just before each sendAnswer call.
     */
    private String pendingAnswerId;
    /**
     * Request code for the login screen; onActivityResult reloads the daily question when that
     * screen reports success.
     */
    public static final int REQUEST_LOGIN = 10002;


    /**
     * 付费解析的一些flag=========开始===================
     **/
    private int pendingPrice = 0;
    /**
     * When true, a successful unlock in onAnalysisResult also adds the question to the mistake
     * notes; set by the mistake button and AnalysisUnlockCallback, cleared at the end of every
     * onAnalysisResult.
     */
    private boolean pendingUnlock = false;

    /**
     * Full question data keyed by question id; a missing entry means showQuestion must ask the
     * presenter to load it.
     */
    private Map<String, QuestionResponse> responses = new HashMap<>();
    /**
     * Question id to adapter position; filled in onQuestionLoaded and read by onVoteUpdated to
     * find the page's view holder.
     */
    private Map<String, Integer> indexById = new HashMap<>();

    private SparseArray<Integer> statusBySparse;
    // 题目状态：未做题 0，做对 2，做错 3
    private Map<Integer, Integer> statusByIndex = new HashMap<>();
    /**
     * Page list backing pagerAdapter; onQuestionLoaded replaces it with one entry built from the
     * first loaded response.
     */
    private List<QuestionsResponse.Question> questions = new ArrayList<>();

    public DailyQuestionActivity() {
        statusBySparse = new SparseArray<Integer>();
    }

    /**
     * These static accessors let AnalysisUnlockCallback reach private state of its activity; this
     * one returns the value it stores.
     */
    public static boolean setPendingUnlock(DailyQuestionActivity activity, boolean pendingUnlock) {
        activity.pendingUnlock = pendingUnlock;
        return pendingUnlock;
    }

    public static QuestionPresenter getPresenter(DailyQuestionActivity activity) {
        return activity.presenter;
    }

    public static Context getUnlockPrefContext(DailyQuestionActivity activity) {
        return activity.context;
    }

    /**
     * Sets only the flags that reuse an instance already on top of the stack; the caller must add
     * the "transPackage" extra, because onCreate finishes without it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DailyQuestionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Called once from onCreate after title and presenter are set, since it shows the title and
     * its click handlers call the presenter.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyQuestionActivity.this.finish();
            }
        });
        contentText = findViewById(R.id.text);
        idText = findViewById(R.id.text1);
        difficultyText = findViewById(R.id.text2);
        analysisButton = findViewById(R.id.analysis);
        mistakeButton = findViewById(R.id.mistake);
        submitButton = findViewById(R.id.btn_submit);
        // Action buttons stay hidden until bindQuestion decides which ones the loaded question
        // needs.
        analysisButton.setVisibility(View.GONE);
        mistakeButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        // Paging slop makes the list start a scroll only after a larger finger movement, suited to
        // page-by-page swiping.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The snap helper settles each fling on one page, so the first visible position once
        // scrolling goes idle is the page the user landed on.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The layout manager returns -1 when no item is laid out, which the next line
                    // skips; the question is only re-shown when the page actually changed.
                    int firstVisibleCompletely = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleCompletely < 0) return;
                    if (currentIndex != firstVisibleCompletely) {
                        showQuestion(firstVisibleCompletely);
                    }
                }
            }
        });
        pagerAdapter = new QuestionPagerAdapter();
        pagerAdapter.setExamMode(false);
        pagerAdapter.setListener(this);
        recyclerView.setAdapter(pagerAdapter);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswers();
            }
        });
        // The question-card text view is reused as a link to the full question screen, with its
        // drawables removed.
        TextView textView = findViewById(R.id.questions_card);
        textView.setText("更多题目");
        textView.setTextColor(ThemeColorUtil.resolveColor(context, R.attr.textColorThird, R.color.textColorThird));
        textView.setCompoundDrawables(null, null, null, null);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionActivity.start(v.getContext());

            }
        });
        analysisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is loaded yet, so there is no current question to act on.
                if (questions == null || questions.size() == 0)
                    return;
                String currentQueId = questions.get(currentIndex).getQuestion_id();
                QuestionResponse response = responses.get(currentQueId);
                if (response == null) {
                    return;
                }
                // Analysis is available when its HTML came back or the question is already paid
                // for; then the current page's inner list is smooth-scrolled so the analysis item
                // lands at the top.
                if (response.getHtml_analysis() != null || response.getPaid_result() == 1) {
                    QuestionPagerAdapter.QuestionListVH holder = (QuestionPagerAdapter.QuestionListVH)
                            recyclerView.findViewHolderForAdapterPosition(currentIndex);
                    if (holder == null) {
                        return;
                    }
                    // -1 means the adapter holds no analysis item for this question, so there is
                    // nothing to scroll to.
                    int clickRadioIndex = pagerAdapter.getAnalysisPosition(questions.get(currentIndex).getQuestion_id());
                    if (clickRadioIndex == -1) {
                        return;
                    }
                    RecyclerView linkedRecyclerView = holder.recyclerView;
                    // SNAP_TO_START aligns the target item with the top of the list instead of the
                    // nearest visible edge.
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(clickRadioIndex);
                    linkedRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                } else {
                    //解锁解析
                    SpUtil.getInt(context, PrefKeys.KEY_ANALYSIS_UNLOCK_TIP, 1);
                    // The price is kept for the success toast in onAnalysisResult; pendingUnlock
                    // is not set here, so a successful unlock only reloads the question.
                    pendingPrice = response.getPrice();
                    presenter.unlockAnalysis(currentQueId);
                }
            }
        });
        mistakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions == null || questions.size() == 0)
                    return;
                String currentQueId = questions.get(currentIndex).getQuestion_id();
                QuestionResponse response = responses.get(currentQueId);
                if (response == null) {
                    return;
                }
                // A question without analysis, or with its analysis already unlocked, is added
                // directly; otherwise the analysis is unlocked first and pendingUnlock makes a
                // successful onAnalysisResult add the note.
                if (!response.isHasAnalysis()) {
                    //添加错题本
                    addMistakeNote(currentQueId);
                } else if (response.getHtml_analysis() != null) {
                    //添加错题本
                    addMistakeNote(currentQueId);
                } else {
                    //解锁解析
                    SpUtil.getInt(context, PrefKeys.KEY_ANALYSIS_UNLOCK_TIP, 1);
                    pendingPrice = response.getPrice();
                    pendingUnlock = true;
                    presenter.unlockAnalysis(currentQueId);
                }
            }
        });
    }

    /**
     * Records the previous index before overwriting currentIndex, shows the cached question or
     * asks the presenter to load it, then checks the page that was left. Example: swiping from
     * page 0 to page 1 binds question 1 and then runs checkUnsavedAnswer(0).
     */
    private void showQuestion(int index) {
        int preIndex = currentIndex;
        currentIndex = index;
        // Shows the 1-based question number.
        contentText.setText((currentIndex + 1) + "");
        String questionId = questions.get(currentIndex).getQuestion_id();
        if (responses.get(questionId) == null) {
            presenter.loadQuestion(questionId);
        } else {
            bindQuestion(responses.get(questionId));
        }
        // Runs after the new page is shown, so the warning dialog offers a way back instead of
        // blocking the switch.
        checkUnsavedAnswer(preIndex);
    }

    /**
     * Sets the header texts and the visibility, weight and enabled state of the three buttons from
     * one response.
     */
    private void bindQuestion(QuestionResponse question) {
        idText.setText("ID " + question.getQuestion_id());
        difficultyText.setText("难度 " + question.getDiffcult());
        // A question already answered right cannot be resubmitted; submitAnswers also returns
        // early for it.
        if (question.getIs_right() == 1) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
        boolean isAnswered = question.isSubmitted();
        // With analysis all three buttons share the row in 1.5 : 1 : 1 weights; without it the
        // analysis button is gone and submit and mistake split the row evenly.
        if (question.isHasAnalysis()) {
            analysisButton.setVisibility(View.VISIBLE);
            mistakeButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) mistakeButton.getLayoutParams()).weight = 1.0f;
            ((LinearLayout.LayoutParams) analysisButton.getLayoutParams()).weight = 1.0f;
            // Analysis can be opened only after the question has been submitted; a disabled button
            // is dimmed to 30% opacity.
            if (isAnswered) {
                analysisButton.setEnabled(true);
                analysisButton.setAlpha(1.0f);
            } else {
                analysisButton.setEnabled(false);
                analysisButton.setAlpha(0.3f);
            }
        } else {
            analysisButton.setVisibility(View.GONE);
            mistakeButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).weight = 1.0f;
            ((LinearLayout.LayoutParams) mistakeButton.getLayoutParams()).weight = 1.0f;
        }
        // The mistake button follows the same submitted-only rule whether or not the question has
        // analysis.
        if (isAnswered) {
            mistakeButton.setEnabled(true);
            mistakeButton.setAlpha(1.0f);
        } else {
            mistakeButton.setEnabled(false);
            mistakeButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_questions_phy);
        // The screen cannot work without the trans package, so a missing extra or a null value
        // ends it before any view or presenter is created.
        if (getIntent().hasExtra("transPackage")) {
            transPackage = getIntent().getExtras().getParcelable("transPackage");
        } else {
            finish();
            return;
        }
        if (null == transPackage) {
            finish();
            return;
        }

        title = transPackage.getTitle();

        presenter = new QuestionPresenter(this, this);
        // serializeNulls keeps sub-answers whose answer is null in the JSON instead of dropping
        // the key.
        gson = new GsonBuilder().serializeNulls().create();
        userToken = App.getInstance().getWebBaseUrl();
        initViews();
        // The result arrives in onQuestionLoaded.
        presenter.loadDailyQuestion(userToken);
    }

    @Override
    public void onQuestionDetailLoaded(QuestionResponse question, int code, String errorMsg) {

    }

    @Override
    public void onReportProblem() {
        if (!App.getInstance().isLogin()) {
            LoginActivity2.start(context, "daily_question", REQUEST_LOGIN, false);
            return;
        }
        String questionId = questions.get(currentIndex).getQuestion_id();
        QuesReportProblemDialog dialog = new QuesReportProblemDialog();
        dialog.setQuestion(questionId, transPackage.getParentTitle() + "_" + transPackage.getTitle(), currentIndex + 1);
        dialog.display(getSupportFragmentManager());
    }


    /**
     * Posts answerJson under the daily practice label; the result comes back in onSubmitResult.
     */
    private void sendAnswer() {
        Logger2.debug(TAG, "answerJson = " + answerJson);
        presenter.submitAnswer(answerJson, "每日一练");
    }

    /**
     * Requires login, a loaded response and a question not yet answered right. Builds one
     * AnswerRequest whose sub_answers hold an {id, answer} map per sub-question, then either sends
     * it, asks for confirmation when required parts are empty, or refuses when nothing objective
     * was selected.
     */
    private void submitAnswers() {
        if (!App.getInstance().isLogin()) {
            LoginActivity2.start(context, "daily_question", REQUEST_LOGIN, false);
            return;
        }
        String queId = questions.get(currentIndex).getQuestion_id();
        if (responses.get(queId) == null) {
            return;
        }
        QuestionResponse question = responses.get(queId);
        if (question.getIs_right() == 1) {
            return;
        }
        answerJson = "";
        List<AnswerRequest> answers = new ArrayList<>();
        AnswerRequest answer = new AnswerRequest();
        answer.id = queId;

        // One map per sub-question, in index order, with its index as "id".
        List<Map<String, Object>> subList = new ArrayList<>();
        //没有一个填写答案
        boolean isNoAnswer = true;
        //小题数目
        int questionCount = question.getHtml_subquestion().size();
        //已回答的数目
        int answered = 0;
        //需要作答的数目
        int unAnswer = 0;
        //需要作答且已填写的数目
        int filled = 0;
        // Counts subjective sub-questions; when it equals the sub-question total the submission
        // needs no selections at all.
        int subAnswered = 0;
        int[] subType = question.getQuestion_type();
        // 取出选中的答案
        QuestionCacheEntry entry = QuestionCache.getInstance().getById(queId);
        SparseArray<Object> checkedList = null;
        if (entry != null) {
            checkedList = entry.answers;
        }
        for (int i = 0; i < questionCount; i++) {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("id", i);
            Object selectedAnswer = null;
            if (checkedList != null) {
                selectedAnswer = checkedList.get(i);
            }
            // Type 4 sub-questions are sent with answer 0 and never count as needing input.
            if (subType[i] == 4) {
                // 主观题
                paramsMap.put("answer", 0);
            } else if (selectedAnswer != null) {
                paramsMap.put("answer", selectedAnswer);
                answered++;
            } else {
                // An unselected objective part still sends an explicit null, which the
                // serializeNulls Gson keeps.
                paramsMap.put("answer", null);
            }

            subList.add(paramsMap);

            if (subType[i] == 4) {
                subAnswered++; // 主观题数目
                continue;
            }
            // After an earlier submission only parts that have a user-answer record with answered
            // == 0 still need input; parts without a record or already answered are skipped.
            if (question.isSubmitted()) {
                if (null == question.getUserAnswer(i)) {
                    continue;
                }
                if (question.getUserAnswer(i).getAnswered() != 0){
                    continue;
                }
            }
            // unAnswer counts parts still needing input and filled those among them that have a
            // selection; the send decision compares the two.
            unAnswer++;
            if (null != selectedAnswer) {
                filled++;
            }

        }
        //如果有一个选中
        if (answered > 0) {
            isNoAnswer = false;
        }
        // 是否全部为主观题
        boolean onlySubAnswered = subAnswered == question.getHtml_subquestion().size();
        // 没有答案，并且不全是主观题时
        if (isNoAnswer && !onlySubAnswered) {
            new MaterialDialog.Builder(context)
                    .content("请填写答案后再提交")
                    .positiveText("确定")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .show();
            return;
        }

        answer.sub_answers = subList;
        answers.add(answer);
        answerJson = gson.toJson(answers);

        // Example: unsubmitted types [1, 4, 1] with only part 0 selected give unAnswer 2 and
        // filled 1, so the confirm dialog appears; selecting part 2 as well makes filled 2 and the
        // answer is sent at once.
        if (onlySubAnswered || unAnswer <= filled) {
            pendingAnswerId = queId;
            sendAnswer();
        } else {
            new MaterialDialog.Builder(context)
                    .content("您仍有问题未作答，确定提交答案吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            pendingAnswerId = queId;
                            sendAnswer();
                        }
                    })
                    .show();
        }
    }


    @Override
    public void onSubmitResult(SubmitResponse response, int code, String errorMsg) {
        if (errorMsg != null) {
            App.getInstance().showMessage(errorMsg);
            return;
        } else {
            if (response != null) {
                String allAwardsDes = response.getAllAwardsDes();
                if (!TextUtils.isEmpty(allAwardsDes)) {
                    // Prefixes the combined awards text with the subject of the first award, so
                    // getAwards must hold an element whenever that text is non-empty.
                    final String awardText = response.getAwards().get(0).subject + allAwardsDes;
                    App.getInstance().showToast(awardText, Toast.LENGTH_SHORT);
                }
                if (response.getAchievements().size() > 0) {
                    final SubmitResponse.Achieve mAchieve = response.getAchievements().get(0);
                    // 查找对应的成就
                    Iterator<AchievementItem> iterator = AchievementFactory.getAchievements().iterator();
                    while (iterator.hasNext() && !iterator.next().name.equals(mAchieve.current.title)) {
                    }

                    // The dialog is shown before its icon and texts are set.
                    final ExerciseAchieveDialog mExerciseAchieveDialog = new ExerciseAchieveDialog(context);
                    mExerciseAchieveDialog.show();
                    mExerciseAchieveDialog.setIcon(mAchieve.current.large_icon_colour);
                    mExerciseAchieveDialog.setTitle("恭喜你,获得成就 “" + mAchieve.current.title + "”");
                    mExerciseAchieveDialog.setContent1(mAchieve.current.explain + "\n" + mAchieve.current.description);
                    mExerciseAchieveDialog.setContent2("下一成就 “" + mAchieve.next.title + "”\n" + mAchieve.next.explain);
                    // Sharing needs user info for the link; without it the click does nothing. The
                    // link joins the web base url, the user id and the achievement id.
                    mExerciseAchieveDialog.setShareClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareParams shareContent = new ShareParams();
                            shareContent.title = "我在「星辰课堂」获得了成就“" + mAchieve.current.title + "”";
                            shareContent.description = "";
                            UserInfo userInfo = App.getInstance().getUserInfo();
                            if (userInfo == null) {
                                return;
                            }
                            shareContent.url = App.getInstance().getWebBaseUrl() + "User/shareAchieve/" + userInfo.getUser_id() + "/" + mAchieve.current.achievement_id;
                            ShareHelper.share(DailyQuestionActivity.this, new ShareExecutor(shareContent));
                        }
                    });

                }
            }
        }
        // Reload through the presenter; its onQuestionLoaded recomputes the statuses and re-shows
        // page 0.
        presenter.loadDailyQuestion(userToken);
    }

    @Override
    public void onQuestionListLoaded(List<QuestionsResponse.Question> questions, int code, String errorMsg) {

    }

    @Override
    public void onQuestionLoaded(List<QuestionResponse> questions, int code, String errorMsg) {
        if (errorMsg != null) {
            App.getInstance().showMessage(errorMsg);
        } else {
            this.questions = new ArrayList<>();

            // Only the first response is used, so the list must be non-empty and the pager holds
            // exactly one page here.
            QuestionResponse response = questions.get(0);
            QuestionsResponse.Question question = new QuestionsResponse.Question();
            question.setQuestion_id(response.getQuestion_id());
            question.setIs_right(response.getIs_right());
            question.setSkipped(response.getSkipped());
            question.setSubmitted(response.isSubmitted());
            question.setPaid_result(response.getPaid_result());
            this.questions.add(question);
            pagerAdapter.setData(this.questions);
            this.responses.put(response.getQuestion_id(), response);
            List<QuestionCacheEntry> entries = new ArrayList<>();
            // Status follows statusByIndex: 2 when is_right is 1, 0 when not submitted, otherwise
            // 3; e.g. submitted with is_right 0 gives 3. Each page also gets a QuestionCacheEntry.
            for (int i = 0; i < this.questions.size(); i++) {
                indexById.put(this.questions.get(i).getQuestion_id(), i);
                int res = 3; // 已提交但未答对
                if (this.questions.get(i).getIs_right() == 1) {
                    res = 2;
                } else if (!this.questions.get(i).isSubmitted()) {
                    res = 0;
                }
                this.statusByIndex.put(i, res);
                QuestionCacheEntry entry = new QuestionCacheEntry();
                entry.index = i;
                entry.questionId = this.questions.get(i).getQuestion_id();
                entry.isRight = this.questions.get(i).getIs_right();
                entry.submitted = this.questions.get(i).isSubmitted();
                entries.add(entry);
            }
            // Replaces the shared cache, so checkUnsavedAnswer's getByIndex finds an entry for
            // every page.
            QuestionCache.getInstance().setEntries(entries);
            this.questionCount = this.questions.size();
            contentText.setVisibility(View.GONE);
            pagerAdapter.updateQuestion(question.getQuestion_id(), response);
            int index = indexById.get(question.getQuestion_id());
            int statusIndex = 3;
            if (question.getIs_right() == 1) {
                statusIndex = 2;
            } else if (!question.isSubmitted()) {
                statusIndex = 0;
            }
            this.statusByIndex.put(index, statusIndex);
            String beginId = this.questions.get(0).getQuestion_id();
            // showQuestion checks the old currentIndex against the statuses just rebuilt, so after
            // a successful submit page 0 is no longer 0 and no warning appears.
            this.currentIndex = 0;
            layoutManager.scrollToPosition(0);
            showQuestion(currentIndex);
        }
    }

    /**
     * Warns only when the tip preference is on (default 1), the page left still has status 0 and
     * its cache entry holds at least one answer. Confirming keeps the new page and stores 0 when
     * "don't remind" is ticked, 1 otherwise; cancelling goes back to the old page.
     */
    private void checkUnsavedAnswer(final int pre) {
        if (SpUtil.getInt(context, PrefKeys.KEY_UNSUBMITTED_TIP, 1) == 1) {
            //如果打开了开关
            if (statusByIndex.get(pre) != 0) {
                // 当前题目已提交
                return;
            }
            // getByIndex must return an entry for pre, which onQuestionLoaded's setEntries
            // provides for every page.
            if (QuestionCache.getInstance().getByIndex(pre).answers.size() > 0) {
                final int index = pre;
                new MaterialDialog.Builder(context)
                        .content("您输入的答案尚未提交，确定切换到新题目吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .checkBoxPrompt("不再提醒", false, null)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                if (dialog.isPromptCheckBoxChecked()) {
                                    SpUtil.putInt(context, PrefKeys.KEY_UNSUBMITTED_TIP, 0);
                                } else {
                                    SpUtil.putInt(context, PrefKeys.KEY_UNSUBMITTED_TIP, 1);
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // showQuestion is called directly so currentIndex and the header
                                // follow the jump back; it also runs this check for the page being
                                // left.
                                layoutManager.scrollToPosition(index);
                                showQuestion(index);
                            }
                        })
                        .show();
            }
        }
    }

    // 提交请求，获取的点赞等数据更新
    @Override
    public void onVoteUpdated(String questionId, int code, int type, int count) {
        if (code != 1) {
            return;
        }
        QuestionResponse question = responses.get(questionId);
        // The id must have been loaded, since unboxing a missing position would fail.
        int pos = indexById.get(questionId);
        // yes 点赞操作
        if (type == 100) {
            if (question.getSelf_top() == 1) {
                question.setSelf_top(0);
            } else {
                question.setSelf_top(1);
            }
            question.setTop(count);
            QuestionPagerAdapter.QuestionListVH holder = (QuestionPagerAdapter.QuestionListVH)
                    recyclerView.findViewHolderForAdapterPosition(pos);
            // When the page is not laid out only the cached response changes and the adapter is
            // not updated.
            if (holder == null) {
                return;
            }
            QuestionDetailAdapter.TitleItemVH titleHolder = (QuestionDetailAdapter.TitleItemVH) holder.recyclerView.findViewHolderForAdapterPosition(0);
            titleHolder.topCountView.setText(count + "");
            titleHolder.topCountView.playChangeAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pagerAdapter.updateQuestion(questionId, question);
                }
            });
            if (question.getSelf_top() == 1) {
                titleHolder.topIcon.setImageResource(R.drawable.icon_useful_active);
            } else {
                titleHolder.topIcon.setImageResource(R.drawable.icon_useful_nor);
            }

        }
        // 推荐
        else if (type == 101) {
            if (question.getSelf_interesting() == 1) {
                question.setSelf_interesting(0);
            } else {
                question.setSelf_interesting(1);
            }
            question.setInteresting(count);
            QuestionPagerAdapter.QuestionListVH holder = (QuestionPagerAdapter.QuestionListVH)
                    recyclerView.findViewHolderForAdapterPosition(pos);
            if (holder == null) {
                return;
            }
            QuestionDetailAdapter.TitleItemVH titleHolder = (QuestionDetailAdapter.TitleItemVH) holder.recyclerView.findViewHolderForAdapterPosition(0);
            titleHolder.interestingCountView.setText(count + "");
            titleHolder.interestingCountView.playChangeAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pagerAdapter.updateQuestion(questionId, question);
                }
            });
            if (question.getSelf_interesting() == 1) {
                titleHolder.interestingIcon.setImageResource(R.drawable.icon_fine_active);
            } else {
                titleHolder.interestingIcon.setImageResource(R.drawable.icon_fine_nor);
            }
        }
    }


    @Override
    public void onTopClick(View v, int position) {
        String queId = questions.get(currentIndex).getQuestion_id();
        int type = 1;
        QuestionResponse resp = responses.get(queId);
        if (resp.getSelf_top() == 1) {
            type = -1;
        }
        presenter.voteTop(queId, type);
    }

    @Override
    public void onInterestingClick(View v, int position) {
        String queId = questions.get(currentIndex).getQuestion_id();
        int type = 1;
        QuestionResponse resp = responses.get(queId);
        if (resp.getSelf_interesting() == 1) {
            type = -1;
        }
        presenter.voteInteresting(queId, type);
    }

    @Override
    public <T> Observable.Transformer<T, T> composeTransformer() {
        return this.bindToLifecycle();
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle(@NonNull ActivityEvent event) {
        return bindUntilEvent(event);
    }


    @Override
    public void onMoreQuestionsLoaded(List<QuestionResponse> list, int i, String msg) {

    }

    /**
     * Posts the id to the mistake-note API on the schedulers from RxSchedulers; code 1 opens the
     * add-note dialog for that id, any other code shows the server message, and errors go to
     * ZXSubscriber's own handling.
     */
    private void addMistakeNote(final String id) {
        ApiClient.getInstance()
                .create(MistakeNoteApi.class)
                .addMistake(id)
                .compose(RxSchedulers.create())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            AddMistakeNoteDialog addMistakeNoteDialog = new AddMistakeNoteDialog();
                            addMistakeNoteDialog.showDialog(getSupportFragmentManager());
                            addMistakeNoteDialog.setQuestionId(id);
                        } else {
                            App.getInstance().showMessage(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && data != null) {
            if (data.getExtras().getInt("success") == 1) {
                presenter.loadDailyQuestion(userToken);
            }
        }
    }

    @Override
    public void onAnalysisResult(String questionId, int code, String msg) {
        if (code != 1) {
            pendingUnlock = false;
            if (!TextUtils.isEmpty(msg)) {
                if ("已经查看过此题解析".equals(msg)) {
                    App.getInstance().showToast(msg, Toast.LENGTH_SHORT);
                    return;
                } else if ("此题没有解析".equals(msg)) {
                    App.getInstance().showToast(msg, Toast.LENGTH_SHORT);
                    return;
                }
            }
            //弹出余额不足对话框
            QuestionResponse response = responses.get(questionId);
            new MaterialDialog.Builder(context)
                    .title("您的质子数不足")
                    .content("看解析需要花费" + response.getPrice() + "个质子。上传头像赠送50个质子")
                    .positiveText("好的")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialogInterface, @NonNull DialogAction which) {
                            UserInfo userInfo = App.getInstance().getUserInfo();
                            if (userInfo != null) {
                                EditUserInfoActivity.start(context, userInfo, App.getInstance().getRole());
                            }
                            dialogInterface.dismiss();
                        }
                    })
                    .show();

        } else {
            // Reloading brings the unlocked analysis; the toast reports the price saved when the
            // button was pressed, which is then cleared.
            presenter.loadQuestion(questionId);
            App.getInstance().showToast("已获得解析，质子-" + pendingPrice, Toast.LENGTH_SHORT);
            pendingPrice = 0;
            if (pendingUnlock) {
                addMistakeNote(questionId);
            }
        }
        // Every path that reaches here leaves pendingUnlock false for the next unlock.
        pendingUnlock = false;
    }


    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onDataLoaded(QuestionContract.Presenter data) {

    }


    @Override
    public void showImage(String url) {
        String uri = ApiConfig.getImageBaseUrl() + url;
        List<BaseImageItem> data = new ArrayList<>();
        UrlFileImageItem item = new UrlFileImageItem();
        item.setUrl(uri);
        data.add(item);
        ImageViewerAty.start(this, data, 0);
    }

    @Override
    public void showLoading(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Builds the trans package onCreate needs, titled with the daily practice label and question
     * index 0, and launches the activity.
     */
    public static void start(Context context) {
        ExerciseTransPackage etp = new ExerciseTransPackage();
        etp.setTitle("每日一练");
        etp.setQuestion_index(0);
        Intent intent = new Intent(context, DailyQuestionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("transPackage", etp);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // 根据题目状态修改题号样式
    private void updateScoreStyle() {
        // Reads the status of currentIndex, which must be present in the map: 2 and 3 give a white
        // badge with a 1 dp outline and matching text color, anything else a filled badge with no
        // stroke; corners are always 2 dp.
        int status = statusByIndex.get(currentIndex);
        if (status == 2) {
            // 答对
            contentText.setCorner(DensityUtils.dp2px(context, 2));
            contentText.setSolid(Color.parseColor("#ffffff"));
            contentText.setStrokeColor(Color.parseColor("#06B996"));
            contentText.setStrokeWidth(DensityUtils.dp2px(context, 1));
            contentText.setTextColor(Color.parseColor("#06B996"));
        } else if (status == 3) {
            // 答错
            contentText.setCorner(DensityUtils.dp2px(context, 2));
            contentText.setSolid(Color.parseColor("#ffffff"));
            contentText.setStrokeColor(Color.parseColor("#E33F3D"));
            contentText.setStrokeWidth(DensityUtils.dp2px(context, 1));
            contentText.setTextColor(Color.parseColor("#E33F3D"));
        } else {
            contentText.setCorner(DensityUtils.dp2px(context, 2));
            contentText.setSolid(Color.parseColor("#7385D0"));
            contentText.setStrokeWidth(0);
            contentText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

}
