/*
 * Shows a course's exercise questions one per page in a horizontal pager, with a five-cell
 * numbered indicator strip and a cursor that slides to the current question. The presenter loads
 * the question list into showQuestions, which fills four structures that must stay in step:
 * questions, responseMap, indexByQuestionId and statusByPosition. Each selected question's detail
 * is then fetched once and cached. Answers are read from the CacheManager entry for each question,
 * turned into JSON by submitAnswer and sent through the presenter. showSubmitResult queues award
 * toasts and dialogs, then reloads that question. Paying for an analysis goes through
 * payForAnalysis and showResult, which can also add the question to the mistake notebook.
 */
package com.melrato.app.activity.study.course;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.user.EditUserInfoActivity;
import com.melrato.app.adapter.question.IndicatorAdapter;
import com.melrato.app.adapter.question.QuestionDetailAdapter;
import com.melrato.app.adapter.question.QuestionPagerAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.Award;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.bean.exercise.SubmitResponse;
import com.melrato.app.bean.exercise.question.AnswerRequest;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.function.imageviewer.ImageViewerAty;
import com.melrato.app.function.imageviewer.imageitem.BaseImageItem;
import com.melrato.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.melrato.app.widget.better_recyclerview.BetterRecyclerView;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.AddMistakeNoteDialog;
import com.melrato.app.widget.dialog.ExerciseAchieveDialog;
import com.melrato.app.widget.dialog.QuesReportProblemDialog;
import com.melrato.app.widget.dialog.ZhixinHopeDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.api.QuestionApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.achievement.data.AchievementFactory;
import app.achievement.data.AchievementItem;
import app.skilltree.cache.CacheEntry;
import app.skilltree.cache.CacheManager;
import app.navigator.OnTitleClickListener;
import app.exercise.mvp.ExerciseContract;
import app.exercise.mvp.ExercisePresenterImpl;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.util.DensityUtils;
import app.util.KeyboardUtil;
import app.util.Logger2;
import app.util.SpUtil;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 刷题页面
 */
public class CourseExerciseFrag extends BaseFragment implements ExerciseContract.ExerciseView, QuestionPagerAdapter.ItemActionListener {
    public static final String TAG = CourseExerciseFrag.class.getSimpleName();
    /**
     * Message codes handled by handler below: one shows an award toast whose text is msg.obj, the
     * other opens the hope dialog.
     */
    public static final int MSG_AWARD_TOAST = 1212;
    public static final int MSG_HOPE_DIALOG = 1214;

    /**
     * Created in onCreate with this fragment as its view; its results come back through
     * showQuestions, showQuestion, showSubmitResult, showInteractionResult and showResult.
     */
    public ExercisePresenterImpl presenter;
    /**
     * serializeNulls makes sub-answers with no cached answer appear in the JSON as an explicit
     * null "answer" entry rather than being dropped from the map.
     */
    public Gson gson;

    /**
     * Needs at least three entries: index 2 becomes subject, and onFooterClick joins indexes 0, 1
     * and 2 with underscores.
     */
    public String[] subjects;
    public String subject;
    public String origin;
    /**
     * Position to open after the list loads; used only when it is below the question count,
     * otherwise currentIndex keeps its value.
     */
    public int jumpIndex;

    public StateButton btnSubmit;
    public StateButton btnMistake;
    public StateButton btnAnalysis;
    public ProgressBar progressBar;
    public TextView idText;
    public TextView difficultyText;
    public TextView attributesText;
    public View emptyView;

    public BetterRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public QuestionPagerAdapter pagerAdapter;
    public RecyclerView indicatorRecycler;
    public IndicatorAdapter indicatorAdapter;
    public ImageView indicatorCursor;
    /**
     * Set just before sendAnswer runs; showSubmitResult reloads this question, so a cancelled
     * confirmation leaves the previous value.
     */
    public String submittedQuestionId;
    /**
     * Built by submitAnswer and read by sendAnswer, so it carries the request across the
     * confirmation dialog.
     */
    public String answerJson;
    /**
     * Position shared by questions, the pager and the indicator; the action buttons, footer, like
     * and top handlers all act on the question at this position.
     */
    public int currentIndex;
    /**
     * Set when the user chose to pay for an analysis and also add the question to the mistake
     * notebook; showResult acts on it and clears it.
     */
    public boolean pendingAddMistake = false;
    /**
     * Price remembered when payment starts so showResult can name it in the success toast; reset
     * to 0 after that toast.
     */
    public int pendingPrice = 0;
    /**
     * Left margin the cursor has or is animating toward; each animateCursorTo starts from this
     * value and then overwrites it.
     */
    public int cursorLeftMargin;
    /**
     * Pixel size of one indicator cell (32 dp); the strip is sized to five cells, and the cursor
     * math assumes cells of exactly this width.
     */
    public int indicatorItemSize;

    public List<QuestionsResponse.Question> questions = new ArrayList<>();
    /**
     * Question detail keyed by question id; a missing key means the detail was never loaded, which
     * makes selectQuestion ask the presenter for it.
     */
    public Map<String, QuestionResponse> responseMap = new HashMap<>();
    /**
     * Maps a question id to its position in questions; filled in showQuestions and unboxed to int
     * elsewhere, so any id looked up must already be present.
     */
    public Map<String, Integer> indexByQuestionId = new HashMap<>();
    /**
     * Indicator state per position: 2 when is_right is 1, otherwise 3 when submitted, otherwise 0.
     */
    public Map<Integer, Integer> statusByPosition = new HashMap<>();

    /**
     * Runs the award toasts and hope dialog queued in showSubmitResult; onDestroy drops any that
     * are still pending.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AWARD_TOAST) {
                App.getInstance().showIconToast((String) msg.obj, Toast.LENGTH_SHORT);
            } else if (msg.what == MSG_HOPE_DIALOG) {
                ZhixinHopeDialog.showDialog(getActivity());
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from newInstance; a missing bundle or a subjects array shorter than three
        // entries throws here.
        Bundle bundle = getArguments();
        subjects = bundle.getStringArray("subjects");
        subject = subjects[2];
        origin = bundle.getString("origin");
        jumpIndex = bundle.getInt("jumpIndex", 0);
        presenter = new ExercisePresenterImpl(getContext(), this);

        gson = new GsonBuilder()
                .serializeNulls()
                .create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_exercise_new, container, false);

        recyclerView = root.findViewById(R.id.recyclerView);
        // A horizontal layout plus PagerSnapHelper makes one question fill the page and each swipe
        // settle on a single item.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        pagerAdapter = new QuestionPagerAdapter();
        recyclerView.setAdapter(pagerAdapter);
        pagerAdapter.setListener(this);
        // Only when scrolling settles is the first visible position taken as the current question;
        // a negative position means nothing is shown, and an unchanged position skips
        // selectQuestion so the same page is not shown again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int newPosition = layoutManager.findFirstVisibleItemPosition();
                    if (newPosition < 0) {
                        return;
                    }
                    if (currentIndex != newPosition) {
                        selectQuestion(newPosition);
                    }
                }
            }
        });

        // The strip is five cells wide and one cell high, so at most five indicator numbers are
        // visible at once.
        indicatorItemSize = DensityUtils.dp2px(getContext(), 32f);
        indicatorRecycler = root.findViewById(R.id.indicator);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        indicatorRecycler.setLayoutManager(linearLayoutManager);
        ViewGroup.LayoutParams layoutParams = indicatorRecycler.getLayoutParams();
        layoutParams.width = indicatorItemSize * 5;
        layoutParams.height = indicatorItemSize;

        indicatorAdapter = new IndicatorAdapter();
        indicatorAdapter.setItemSize(indicatorItemSize);
        indicatorRecycler.setAdapter(indicatorAdapter);

        indicatorCursor = root.findViewById(R.id.indicator_cursor);
        indicatorCursor.setVisibility(View.INVISIBLE);
        // Posted so it runs after layout, when getWidth returns the real cursor width. For
        // example, with 96 px cells and a 20 px cursor, the margin is 48 - 10 = 38, centring the
        // cursor under the first cell.
        indicatorCursor.post(new Runnable() {
            @Override
            public void run() {
                //游标居中放在第一个指示项下
                cursorLeftMargin = indicatorItemSize / 2 - indicatorCursor.getWidth() / 2;
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) indicatorCursor.getLayoutParams();
                marginLayoutParams.setMargins(cursorLeftMargin, 0, 0, 0);
                indicatorCursor.requestLayout();
            }
        });

        // A tap on an indicator cell jumps the pager without smooth scrolling and selects that
        // question directly, because the scroll listener may not report a settled state for this
        // jump.
        indicatorAdapter.setListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                layoutManager.scrollToPosition(position);
                currentIndex = position;
                selectQuestion(position);
            }
        });

        progressBar = root.findViewById(R.id.progressBar);

        btnSubmit = root.findViewById(R.id.btn_submit);
        btnMistake = root.findViewById(R.id.mistake);
        btnAnalysis = root.findViewById(R.id.analysis);
        emptyView = root.findViewById(R.id.empty_view);
        // All three action buttons share one listener that branches on the view id.
        btnSubmit.setOnClickListener(actionClickListener);
        btnMistake.setOnClickListener(actionClickListener);
        btnAnalysis.setOnClickListener(actionClickListener);

        idText = root.findViewById(R.id.text1);
        difficultyText = root.findViewById(R.id.text2);
        attributesText = root.findViewById(R.id.text3);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops delayed award toasts and the hope dialog from
        // firing after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only here, after onCreateView has bound the views that showQuestions
        // writes to.
        presenter.loadQuestions(origin);
    }

    /**
     * Clicks do nothing until the question list and the current question's detail are loaded; the
     * analytics helper records the click on every exit path.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (questions == null || questions.size() == 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String id = questions.get(currentIndex).getQuestion_id();
            QuestionResponse response = responseMap.get(id);
            if (response == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            switch (v.getId()) {
                case R.id.analysis:
                    if (response.isHasAnalysis()) {
                        // The analysis must be bought when no analysis HTML has arrived and
                        // paid_result is not 1; otherwise the else branch scrolls to it.
                        if (response.getHtml_analysis() == null && response.getPaid_result() != 1) {
                            // The preference defaults to 1, which shows the price confirmation; it
                            // becomes 0 once the user ticks the checkbox in that dialog.
                            boolean showTips = SpUtil.getInt(getContext(), PrefKeys.KEY_QUESTION_UNLOCK, 1) == 1;
                            pendingPrice = response.getPrice();
                            if (showTips) {
                                new MaterialDialog.Builder(getContext())
                                        .content("看解析需花费" + response.getPrice() + "个质子")
                                        .positiveText("确定")
                                        .negativeText("取消")
                                        .checkBoxPrompt("不再提醒", false, null)
                                        .positiveColor(getResources().getColor(R.color.themeColor))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                presenter.payForAnalysis(id);

                                                //勾选“不再提醒”后不再弹出确认框
                                                boolean showTips = !dialog.isPromptCheckBoxChecked();
                                                SpUtil.putInt(getContext(), PrefKeys.KEY_QUESTION_UNLOCK, showTips ? 1 : 0);

                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                presenter.payForAnalysis(id);
                            }
                        } else {
                            // findViewHolderForAdapterPosition returns null when the current page
                            // is not laid out; in that case, or when the adapter reports -1, the
                            // click does nothing.
                            RecyclerView innerRecyclerView = null;
                            QuestionPagerAdapter.QuestionListVH questionListVH = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(currentIndex);
                            if (questionListVH == null) {
                                break;
                            }
                            innerRecyclerView = questionListVH.recyclerView;
                            final int analyzeAdapterPosition = pagerAdapter.getPosition(questions.get(currentIndex).getQuestion_id());
                            if (analyzeAdapterPosition == -1) {
                                break;
                            }
                            //滚动到解析并与顶部对齐
                            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                                @Override
                                public int getVerticalSnapPreference() {
                                    return SNAP_TO_START;
                                }
                            };
                            smoothScroller.setTargetPosition(analyzeAdapterPosition);
                            innerRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                        }
                    }
                    break;
                case R.id.btn_submit:
                    // The soft keyboard is closed from whichever view holds focus before the
                    // answer is collected and sent.
                    View focusView = getActivity().getWindow().getCurrentFocus();
                    if (focusView != null) {
                        KeyboardUtil.hideKeyboard(focusView, getContext());
                    }
                    submitAnswer();
                    break;
                case R.id.mistake:
                    // Without an analysis, the question is added straight away. With an analysis
                    // not yet fetched, it is paid for first and pendingAddMistake makes showResult
                    // add it after a successful payment. Unlike the analysis button, this branch
                    // does not check paid_result.
                    if (!response.isHasAnalysis()) {
                        addMistakeNote(id);
                    } else {
                        if (response.getHtml_analysis() == null) {
                            boolean showTips = SpUtil.getInt(getContext(), PrefKeys.KEY_QUESTION_UNLOCK, 1) == 1;
                            pendingPrice = response.getPrice();
                            if (showTips) {
                                new MaterialDialog.Builder(getContext())
                                        .content("尚未获取解析，是否花费" + response.getPrice() + "个质子获取解析，并将题目加入错题本")
                                        .positiveText("确定")
                                        .negativeText("取消")
                                        .checkBoxPrompt("不再提醒", false, null)
                                        .positiveColor(getResources().getColor(R.color.themeColor))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                pendingAddMistake = true;
                                                presenter.payForAnalysis(id);

                                                boolean showTips = !dialog.isPromptCheckBoxChecked();
                                                SpUtil.putInt(getContext(), PrefKeys.KEY_QUESTION_UNLOCK, showTips ? 1 : 0);

                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                pendingAddMistake = true;
                                presenter.payForAnalysis(id);
                            }
                        } else {
                            addMistakeNote(id);
                        }
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void selectQuestion(int index) {
        // Precondition: index is a valid position in questions.
        currentIndex = index;
        String questionId = questions.get(currentIndex).getQuestion_id();
        // A cached detail is shown at once; otherwise the presenter loads it and the result comes
        // back through showQuestion(response, resultCode, msg).
        if (responseMap.get(questionId) == null) {
            presenter.loadQuestion(questionId);
        } else {
            QuestionResponse response = responseMap.get(questionId);
            showQuestion(response);
        }

        // The cursor moves right away, whether or not the detail still has to load.
        animateCursorTo(index);
    }

    private void animateCursorTo(int index) {
        // Centre of cell index minus half the cursor width, with indicatorItemSize / 2 divided as
        // an integer first. For example, with 96 px cells, a 20 px cursor and index 2, the result
        // is 48 * 5 - 10 = 230.
        int nextCursorLeftMargin = indicatorItemSize / 2 * (2 * index + 1) - indicatorCursor.getWidth() / 2;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(cursorLeftMargin, nextCursorLeftMargin);

        // The field takes the target before the animation runs, so a call made mid-animation
        // starts from this target and not from the in-between value.
        cursorLeftMargin = nextCursorLeftMargin;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = (int) animation.getAnimatedValue();
                ((ViewGroup.MarginLayoutParams) indicatorCursor.getLayoutParams()).setMargins(left, 0, 0, 0);
                indicatorCursor.requestLayout();
            }
        });
        valueAnimator.setDuration(100);
        valueAnimator.start();
    }

    /**
     * Refreshes the header texts, button states and indicator cell for one loaded question.
     */
    private void showQuestion(QuestionResponse response) {
        idText.setText("ID " + response.getQuestion_id());
        difficultyText.setText("难度 " + response.getDiffcult());
        attributesText.setText(response.getAttributes());
        // A fully correct question (is_right 1) cannot be submitted again; submitAnswer also
        // returns early in that case.
        if (response.getIs_right() == 1) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
        boolean submitted = response.isSubmitted();
        // With an analysis, three buttons share the row with weights 1.5, 1 and 1. Without one,
        // the analysis button is removed and the two remaining buttons split the row evenly.
        if (response.isHasAnalysis()) {
            btnAnalysis.setVisibility(View.VISIBLE);
            btnMistake.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) btnSubmit.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) btnMistake.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) btnAnalysis.getLayoutParams()).weight = 1f;
            // The analysis and mistake buttons stay disabled and dimmed to 0.3 alpha until the
            // question has been submitted once.
            if (submitted) {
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
        if (response.isSubmitted()) {
            btnMistake.setEnabled(true);
            btnMistake.setAlpha(1f);
        } else {
            btnMistake.setEnabled(false);
            btnMistake.setAlpha(0.3f);
        }
        // Both lookups unbox to int, so the id must be in indexByQuestionId and the position in
        // statusByPosition; both are filled in showQuestions.
        int questionIndex = indexByQuestionId.get(response.getQuestion_id());
        indicatorAdapter.getItems().get(questionIndex).state = statusByPosition.get(questionIndex);
        indicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFooterClick() {
        // The report dialog receives the question id, the three subjects joined by underscores,
        // and the one-based question number.
        String questionId = questions.get(currentIndex).getQuestion_id();
        QuesReportProblemDialog dialog = new QuesReportProblemDialog();
        dialog.setQuestionInfo(questionId, subjects[0] + "_" + subjects[1] + "_" + subjects[2], currentIndex + 1);
        dialog.showDialog(getChildFragmentManager());
    }

    @Override
    public void onLikeClick(View view, int position) {
        // Uses currentIndex rather than the position argument. The detail must already be in
        // responseMap. The request sends -1 when the user already marked the question and 1
        // otherwise.
        String questionId = questions.get(currentIndex).getQuestion_id();
        QuestionResponse response = responseMap.get(questionId);
        int like = response.getSelf_interesting() == 1 ? -1 : 1;
        presenter.loadInteresting(questionId, like);
    }

    @Override
    public void onTopClick(View view, int position) {
        // Same toggle rule as onLikeClick, for the top flag: -1 to undo, 1 to set.
        String questionId = questions.get(currentIndex).getQuestion_id();
        QuestionResponse response = responseMap.get(questionId);
        int top = response.getSelf_top() == 1 ? -1 : 1;
        presenter.loadTop(questionId, top);
    }

    @Override
    public void onImageClick(String template) {
        // The template is appended to the API base URL, and the viewer opens with that single
        // image at index 0.
        String src = ServerConfig.getApiUrl() + template;
        List<BaseImageItem> items = new ArrayList<>();

        UrlFileImageItem item = new UrlFileImageItem();
        item.setPath(src);
        items.add(item);
        ImageViewerAty.start(getContext(), items, 0);
    }

    @Override
    public void onAnswerChanged() {
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Showing is immediate, but hiding waits 500 ms.
        if (isLoading) {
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

    @Override
    public void showQuestions(List<QuestionsResponse.Question> questionList, int resultCode, String msg) {
        // resultCode 1 means success; any other code only shows msg as a toast when it is
        // non-empty.
        if (resultCode == 1) {
            // An empty list shows the empty view and stops, leaving the pager, indicator and
            // cursor untouched.
            if (questionList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                setLoading(false);
                return;
            } else {
                emptyView.setVisibility(View.GONE);
            }
            if (indicatorCursor.getVisibility() != View.VISIBLE) {
                indicatorCursor.setVisibility(View.VISIBLE);
            }
            // The list is replaced, but the id and status maps are only written into, not cleared,
            // before the loop.
            questions = questionList;
            pagerAdapter.setQuestionList(questions);
            //设置缓存数据
            List<CacheEntry> entryList = new ArrayList<>();
            List<IndicatorAdapter.IndicatorItem> indicatorItemList = new ArrayList<>();
            for (int pos = 0; pos < questions.size(); pos++) {
                indexByQuestionId.put(questions.get(pos).getQuestion_id(), pos);
                CacheEntry entry = new CacheEntry();
                entry.id = pos;
                entry.name = questions.get(pos).getQuestion_id();
                entry.progress = questions.get(pos).getIs_right();
                entry.loaded = questions.get(pos).isSubmitted();
                entryList.add(entry);
                int status = 0;
                // For example, is_right 0 with submitted true gives status 3; is_right 1 gives 2
                // whatever the submitted flag says.
                if (questions.get(pos).getIs_right() == 1) {
                    status = 2;
                } else if (questions.get(pos).isSubmitted()) {
                    status = 3;
                }
                statusByPosition.put(pos, status);
                IndicatorAdapter.IndicatorItem indicatorItem = new IndicatorAdapter.IndicatorItem();
                // indexOf returns the first element equal to this one, so the number is pos + 1
                // unless an earlier element is equal to it.
                indicatorItem.number = questions.indexOf(questions.get(pos)) + 1;
                indicatorItem.state = status;
                indicatorItemList.add(indicatorItem);
            }
            CacheManager.getInstance().setEntries(entryList);
            indicatorAdapter.setItems(indicatorItemList);

            //滚动到特定题目
            if (jumpIndex < questions.size()) {
                currentIndex = jumpIndex;
            }
            // scrollToPosition jumps without animation, then selectQuestion loads or shows the
            // detail and moves the cursor.
            layoutManager.scrollToPosition(currentIndex);
            selectQuestion(currentIndex);
        } else {
            if (!TextUtils.isEmpty(msg)) {
                App.getInstance().showToast(msg);
            }
        }
    }

    @Override
    public void showQuestion(QuestionResponse response, int resultCode, String msg) {
        if (resultCode == 1) {
            //更新缓存
            int position = indexByQuestionId.get(response.getQuestion_id());
            CacheEntry entry = CacheManager.getInstance().getEntryByName(response.getQuestion_id());
            boolean submitted = response.isSubmitted();
            // For a submitted question, each sub-answer marked answered == 1 is copied into the
            // cache under its sub-question index. Sub-questions marked 0 keep whatever extras they
            // already had, and submitAnswer reads those back.
            if (submitted) {
                for (int i = 0; i < response.getUser_answer().size(); i++) {
                    if (response.getUser_answer().get(i).getAnswered() == 1) {
                        entry.extras.put(i, response.getUser_answer().get(i).getAnswer());
                    }
                }
                CacheManager.getInstance().updateEntry(entry);
            }
            //更新到response map
            responseMap.put(response.getQuestion_id(), response);
            //更新到statusByPosition
            int status = 0;
            if (response.getIs_right() == 1) {
                status = 2;
            } else if (response.isSubmitted()) {
                status = 3;
            }
            statusByPosition.put(position, status);
            //更新到question list
            if (indexByQuestionId.get(response.getQuestion_id()) != null) {
                // The list items are kept in step with the detail, so a later rebuild from
                // questions shows the same state.
                questions.get(indexByQuestionId.get(response.getQuestion_id())).setIs_right(response.getIs_right());
                questions.get(indexByQuestionId.get(response.getQuestion_id())).setSubmitted(response.isSubmitted());
            }
            //通知Adapter
            pagerAdapter.updateResponse(response.getQuestion_id(), response);
            showQuestion(response);
        } else {
            if (!TextUtils.isEmpty(msg)) {
                App.getInstance().showToast(msg);
            }
        }
    }

    @Override
    public void showMultiQuestions(List<QuestionResponse> requestList, int resultCode, String msg) {

    }

    @Override
    public void showSubmitResult(SubmitResponse data, int resultCode, String msg) {
        if (resultCode == 1) {
            if (data != null) {
                boolean hopeDialogShown = false;
                // Awards with id 10 set the scholar flag; the hope dialog is then queued only when
                // ZhixinHopeDialog.canShow() allows it.
                if (data.getAwards().size() > 0) {
                    int idx = 0;
                    boolean scholar = false;
                    for (Award award : data.getAwards()) {
                        if (award.id == 10) {
                            scholar = true;
                        }
                        // The first award toast is sent at once. Each later award follows the one
                        // before it by 3000 ms.
                        Message message = handler.obtainMessage(MSG_AWARD_TOAST, award.getDes());
                        if (idx > 0) {
                            handler.sendMessageDelayed(message, 3000L * idx);
                        } else {
                            handler.sendMessage(message);
                        }
                        idx++;
                    }
                    // The flag records that the dialog was queued for 2000 ms later, not that it
                    // has appeared; once set, it suppresses the achievement dialog below.
                    if (scholar) {
                        hopeDialogShown = ZhixinHopeDialog.canShow();
                        if (hopeDialogShown) {
                            Message message = handler.obtainMessage(MSG_HOPE_DIALOG);
                            handler.sendMessageDelayed(message, 2000);
                        }
                    }
                }

                if (!hopeDialogShown) {
                    // Only the first achievement is shown. Its icon is the first factory item
                    // whose name equals the current title; with no match, imgId stays 0.
                    if (data.getAchievements().size() > 0) {
                        final SubmitResponse.Achieve achieve = data.getAchievements().get(0);
                        int imgId = 0;
                        for (AchievementItem item : AchievementFactory.getAchievements()) {
                            if (item.name.equals(achieve.current.title)) {
                                imgId = item.imageRes;
                                break;
                            }
                        }
                        ExerciseAchieveDialog dialog = new ExerciseAchieveDialog(getContext());
                        dialog.show();
                        dialog.setIcon(imgId);
                        dialog.setTitle("恭喜你,获得成就 “" + achieve.current.title + "”");
                        dialog.setContent1(achieve.current.explain + "\n" + achieve.current.description);
                        dialog.setContent2("下一成就 “" + achieve.next.title + "”\n" + achieve.next.explain);
                        dialog.setShareClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                // Sharing needs a logged-in user; the link is built from the web
                                // base URL, the user id and the achievement id, with an empty
                                // description.
                                ShareParams params = new ShareParams();
                                params.title = "我在「星辰学堂」获得了成就“" + achieve.current.title + "”";
                                params.description = "";
                                UserInfo userInfo = App.getInstance().getUserInfo();
                                if (userInfo == null) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    return;
                                }
                                params.url = App.getInstance().getWebBaseUrl() + "User/shareAchieve/" + userInfo.getUser_id() + "/" + achieve.current.achievement_id;
                                ShareHelper.share(getActivity(), new ShareExecutor(params));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                }

                // Reloads the submitted question so its answers, status and buttons reflect the
                // server's result; this happens only when data is non-null, with or without
                // awards.
                presenter.loadQuestion(submittedQuestionId);
            }
        } else {
            if (!TextUtils.isEmpty(msg)) {
                App.getInstance().showToast(msg);
            }
        }
    }

    @Override
    public void showInteractionResult(String questionId, int resultCode, final int interactionType, final int value) {
        // Only success is handled; a failed like or top request changes nothing and shows no
        // message.
        if (resultCode == 1) {
            final QuestionResponse response = responseMap.get(questionId);
            // Unboxed to int, so questionId must be a loaded question; the response is also
            // assumed to be in responseMap.
            final int index = indexByQuestionId.get(questionId);
            // Type 100 updates the top fields and 101 the interesting fields. In both cases the
            // user's flag flips between 0 and 1 and the count takes the server's value.
            if (interactionType == 100) {
                if (response.getSelf_top() == 1) {
                    response.setSelf_top(0);
                } else {
                    response.setSelf_top(1);
                }
                response.setTop(value);
                QuestionPagerAdapter.QuestionListVH questionListVH = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(index);
                // When the page is off screen, only the cached response object is changed; the
                // adapter is not told.
                if (questionListVH == null) {
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH = (QuestionDetailAdapter.TitleItemVH) questionListVH.recyclerView.findViewHolderForAdapterPosition(0);
                // When the title row is not laid out, the adapter is rebound at once; otherwise
                // the rebind waits for the count view's animation to end.
                if (titleItemVH == null) {
                    pagerAdapter.updateResponse(questionId, response);
                    return;
                }
                titleItemVH.topCountView.setText("" + value);
                titleItemVH.topCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener removes itself, so it runs once per interaction.
                        animation.removeListener(this);
                        pagerAdapter.updateResponse(questionId, response);
                    }
                });
                titleItemVH.topIcon.setImageResource(response.getSelf_top() == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
            } else if (interactionType == 101) {
                if (response.getSelf_interesting() == 1) {
                    response.setSelf_interesting(0);
                } else {
                    response.setSelf_interesting(1);
                }
                response.setInteresting(value);
                QuestionPagerAdapter.QuestionListVH questionListVH = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(index);
                if (questionListVH == null) {
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH = (QuestionDetailAdapter.TitleItemVH) questionListVH.recyclerView.findViewHolderForAdapterPosition(0);
                if (titleItemVH == null) {
                    pagerAdapter.updateResponse(questionId, response);
                    return;
                }
                titleItemVH.likeCountView.setText("" + value);
                titleItemVH.likeCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                        pagerAdapter.updateResponse(questionId, response);
                    }
                });
                titleItemVH.likeIcon.setImageResource(response.getSelf_interesting() == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
            }
        }
    }

    @Override
    public void showResult(String questionId, int resultCode, String msg) {
        // On success the question is reloaded to fetch the analysis HTML, the price is shown in a
        // toast, and a pending mistake-notebook add is carried out.
        if (resultCode == 1) {
            presenter.loadQuestion(questionId);
            App.getInstance().showIconToast("已获得解析，质子-" + pendingPrice, Toast.LENGTH_SHORT);
            pendingPrice = 0;
            if (pendingAddMistake) {
                addMistakeNote(questionId);
            }
        } else {
            if (!TextUtils.isEmpty(msg)) {
                // These two messages only show a toast. The add-mistake request is cleared
                // before the early return.
                if ("已经查看过此题解析".equals(msg) || "此题没有解析".equals(msg)) {
                    App.getInstance().showIconToast(msg, Toast.LENGTH_SHORT);
                    pendingAddMistake = false;
                    return;
                }
            }
            // Any other failure, including an empty message, shows the insufficient-balance
            // dialog; its positive button opens profile editing when a user is logged in.
            QuestionResponse response = responseMap.get(questionId);
            new MaterialDialog.Builder(getContext())
                    .title("您的质子数不足")
                    .content("看解析需要花费" + response.getPrice() + "个质子。上传头像赠送50个质子")
                    .positiveText("好的")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            UserInfo userInfo = App.getInstance().getUserInfo();
                            if (userInfo != null) {
                                EditUserInfoActivity.start(getContext(), userInfo, App.getInstance().getRole());
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // The add-mistake request is consumed on every path.
        pendingAddMistake = false;
    }

    private void submitAnswer() {
        // Builds one request for the current question, holding an entry per sub-question with its
        // index as id.
        String questionId = questions.get(currentIndex).getQuestion_id();
        if (responseMap.get(questionId) == null) {
            return;
        }
        QuestionResponse response = responseMap.get(questionId);
        if (response.getIs_right() == 1) {
            //不提供已全对题目再次提交
            return;
        }
        answerJson = "";
        List<AnswerRequest> request = new ArrayList<>();
        AnswerRequest answerRequest = new AnswerRequest();
        answerRequest.id = questionId;
        List<Map<String, Object>> subAnswers = new ArrayList<>();
        // questionTypes must have at least as many entries as html_subquestion, and the question's
        // cache entry must exist.
        int questionAmount = response.getHtml_subquestion().size();
        int[] questionTypes = response.getQuestion_type();
        int subjectiveCount = 0;
        int validCount = 0;
        int choiceCount = 0;
        int submitCount = 0;
        // Worked example: types {1, 4, 2}, not yet submitted, and a cached answer only for
        // sub-question 0. That gives subjectiveCount 1, validCount 1, choiceCount 2 and submitCount
        // 1, so the "still unanswered" confirmation appears. After a submission, only
        // sub-questions whose earlier answer has answered == 0 count toward choiceCount.
        for (int i = 0; i < questionAmount; i++) {
            Map<String, Object> subEntry = new HashMap<>();
            subEntry.put("id", i);
            // The answer comes from the cache extras under the sub-question index, which
            // showQuestion seeds from answers already accepted by the server.
            Object answer = CacheManager.getInstance().getEntryByName(questionId).extras.get(i);
            // Type 4 sub-questions, counted as subjective here, always send answer 0 and never
            // count as valid.
            if (questionTypes[i] == 4) {
                subEntry.put("answer", 0);
            } else if (answer != null) {
                subEntry.put("answer", answer);
                validCount++;
            } else {
                subEntry.put("answer", null);
            }
            subAnswers.add(subEntry);

            if (questionTypes[i] == 4) {
                subjectiveCount++;
            } else {
                if (response.isSubmitted()) {
                    // After a submission, only sub-questions the server marked answered == 0 count
                    // as still open; a missing user answer leaves that sub-question out of both
                    // counts.
                    if (response.getUserAnswer(i) != null && response.getUserAnswer(i).getAnswered() == 0) {
                        choiceCount++;
                        if (answer != null) {
                            submitCount++;
                        }
                    }
                } else {
                    choiceCount++;
                    if (answer != null) {
                        submitCount++;
                    }
                }
            }
        }
        final String submissionId = questionId;
        // When every sub-question has type 4, allSubjective is true. The empty-answer check and the
        // unanswered warning are then both skipped, and the request goes out with answer 0 for
        // each.
        boolean allSubjective = subjectiveCount == response.getHtml_subquestion().size();
        // validCount also counts answers cached from an earlier submission, so this warning
        // appears only when no non-subjective sub-question has any answer.
        if (validCount == 0 && !allSubjective) {
            new MaterialDialog.Builder(getContext())
                    .content("请填写答案后再提交")
                    .positiveText("确定")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .show();
            return;
        }
        answerRequest.sub_answers = subAnswers;
        request.add(answerRequest);
        // The JSON is built before any confirmation so that the dialog's positive button can send
        // it unchanged.
        answerJson = gson.toJson(request);
        if (!allSubjective && choiceCount > submitCount) {
            new MaterialDialog.Builder(getContext())
                    .content("您仍有问题未作答，确定提交答案吗？")
                    .positiveText("确定").negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The id is recorded only when the answer is actually sent, so
                            // cancelling leaves submittedQuestionId as it was.
                            submittedQuestionId = submissionId;
                            sendAnswer();
                        }
                    })
                    .show();
        } else {
            submittedQuestionId = submissionId;
            sendAnswer();
        }
    }

    private void sendAnswer() {
        // The JSON is logged and handed to the presenter; the result arrives in showSubmitResult.
        Logger2.debug(TAG, "answerJson = " + answerJson);
        presenter.submitAnswers(answerJson);
    }

    private void addMistakeNote(final String questionId) {
        // Calls the question API directly through Retrofit instead of through the presenter, with
        // the project's scheduler transformer applied.
        ApiClient.getRetrofit().create(QuestionApi.class)
                .addWrongQuestion(questionId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        // Code 1 opens the confirmation dialog for this question id; any other
                        // code shows the server's message as a toast.
                        if (apiResponse.getCode() == 1) {
                            AddMistakeNoteDialog dialog = new AddMistakeNoteDialog();
                            dialog.showDialog(getActivity().getSupportFragmentManager());
                            dialog.setQuestionId(questionId);
                        } else {
                            App.getInstance().showToast(apiResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are left to the base subscriber's handling.
                        super.onError(e);
                    }
                });
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return null;
    }

    /**
     * Hands the presenter the lifecycle transformer from bindToLifecycle, so its requests are
     * bound to this fragment's lifecycle.
     */
    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    public void showData(ExerciseContract.ExercisePresenter presenter) {

    }

    /**
     * The argument keys must match those read in onCreate, and subjects must hold at least three
     * entries.
     */
    public static CourseExerciseFrag newInstance(String[] subjects, String origin, int jumpIndex) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("subjects", subjects);
        bundle.putString("origin", origin);
        bundle.putInt("jumpIndex", jumpIndex);
        CourseExerciseFrag fragment = new CourseExerciseFrag();
        fragment.setArguments(bundle);
        return fragment;
    }
}
