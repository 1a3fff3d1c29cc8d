/*
 * Runs a screen of physics questions for one exercise section, shown one per page in a horizontal
 * pager, where the user answers, submits, pays to unlock an analysis and adds a question to the
 * mistake notebook. onCreate asks the presenter for the question list. showQuestions then fills
 * the shared index, status and answer-cache tables and opens the starting page through
 * selectQuestion. selectQuestion either binds a detail already held in responseMap or asks the
 * presenter for it; the reply arrives in showQuestion. Answers typed on a page sit in CacheManager
 * entries, which submitAnswers turns into JSON for postAnswers. showSubmitResult and showResult
 * reload the question so the page reflects the new state.
 */
package com.melrato.app.activity.study.question;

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

import com.afollestad.materialdialogs.MaterialDialog;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.user.EditUserInfoActivity;
import com.melrato.app.adapter.question.QuestionDetailAdapter;
import com.melrato.app.adapter.question.QuestionPagerAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.exercise.ExerciseTransPackage;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.bean.exercise.SubmitResponse;
import com.melrato.app.bean.exercise.question.AnswerRequest;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.function.imageviewer.ImageViewerAty;
import com.melrato.app.function.imageviewer.imageitem.BaseImageItem;
import com.melrato.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.better_recyclerview.BetterRecyclerView;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.AddMistakeNoteDialog;
import com.melrato.app.widget.dialog.ExerciseAchieveDialog;
import com.melrato.app.widget.dialog.QuesReportProblemDialog;
import com.melrato.app.widget.dialog.QuestionsCardPHYDialog;

import app.api.QuestionApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.exercise.mvp.ExerciseContract;
import app.exercise.mvp.ExercisePresenterImpl;
import app.achievement.data.AchievementFactory;
import app.achievement.data.AchievementItem;
import app.skilltree.cache.CacheEntry;
import app.skilltree.cache.CacheManager;
import app.navigator.OnTitleClickListener;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.subject.SubjectRepository;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.SpUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

/**
 * Description: 物理题目详情页
 */
public class DoQuestionsPHYAty extends BaseActivity implements ExerciseContract.ExerciseView, QuestionPagerAdapter.ItemActionListener {
    public static final String TAG = DoQuestionsPHYAty.class.getSimpleName();
    /**
     * 页面中的题目总数
     */
    public int questionCount = 0;
    /**
     * 当前页面中的题目位置
     */
    public int currentIndex = 0;
    /**
     * Parcelable read from the launching intent; it supplies the child id whose questions are
     * loaded, the parent id and child id stored as progress, the titles and the starting question
     * position.
     */
    public ExerciseTransPackage transPackage;
    public ProgressBar progressBar;
    public TextView tvTitle;
    public SuperTextView tvIndex;
    public TextView tvId;
    public TextView tvDifficulty;
    public StateButton btnAnalysis;
    public StateButton btnMistake;
    public StateButton btnSubmit;
    /**
     * Outer horizontal pager with one page per question; each page's view holder carries its own
     * inner RecyclerView (vh.recyclerView), which the analysis button and the like/useful handlers
     * reach into.
     */
    public BetterRecyclerView recyclerView;
    public String title = "";
    public QuestionPagerAdapter pagerAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * 缓存网络请求得到的题目详情
     */
    public Map<String, QuestionResponse> responseMap = new HashMap<>();
    /**
     * 题目 id 在当前页面中的位置
     */
    public Map<String, Integer> questionIdToIndex = new HashMap<>();
    public SparseArray<Integer> sparseIndexMap = new SparseArray<>();
    /**
     * 题目列表
     */
    public List<QuestionsResponse.Question> questions = new ArrayList<>();
    /**
     * Built in onCreate with this activity as its view, so every request it runs answers through
     * one of the show* callbacks below.
     */
    public ExercisePresenterImpl presenter;
    /**
     * serializeNulls makes Gson keep "answer": null for blank sub-answers in the submitted JSON
     * instead of dropping the key.
     */
    public Gson gson;
    /**
     * 待提交的答案
     */
    public String answerJson;
    /**
     * 最近提交答案的题目 id
     */
    public String submitQuestionId;

    /**
     * 获取解析后是否将题目加入错题本
     */
    public boolean pendingAddMistake = false;
    /**
     * 解析所需的花费
     */
    public int pendingAnalysisCost = 0;

    /**
     * 题目状态：0 未提交，2 正确，3 错误
     */
    public Map<Integer, Integer> statusByIndex = new HashMap<>();

    /**
     * Puts the package under the key "transPackage", which onCreate requires; an intent without it
     * makes the activity finish at once.
     */
    public static void start(Context context, ExerciseTransPackage transPackage) {
        Intent intent = new Intent(context, DoQuestionsPHYAty.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("transPackage", transPackage);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_questions_phy);
        // Both a missing extra and a null parcelable end the screen before any view or presenter
        // work, so the rest of the class can assume transPackage is non-null.
        if (!getIntent().hasExtra("transPackage")) {
            finish();
            return;
        }

        transPackage = getIntent().getExtras().getParcelable("transPackage");
        if (transPackage == null) {
            finish();
            return;
        }

        title = transPackage.getTitle();
        presenter = new ExercisePresenterImpl(this, this);
        gson = new GsonBuilder().serializeNulls().create();
        // initViews must run before loadQuestions, because showQuestions uses pagerAdapter,
        // layoutManager and tvIndex, which are created there.
        initViews();
        // The child id is turned into a String by concatenation; the list comes back in
        // showQuestions.
        presenter.loadQuestions("" + transPackage.getChild_id());
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvIndex = findViewById(R.id.text);
        tvId = findViewById(R.id.text1);
        tvDifficulty = findViewById(R.id.text2);
        btnAnalysis = findViewById(R.id.analysis);
        btnMistake = findViewById(R.id.mistake);
        btnSubmit = findViewById(R.id.btn_submit);
        // All three action buttons stay hidden until bindQuestion receives a loaded question
        // detail and decides which of them to show.
        btnAnalysis.setVisibility(View.GONE);
        btnMistake.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        // TOUCH_SLOP_PAGING makes a drag need a larger move before the pager starts scrolling.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        layoutManager = new LinearLayoutManager(DoQuestionsPHYAty.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // PagerSnapHelper settles every fling on a single page, so once scrolling is idle the
        // first visible position is the page the user is on.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Selection happens only when scrolling stops, not during the drag, and only if
                // the page changed, so a drag that snaps back to the same page does not reload it
                // or raise the unsaved-answer prompt.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int index = layoutManager.findFirstVisibleItemPosition();
                    // findFirstVisibleItemPosition gives a negative value (NO_POSITION) when
                    // nothing is laid out yet, for example before the list arrives.
                    if (index < 0) {
                        return;
                    }

                    if (currentIndex != index) {
                        selectQuestion(index);
                    }
                }
            }
        });

        pagerAdapter = new QuestionPagerAdapter();
        // Routes the page callbacks (footer report, like, useful, image tap, answer change) back
        // to this activity.
        pagerAdapter.setListener(this);
        recyclerView.setAdapter(pagerAdapter);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswers();
            }
        });

        findViewById(R.id.questions_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions == null) {
                    return;
                }
                // Builds one card item per question with status 0 not filled, 1 filled but not
                // submitted, 2 correct or 3 submitted and wrong; value 1 is computed only here and
                // never stored in statusByIndex.
                List<QuestionsCardPHYDialog.QuestionItem> questionItems = new ArrayList<>();
                for (int i = 0; i < questions.size(); i++) {
                    QuestionsResponse.Question question = questions.get(i);
                    QuestionsCardPHYDialog.QuestionItem questionItem = new QuestionsCardPHYDialog.QuestionItem();
                    questionItem.number = i;
                    questionItem.content = question.getQuestion_id();
                    if (i == currentIndex) {
                        questionItem.selected = true;
                    }
                    questionItem.status = 0;
                    if (question.isSubmitted()) {
                        //已提交答案
                        if (question.getIs_right() == 1) {
                            //已正确
                            questionItem.status = 2;
                        } else {
                            //已错误
                            questionItem.status = 3;
                        }
                    } else {
                        //未提交答案，进度栏中判断用户是否填写答案
                        CacheEntry entry = CacheManager.getInstance().getEntryByName(question.getQuestion_id());
                        // An unsubmitted question counts as filled when its cache entry, found by
                        // question id, holds at least one sub-answer in extras.
                        if (null != entry && entry.extras.size() > 0) {
                            //已填写
                            questionItem.status = 1;
                        } else {
                            //未填写
                            questionItem.status = 0;
                        }
                    }
                    questionItems.add(questionItem);
                }

                final QuestionsCardPHYDialog questionsCardDialog = new QuestionsCardPHYDialog();
                questionsCardDialog.showDialog(getSupportFragmentManager());
                questionsCardDialog.setData(questionItems, title, currentIndex, 0, false);
                questionsCardDialog.setItemClickListener(new OnTitleClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        questionsCardDialog.dismiss();
                        // An instant jump does not pass through the drag-and-settle path of the
                        // scroll listener, so the chosen page is selected explicitly right after
                        // it.
                        layoutManager.scrollToPositionWithOffset(position, 0);
                        selectQuestion(position);
                    }
                });
            }
        });

        btnAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == questions || questions.size() == 0) {
                    return;
                }
                String questionId = questions.get(currentIndex).getQuestion_id();
                QuestionResponse response = responseMap.get(questionId);
                if (null == response) {
                    return;
                }
                // An analysis counts as already available when its HTML has been loaded or
                // paid_result is 1; the button then only scrolls the current page's inner list
                // instead of charging again.
                if (response.getHtml_analysis() != null || response.getPaid_result() == 1) {
                    // The view holder is null when the current page is not laid out, in which case
                    // the tap does nothing.
                    QuestionPagerAdapter.QuestionListVH vh =  (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(currentIndex);
                    if (null == vh) {
                        return;
                    }
                    RecyclerView rv = vh.recyclerView;
                    // The target is the position pagerAdapter reports for this question id; -1
                    // means it has no such item, and nothing scrolls.
                    int pos = pagerAdapter.getPosition(questions.get(currentIndex).getQuestion_id());
                    if (pos == -1) {
                        return;
                    }
                    // SNAP_TO_START puts the target item's top at the top of the inner list rather
                    // than scrolling just far enough to show it.
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(activity) {
                        @Override
                        public int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(pos);
                    rv.getLayoutManager().startSmoothScroll(smoothScroller);
                    return;
                }
                // KEY_QUESTION_UNLOCK defaults to 1, which means ask first; ticking the dialog's
                // checkbox stores 0, and later taps then pay without asking.
                int unlockSwitch = SpUtil.getInt(activity, PrefKeys.KEY_QUESTION_UNLOCK, 1);
                // The price is saved before paying so that showResult can show the amount spent in
                // its success toast.
                pendingAnalysisCost = response.getPrice();
                if (unlockSwitch == 1) {
                    new MaterialDialog.Builder(activity)
                            .content("看解析需花费" + response.getPrice() + "个质子")
                            .positiveText("确定")
                            .negativeText("取消")
                            .checkBoxPrompt("不再提醒", false, null)
                            .positiveColor(getResources().getColor(R.color.themeColor))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                                    presenter.payForAnalysis(questionId);
                                    boolean isCheck = dialog.isPromptCheckBoxChecked();
                                    SpUtil.putInt(activity, PrefKeys.KEY_QUESTION_UNLOCK, isCheck ? 0 : 1);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    presenter.payForAnalysis(questionId);
                }
            }
        });

        btnMistake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == questions || questions.size() == 0) {
                    return;
                }
                String questionId = questions.get(currentIndex).getQuestion_id();
                QuestionResponse response = responseMap.get(questionId);
                if (null == response) {
                    return;
                }
                // Three cases: a question with no analysis, or one whose analysis is already
                // loaded, goes straight to the notebook; otherwise the analysis is bought first
                // and the notebook add waits for showResult.
                if (!response.isHasAnalysis()) {
                    addMistakeNote(questionId);
                } else if (response.getHtml_analysis() != null) {
                    addMistakeNote(questionId);
                } else {
                    int unlockSwitch = SpUtil.getInt(activity, PrefKeys.KEY_QUESTION_UNLOCK, 1);
                    pendingAnalysisCost = response.getPrice();
                    if (unlockSwitch == 1) {
                        new MaterialDialog.Builder(activity)
                                .content("尚未获取解析，是否花费" + response.getPrice() + "个质子获取解析，并将题目加入错题本")
                                .positiveText("确定")
                                .negativeText("取消")
                                .checkBoxPrompt("不再提醒", false, null)
                                .positiveColor(getResources().getColor(R.color.themeColor))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                                        // The flag is set before the payment request so it is
                                        // already true when showResult handles the reply and calls
                                        // addMistakeNote.
                                        pendingAddMistake = true;
                                        presenter.payForAnalysis(questionId);
                                        boolean isCheck = dialog.isPromptCheckBoxChecked();
                                        SpUtil.putInt(activity, PrefKeys.KEY_QUESTION_UNLOCK, isCheck ? 0 : 1);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        pendingAddMistake = true;
                        presenter.payForAnalysis(questionId);
                    }
                }
            }
        });
    }

    /**
     * Submits only the current question, and only if its detail is loaded and not already marked
     * correct; it sends one AnswerRequest whose sub_answers holds one map per sub-question, keyed
     * by sub-question index.
     */
    private void submitAnswers() {
        String questionId = questions.get(currentIndex).getQuestion_id();
        if (responseMap.get(questionId) == null) {
            return;
        }
        QuestionResponse response = responseMap.get(questionId);
        if (response.getIs_right() == 1) {
            return;
        }
        // Cleared at the start so a failed check below leaves no earlier answer JSON in place.
        answerJson = "";

        List<AnswerRequest> answers = new ArrayList<>();
        AnswerRequest answerRequest = new AnswerRequest();
        answerRequest.id = questionId;
        List<Map<String, Object>> sub_answers = new ArrayList<>();
        // The sub-question count comes from html_subquestion and indexes question_type in
        // parallel, so types needs at least count entries.
        int count = response.getHtml_subquestion().size();
        int[] types = response.getQuestion_type();

        // 用户已填空的数量
        int done_count = 0;
        // 需作答的数量
        int total_count = 0;
        // 需作答中已作答的数量
        int total_done_count = 0;
        // 不必填的数量
        int not_total_done_count = 0;
        for (int i = 0; i < count; i ++) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("id", i);
            // Reads the typed answer for sub-question i from the cache entry that showQuestions
            // created under this question id; null means the blank was left empty.
            Object value = CacheManager.getInstance().getEntryByName(
                    questionId).extras.get(i);
            // Type 4 sub-questions always send answer 0 and count as not needing an answer, so
            // they never raise done_count or total_count.
            if (types[i] == 4) {
                answer.put("answer", 0);
            } else if (value != null) {
                answer.put("answer", value);
                done_count ++;
            } else {
                answer.put("answer", null);
            }
            sub_answers.add(answer);

            if (types[i] == 4) {
                not_total_done_count ++;
            } else {
                // On a question submitted before, only sub-questions whose earlier user answer has
                // answered == 0 count as still required; sub-questions already answered last time
                // are left out of the "unanswered" check.
                if (response.isSubmitted()) {
                    if (response.getUserAnswer(i) != null && response.getUserAnswer(i).getAnswered() == 0) {
                        total_count ++;
                        if (value != null) {
                            total_done_count ++;
                        }
                    }
                } else {
                    total_count ++;
                    if (value != null) {
                        total_done_count ++;
                    }
                }
            }
        }
        // Example: types [1,4,1], not yet submitted, only blank 0 filled gives done_count 1,
        // not_total_done_count 1, total_count 2 and total_done_count 1, so has_done_all is false
        // and the confirm dialog below appears because 2 > 1.
        boolean has_done_all = not_total_done_count == response.getHtml_subquestion().size();
        // Nothing filled blocks submission unless every sub-question is type 4, in which case
        // there is nothing to fill and the all-zero answers go through.
        if (done_count == 0 && !has_done_all) {
            new MaterialDialog.Builder(activity)
                    .content("请填写答案后再提交")
                    .positiveText("确定")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .show();
            return;
        }
        answerRequest.sub_answers = sub_answers;
        answers.add(answerRequest);
        // The JSON is an array with this single request, e.g.
        // [{"id":…,"sub_answers":[{"id":0,"answer":…},…]}].
        answerJson = gson.toJson(answers);

        if (!has_done_all && total_count > total_done_count) {
            new MaterialDialog.Builder(activity)
                    .content("您仍有问题未作答，确定提交答案吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                            dialog.dismiss();
                            // submitQuestionId is set only when the post really happens, so
                            // showSubmitResult reloads the question that was just submitted.
                            submitQuestionId = questionId;
                            postAnswers();
                        }
                    })
                    .show();
        } else {
            submitQuestionId = questionId;
            postAnswers();
        }
    }

    private void postAnswers() {
        int child_id = transPackage.getChild_id();
        int parent_id = transPackage.getParent_id();
        // Progress is "parent,child,index", e.g. parent 3, child 12, index 4 gives "3,12,4"; it is
        // saved under "exercise_<subject in lower case>_progress" and posted on EventBus with code
        // 10018.
        String progress = String.format("%d,%d,%d", parent_id, child_id, currentIndex);
        Subject currentSubject = SubjectRepository.getCurrentSubject();
        SpUtil.putString(activity, "exercise_" + currentSubject.getSubject().toLowerCase() + "_progress", progress);
        EventBus.getDefault().post(new Event<>(10018, progress));
        Logger2.d(TAG, "answerJson = " + answerJson);
        presenter.submitAnswers(answerJson);
    }

    /**
     * Styles the index badge for the current question: outlined in one colour for status 2,
     * outlined in another for status 3, filled for anything else; statusByIndex must already hold
     * currentIndex because the Integer is unboxed.
     */
    private void updateIndexStyle() {
        int status = statusByIndex.get(currentIndex);
        if (status == 2) {
            tvIndex.setCorner((float) DensityUtils.dp2px(activity, 2.0F));
            tvIndex.setSolid(Color.parseColor("#ffffff"));
            tvIndex.setStrokeColor(Color.parseColor("#06B996"));
            tvIndex.setStrokeWidth((float) DensityUtils.dp2px(activity, 1.0F));
            tvIndex.setTextColor(Color.parseColor("#06B996"));
        } else if (status == 3) {
            tvIndex.setCorner((float) DensityUtils.dp2px(activity, 2.0F));
            tvIndex.setSolid(Color.parseColor("#ffffff"));
            tvIndex.setStrokeColor(Color.parseColor("#E33F3D"));
            tvIndex.setStrokeWidth((float) DensityUtils.dp2px(activity, 1.0F));
            tvIndex.setTextColor(Color.parseColor("#E33F3D"));
        } else {
            tvIndex.setCorner((float) DensityUtils.dp2px(activity, 2.0F));
            tvIndex.setSolid(Color.parseColor("#7385D0"));
            tvIndex.setStrokeWidth(0.0F);
            tvIndex.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Presenter callbacks may arrive off the main thread, so view changes are posted to the UI
        // thread; the bar is hidden only 500 ms after loading ends.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * Puts the question's id and difficulty in the header and decides which buttons show and which
     * are enabled.
     */
    private void bindQuestion(QuestionResponse info) {
        tvId.setText("ID " + info.getQuestion_id());
        tvDifficulty.setText("难度 " + info.getDiffcult());
        // A question already answered correctly cannot be submitted again; submitAnswers has the
        // same guard.
        if (info.getIs_right() == 1) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
        boolean isFinished = info.isSubmitted();
        // With an analysis all three buttons show, and submit gets weight 1.5 against 1 and 1;
        // without one the analysis button is gone and submit and mistake share the row equally.
        if (info.isHasAnalysis()) {
            btnAnalysis.setVisibility(View.VISIBLE);
            btnMistake.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) btnSubmit.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) btnMistake.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) btnAnalysis.getLayoutParams()).weight = 1f;
            // The analysis button is enabled only after an answer has been submitted; before that
            // it stays visible but dimmed to 0.3 alpha.
            if (isFinished) {
                btnAnalysis.setEnabled(true);
                btnAnalysis.setAlpha(1f);
            } else {
                btnAnalysis.setEnabled(false);
                btnAnalysis.setAlpha(0.3f);
            }
        } else {
            btnAnalysis.setVisibility(View.GONE);
            btnMistake.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) btnSubmit.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) btnMistake.getLayoutParams()).weight = 1f;
        }
        // The mistake-notebook button follows the same rule: enabled only for a submitted
        // question.
        if (isFinished) {
            btnMistake.setEnabled(true);
            btnMistake.setAlpha(1f);
        } else {
            btnMistake.setEnabled(false);
            btnMistake.setAlpha(0.3f);
        }
    }

    /**
     * Calls the add-wrong-question endpoint on an IO thread and handles the result on the main
     * thread; code 1 opens the notebook dialog for this question, any other code shows the server
     * message, and errors are left to ZXSubscriber's default handling.
     */
    private void addMistakeNote(final String questionId) {
        ApiClient.getRetrofit().create(QuestionApi.class)
                .addWrongQuestion(questionId)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        if (apiResponse.getCode() == 1) {
                            AddMistakeNoteDialog dialog = new AddMistakeNoteDialog();
                            dialog.showDialog(getSupportFragmentManager());
                            dialog.setQuestionId(questionId);
                        } else {
                            App.getInstance().showToast(apiResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void selectQuestion(int index) {
        // currentIndex changes before any load starts, so showQuestion can tell by comparing
        // indexes whether its reply is for the page now on screen.
        int prev = currentIndex;
        currentIndex = index;
        tvIndex.setText("" + (currentIndex + 1));
        // 先检查有没有存过题目的内容
        String qid = questions.get(currentIndex).getQuestion_id();
        // A detail already in responseMap is bound at once with no request; otherwise the page
        // waits for showQuestion.
        if (responseMap.get(qid) == null) {
            presenter.loadQuestion(qid);
        } else {
            bindQuestion(responseMap.get(qid));
            updateIndexStyle();
        }
        // Runs after the switch, so cancelling the prompt has to scroll back to the page that was
        // left.
        checkUnsavedSwitch(prev);
    }

    /**
     * Warns when leaving a question that is unsubmitted (status 0) but has typed answers; it runs
     * only while KEY_QUESTION_PHY_SWITCH_NOTPOST is 1, its default.
     */
    private void checkUnsavedSwitch(final int prev) {
        int switchNotSave = SpUtil.getInt(activity, PrefKeys.KEY_QUESTION_PHY_SWITCH_NOTPOST, 1);
        if (switchNotSave == 1) {
            int status = statusByIndex.get(prev);
            if (status == 0) {
                // Looks up the entry by position; showQuestions gave every entry an id equal to
                // its list index, so prev finds the page that was left.
                CacheEntry entry = CacheManager.getInstance().getEntry(prev);
                if (entry.extras.size() > 0) {
                    new MaterialDialog.Builder(activity)
                            .content("您输入的答案尚未提交，确定切换到新题目吗？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .checkBoxPrompt("不再提醒", false, null)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                                    dialog.dismiss();
                                    // Confirming keeps the new page; a ticked checkbox stores 0 so
                                    // the warning never shows again, otherwise 1 keeps it on.
                                    if (dialog.isPromptCheckBoxChecked()) {
                                        SpUtil.putInt(activity, PrefKeys.KEY_QUESTION_PHY_SWITCH_NOTPOST, 0);
                                    } else {
                                        SpUtil.putInt(activity, PrefKeys.KEY_QUESTION_PHY_SWITCH_NOTPOST, 1);
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                                    dialog.dismiss();
                                    // Cancelling jumps back and re-selects the earlier page, which
                                    // also makes it current again.
                                    layoutManager.scrollToPosition(prev);
                                    selectQuestion(prev);
                                }
                            })
                            .show();
                }
            }
        }
    }

    @Override
    public void onFooterClick() {
        String qid = questions.get(currentIndex).getQuestion_id();
        QuesReportProblemDialog dialog = new QuesReportProblemDialog();
        // The report dialog gets the question id, a "parentTitle_title" label and the 1-based
        // question number.
        dialog.setQuestionInfo(qid, transPackage.getParentTitle() + "_" + transPackage.getTitle(), currentIndex + 1);
        dialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onLikeClick(View v, int position) {
        String qid = questions.get(currentIndex).getQuestion_id();
        // Toggles the like: -1 withdraws an existing like (self_interesting == 1), 1 adds one; the
        // current page is used rather than position, and the reply is handled in
        // showInteractionResult.
        int interesting = responseMap.get(qid).getSelf_interesting() == 1 ? -1 : 1;
        presenter.loadInteresting(qid, interesting);
    }

    @Override
    public void onTopClick(View v, int position) {
        String qid = questions.get(currentIndex).getQuestion_id();
        // Same toggle for the useful mark, based on self_top.
        int top = responseMap.get(qid).getSelf_top() == 1 ? -1 : 1;
        presenter.loadTop(qid, top);
    }

    @Override
    public void onImageClick(String path) {
        // The page passes a server-relative image path, which is prefixed with the resource host
        // and opened as a one-image viewer starting at index 0.
        String url = ServerConfig.getResourceHost() + path;
        List<BaseImageItem> images = new ArrayList<>();
        UrlFileImageItem item = new UrlFileImageItem();
        item.setUrl(url);
        images.add(item);
        ImageViewerAty.start(this, images, 0);
    }

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        // Lets the presenter tie its Rx subscriptions to this activity's lifecycle through the
        // base class's bindToLifecycle.
        return bindToLifecycle();
    }

    /**
     * 题目列表加载结果
     */
    @Override
    public void showQuestions(List<QuestionsResponse.Question> questionList, int resultCode, String error) {
        // On error only a toast is shown, and questions and every map stay as they were.
        if (error != null) {
            App.getInstance().showToast(error);
            return;
        }
        questions = questionList;
        pagerAdapter.setQuestionList(questions);

        List<CacheEntry> list = new ArrayList<>();
        // For each question, records its position by id, its status (2 correct, 3 submitted but
        // wrong, 0 otherwise) and a cache entry with id = index, name = question id, progress =
        // is_right and loaded = submitted; the answer lookups elsewhere depend on these entries.
        for (int i = 0; i < questions.size(); i ++) {
            questionIdToIndex.put(questions.get(i).getQuestion_id(), i);
            int status = 0;
            if (questions.get(i).getIs_right() == 1) {
                status = 2;
            } else if (questions.get(i).isSubmitted()) {
                status = 3;
            }
            statusByIndex.put(i, status);
            CacheEntry entry = new CacheEntry();
            entry.id = i;
            entry.name = questions.get(i).getQuestion_id();
            entry.progress = questions.get(i).getIs_right();
            entry.loaded = questions.get(i).isSubmitted();
            list.add(entry);
        }
        CacheManager.getInstance().setEntries(list);
        questionCount = questions.size();
        // An empty list stops here with the cache already set, the action buttons still hidden and
        // no page selected.
        if (questions.isEmpty()) {
            return;
        }
        tvIndex.setText("" + (currentIndex + 1));
        updateIndexStyle();

        String qid = questions.get(0).getQuestion_id();
        int index = 0;
        if (transPackage != null) {
            // The starting page comes from the package when it is in range, otherwise page 0; e.g.
            // with 10 questions a question_index of 12 or -1 opens the first question.
            int pos = transPackage.getQuestion_index();
            if (pos >= 0 && pos < questions.size()) {
                index = pos;
                qid = questions.get(index).getQuestion_id();
            }
        }
        currentIndex = index;
        // scrollToPosition moves without a settle event, so selectQuestion is called directly to
        // load and bind the start page.
        layoutManager.scrollToPosition(currentIndex);
        selectQuestion(currentIndex);
    }

    /**
     * Does nothing here; this screen receives its details one at a time through showQuestion.
     */
    @Override
    public void showMultiQuestions(List<QuestionResponse> questionList, int resultCode, String error) {

    }

    /**
     * 单道题目加载结果
     */
    @Override
    public void showQuestion(QuestionResponse questionResponse, int resultCode, String error) {
        // A failed detail load only shows a toast; the page keeps its earlier state.
        if (error != null) {
            App.getInstance().showToast(error);
            return;
        }

        // 已提交的题目把用户答案写入缓存
        CacheEntry entry = CacheManager.getInstance().getEntryByName(questionResponse.getQuestion_id());
        // For a submitted question, each sub-answer with answered == 1 is copied into the cache
        // entry under its sub-question index, so the page shows the earlier answer and
        // submitAnswers can send it again.
        if (questionResponse.isSubmitted()) {
            for (int i = 0; i < questionResponse.getUser_answer().size(); i ++) {
                if (questionResponse.getUser_answer().get(i).getAnswered() == 1) {
                    entry.extras.put(i, questionResponse.getUser_answer().get(i).getAnswer());
                }
            }
            CacheManager.getInstance().updateEntry(entry);
        }

        // Keeps the detail so later visits to this page bind at once, and copies is_right and
        // submitted back into the list item the questions card reads.
        responseMap.put(questionResponse.getQuestion_id(), questionResponse);
        if (questionIdToIndex.get(questionResponse.getQuestion_id()) != null) {
            questions.get(questionIdToIndex.get(questionResponse.getQuestion_id())).setIs_right(questionResponse.getIs_right());
            questions.get(questionIdToIndex.get(questionResponse.getQuestion_id())).setSubmitted(questionResponse.isSubmitted());
        }
        pagerAdapter.updateResponse(questionResponse.getQuestion_id(), questionResponse);
        // The Integer lookup is unboxed, so the reply's id must be one that showQuestions
        // registered.
        int index = questionIdToIndex.get(questionResponse.getQuestion_id());
        // Same status rule as showQuestions, so a question that becomes correct after a submit
        // turns to 2 and its badge style changes.
        int status = 0;
        if (questionResponse.getIs_right() == 1) {
            status = 2;
        } else if (questionResponse.isSubmitted()) {
            status = 3;
        }
        statusByIndex.put(index, status);
        // A reply for a page the user has already left only updates the stored state; the buttons
        // and badge follow the page on screen.
        if (index == currentIndex) {
            bindQuestion(questionResponse);
            updateIndexStyle();
        }
    }

    /**
     * 提交答案结果，显示获得的奖励与成就
     */
    @Override
    public void showSubmitResult(SubmitResponse result, int resultCode, String error) {
        // Errors stop here, so the question is not reloaded after a failed submit.
        if (error != null) {
            App.getInstance().showToast(error);
            return;
        }
        if (result != null) {
            String des = result.getAllAwardsDes();
            if (!TextUtils.isEmpty(des)) {
                // The award text is prefixed with the first award's subject before the icon toast
                // shows it.
                des = result.getAwards().get(0).subject + des;
                App.getInstance().showToastIcon(des, Toast.LENGTH_SHORT);
            }

            if (result.getAchievements().size() > 0) {
                // Only the first achievement gets a dialog; its icon is the resource of the local
                // achievement whose name equals the current title, or 0 when none matches.
                SubmitResponse.Achieve achieve= result.getAchievements().get(0);
                int imageId = 0;
                List<AchievementItem> achievementItems = AchievementFactory.getAchievements();
                for (AchievementItem item : achievementItems) {
                    if (item.name.equals(achieve.current.title)) {
                        imageId = item.imageRes;
                        break;
                    }
                }
                ExerciseAchieveDialog dialog = new ExerciseAchieveDialog(activity);
                dialog.show();
                dialog.setIcon(imageId);
                dialog.setTitle("恭喜你,获得成就 “" + achieve.current.title + "”");
                dialog.setContent1(achieve.current.explain + "\n" + achieve.current.description);
                dialog.setContent2("下一成就 “" + achieve.next.title + "”\n" + achieve.next.explain);

                dialog.setShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareParams params = new ShareParams();
                        params.title = "我在「示例学堂」获得了成就“" + achieve.current.title + "”";
                        params.description = "";
                        UserInfo userInfo = App.getInstance().getUserInfo();
                        if (null == userInfo) {
                            return;
                        }
                        // The share link is built from the web base URL, the user id and the
                        // achievement id; without user info the share tap does nothing.
                        params.url = App.getInstance().getWebBaseUrl() + "User/shareAchieve/" + userInfo.getUser_id() + "/" + achieve.current.achievement_id;
                        ShareHelper.share(DoQuestionsPHYAty.this, new ShareExecutor(params));
                    }
                });
            }
        }

        // Reloads the submitted question so showQuestion picks up the new correctness, the user's
        // answers and button states.
        presenter.loadQuestion(submitQuestionId);
    }


    /**
     * 获取解析结果返回
     */
    @Override
    public void showResult(String questionId, int result, String errMsg) {
        // Result 1 means the analysis was bought: the question is reloaded to fetch it, the saved
        // price appears in the toast and is reset, and a pending notebook add is carried out.
        if (result == 1) {
            presenter.loadQuestion(questionId);
            App.getInstance().showToastIcon("已获得解析，质子-" + pendingAnalysisCost, Toast.LENGTH_SHORT);
            pendingAnalysisCost = 0;
            if (pendingAddMistake) {
                addMistakeNote(questionId);
            }
        } else {
            if (!TextUtils.isEmpty(errMsg)) {
                // These two server messages mean no charge was made for a reason other than
                // balance, so only the message is shown.
                if ("已经查看过此题解析".equals(errMsg) || "此题没有解析".equals(errMsg)) {
                    App.getInstance().showToastIcon(errMsg, Toast.LENGTH_SHORT);
                    pendingAddMistake = false;
                    return;
                }
            }
            // Any other failure is treated as too few coins; the dialog shows the price from the
            // stored detail, and its button opens profile editing when user info exists.
            int price = responseMap.get(questionId).getPrice();
            new MaterialDialog.Builder(activity)
                    .title("您的质子数不足")
                    .content("看解析需要花费" + price + "个质子。上传头像赠送50个质子")
                    .positiveText("好的")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                            UserInfo userInfo = App.getInstance().getUserInfo();
                            if (null != userInfo) {
                                EditUserInfoActivity.start(activity, userInfo, App.getInstance().getRole());
                            }
                            dialog.dismiss();
                        }
                    }).show();
        }

        // The pending notebook flag is cleared on every path, so it never carries over to a later
        // payment.
        pendingAddMistake = false;
    }

    /**
     * 操作成功则更新有用/赞的数量和图标，失败忽略
     *
     * @param action 100 为有用，101 为赞
     */
    @Override
    public void showInteractionResult(final String questionId, int actionState, int action, final int value) {
        // Only a successful action changes state; the response in responseMap is changed in place,
        // flipping the self flag and setting the count to the server's value.
        if (actionState == 1) {
            final QuestionResponse response = responseMap.get(questionId);
            int pos = questionIdToIndex.get(questionId);
            if (action == 100) {
                if (response.getSelf_top() == 1) {
                    response.setSelf_top(0);
                } else {
                    response.setSelf_top(1);
                }
                response.setTop(value);
                // If the page is off screen, the changed response stays only in responseMap; when
                // the page is shown but its title item is not, the adapter is updated at once.
                final QuestionPagerAdapter.QuestionListVH vh =  (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(pos);
                if (null == vh) {
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH = (QuestionDetailAdapter.TitleItemVH) vh.recyclerView.findViewHolderForAdapterPosition(0);
                if (null == titleItemVH) {
                    pagerAdapter.updateResponse(questionId, response);
                    return;
                }
                titleItemVH.topCountView.setText(value + "");
                // The adapter update is held until the count view's animation ends, so rebinding
                // does not cut it short; the listener removes itself so it runs once.
                titleItemVH.topCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                        pagerAdapter.updateResponse(questionId, response);
                    }
                });
                // The icon is switched right away to the active or normal image, following the new
                // self_top value.
                titleItemVH.topIcon.setImageResource(response.getSelf_top() == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
            } else if (action == 101) {
                if (response.getSelf_interesting() == 1) {
                    response.setSelf_interesting(0);
                } else {
                    response.setSelf_interesting(1);
                }
                response.setInteresting(value);
                final QuestionPagerAdapter.QuestionListVH vh =  (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(pos);
                if (null == vh) {
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH = (QuestionDetailAdapter.TitleItemVH) vh.recyclerView.findViewHolderForAdapterPosition(0);
                if (null == titleItemVH) {
                    pagerAdapter.updateResponse(questionId, response);
                    return;
                }
                titleItemVH.likeCountView.setText(value + "");
                titleItemVH.likeCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                        pagerAdapter.updateResponse(questionId, response);
                    }
                });
                // Same icon switch for the like mark, based on self_interesting.
                titleItemVH.likeIcon.setImageResource(response.getSelf_interesting() == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
            }
        }
    }

    @Override
    public void showData(ExerciseContract.ExercisePresenter presenter) {
    }

    /**
     * Answers are read from CacheManager only at submit, card or page-switch time, so no action is
     * needed on each change.
     */
    @Override
    public void onAnswerChanged() {
    }

}
