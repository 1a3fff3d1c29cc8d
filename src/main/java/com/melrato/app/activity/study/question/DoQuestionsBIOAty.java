/*
 * A paged biology exercise screen. It loads the exercise's question list, shows it as a
 * horizontally snapping pager in groups of PAGE_SIZE, and fetches each group's full details in one
 * batch request when that group is first reached. The shared fields carry the state between the
 * presenter callbacks and the UI handlers: the current index and page, per-page loaded flags,
 * right counts and indicator states, and the response map keyed by question id. Typed answers live
 * in CacheManager entries keyed by question id; the submit path, answer card and indicator all
 * read answer state from there. Submitting sends the unfinished questions of the current page as
 * JSON and then reloads that page.
 */
package com.melrato.app.activity.study.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.question.IndicatorAdapter;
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
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.AddMistakeNoteDialog;
import com.melrato.app.widget.dialog.ExerciseAchieveDialog;
import com.melrato.app.widget.dialog.QuesReportProblemDialog;
import com.melrato.app.widget.dialog.QuestionsCardBIODialog;

import app.skilltree.cache.CacheEntry;
import app.skilltree.cache.CacheManager;
import app.api.QuestionApi;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.exercise.mvp.ExerciseContract;
import app.exercise.mvp.ExercisePresenterImpl;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.SpUtil;
import app.navigator.OnTitleClickListener;
import app.subject.SubjectRepository;
import app.achievement.data.AchievementFactory;
import app.achievement.data.AchievementItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

/**
 * @Description 做题页面 - 生物版
 */
public class DoQuestionsBIOAty extends BaseActivity implements ExerciseContract.ExerciseView, QuestionPagerAdapter.ItemActionListener {
    public static final String TAG = DoQuestionsBIOAty.class.getSimpleName();
    /** 每页显示题目数 */
    public static final int PAGE_SIZE = 5;

    /**
     * Read from the intent extra written by start(); supplies the child id to load, the title, and
     * the question index to resume at.
     */
    public ExerciseTransPackage transPackage;
    public TextView titleText, idText, difficultyText, attributesText;
    public ProgressBar progressBar;
    public RecyclerView questionRecycler;
    public QuestionPagerAdapter pagerAdapter;
    public RecyclerView indicatorRecycler;
    public IndicatorAdapter indicatorAdapter;
    public ImageView indicatorCursor;
    /**
     * Current left margin of the cursor image, in pixels. It is updated before each animation
     * starts, so the next animation begins from the target of the last one.
     */
    public int cursorX;
    /**
     * Width of one indicator slot, 32dp converted to pixels; both the slot size and the cursor
     * arithmetic are based on it.
     */
    public int cursorWidth;
    /** 提交、报错 */
    public StateButton submitButton, mistakeButton;
    /**
     * Created in onCreate with this activity as its view; every load, submit and interaction
     * request goes through it, and results come back through the show* callbacks.
     */
    public ExercisePresenterImpl presenter;
    public LinearLayoutManager questionLayoutManager;
    public Gson gson;
    /** 当前位置 */
    public int questionIndex = 0;
    /**
     * Page shown in the indicator. showQuestions sets it to -1 so that the first selectQuestion
     * always counts as a page change.
     */
    public int currentPage = 0;
    /** 总页数 */
    public int pageCount = 0;
    /** 当前请求多题ID */
    public List<String> pageQuestionIds = new ArrayList<>();
    /**
     * Stays "" if onCreate returns early; otherwise taken from transPackage and reused as the
     * answer card heading.
     */
    public String title = "";
    /** 已加载的题目详情 key=ID */
    public Map<String, QuestionResponse> responseMap = new HashMap<>();
    /** key=ID value=position */
    public Map<String, Integer> questionIndexMap = new HashMap<>();
    /** 已加载的页码 key=页码 */
    public SparseArray<Boolean> pageLoaded = new SparseArray<>();
    /** 每页的正确数 key=页码 */
    public SparseArray<Integer> pageRightCounts = new SparseArray<>();
    /** 每页的指示条布局状态 */
    public Map<Integer, int[]> pageIndicatorStates = new HashMap<>();
    /** 练习列表 */
    public List<QuestionsResponse.Question> questions = new ArrayList<>();
    /** 题目总数 */
    public int questionTotal = 0;
    /** 答案Json */
    public String answerJson;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_questions_bio);
        // Without a transPackage there is no child id to load, so the screen closes before any
        // view or presenter is set up.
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
        // The presenter takes this activity as both context and view, so its callbacks land in the
        // show* methods below.
        presenter = new ExercisePresenterImpl(this, this);
        //设置gson
        gson = new GsonBuilder().serializeNulls().create();
        // Views are initialised before the load request because showQuestions writes into the
        // adapters and the cursor.
        initViews();
        presenter.loadQuestions("" + transPackage.getChild_id());
    }

    /** 初始化控件 */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Example: on a 2x density screen this gives 64px slots, so the indicator strip below is
        // 320px wide for PAGE_SIZE 5.
        cursorWidth = DensityUtils.dp2px(this, 32f);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submitButton = (StateButton) findViewById(R.id.btn_submit);
        mistakeButton = (StateButton) findViewById(R.id.mistake);
        //指示条
        indicatorRecycler = (RecyclerView) findViewById(R.id.indicator);
        indicatorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ViewGroup.LayoutParams params = indicatorRecycler.getLayoutParams();
        params.width = cursorWidth * PAGE_SIZE;
        params.height = cursorWidth;
        indicatorAdapter = new IndicatorAdapter();
        indicatorAdapter.setItemSize(cursorWidth);
        indicatorRecycler.setAdapter(indicatorAdapter);
        indicatorCursor = (ImageView) findViewById(R.id.indicator_cursor);
        indicatorCursor.setVisibility(View.INVISIBLE);
        // Posted so it runs after layout, when the cursor's measured width is known; it centres
        // the cursor over the first slot, e.g. 64/2 - 16/2 = 24px for a 16px cursor.
        indicatorCursor.post(new Runnable() {
            @Override
            public void run() {
                cursorX = cursorWidth / 2 - indicatorCursor.getWidth() / 2;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorCursor.getLayoutParams();
                layoutParams.setMargins(cursorX, 0, 0, 0);
                indicatorCursor.requestLayout();
            }
        });
        indicatorAdapter.setListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter reports a position within the page; it is turned into a global
                // index, e.g. slot 3 on page 2 becomes 13.
                position = currentPage * PAGE_SIZE + position;
                questionLayoutManager.scrollToPosition(position);
                questionIndex = position;
                // questionIndex is set before this call, so selectQuestion sees the same old and
                // new index and does not raise the unsaved-answer prompt for taps inside the page.
                selectQuestion(position);
            }
        });
        identifyTextViews();
        //题目
        questionRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        // The slop used for full-page swipes.
        questionRecycler.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        // Disables alpha fades on item changes, so refreshing responses does not make the visible
        // question flash.
        questionRecycler.setItemAnimator(new NoAlphaItemAnimator());
        questionLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        questionRecycler.setLayoutManager(questionLayoutManager);
        // Keeps up to one page's worth of question views cached off screen, so swiping inside a
        // page does not rebind them.
        questionRecycler.setItemViewCacheSize(PAGE_SIZE);
        questionRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Only the idle state is handled, so selection changes once per settled
                        // snap and not during the drag.
                        int position = questionLayoutManager.findFirstVisibleItemPosition();
                        if (position < 0) {
                            return;
                        }
                        // The equality check skips idle events that leave the pager on the same
                        // question, so the cursor and header are not reset.
                        if (questionIndex == position) {
                            return;
                        }
                        selectQuestion(position);
                        break;
                }
            }
        });
        pagerAdapter = new QuestionPagerAdapter();
        pagerAdapter.setListener(this);
        questionRecycler.setAdapter(pagerAdapter);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        // The snap helper makes each question fill the pager, so the first visible position is the
        // shown question.
        pagerSnapHelper.attachToRecyclerView(questionRecycler);
        //报错入口
        mistakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions == null || questions.size() == 0) {
                    return;
                }
                // Uses the selected index, not the button's position; the note can only be added
                // once the question's detail is loaded and it has been submitted.
                String qid = questions.get(questionIndex).getQuestion_id();
                //判断是否已提交，只有提交了才显示加入错题本
                QuestionResponse questionResponse = responseMap.get(qid);
                if (questionResponse == null) {
                    return;
                }
                if (!questionResponse.isSubmitted()) {
                    return;
                }
                addMistakeNote(qid);
            }
        });
        //提交
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCurrentPage();
            }
        });
        //答题卡
        findViewById(R.id.questions_card).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a card item for every question, not just the current page. The states are
                // 2 for submitted and right, 3 for submitted and wrong, 1 for an unsubmitted
                // answer held in the cache, and 0 for untouched.
                if (questions != null) {
                    //答题卡赋值
                    List<QuestionsCardBIODialog.CardItem> cardItems = new ArrayList<>();
                    for (int i = 0; i < questions.size(); i++) {
                        QuestionsResponse.Question question = questions.get(i);
                        QuestionsCardBIODialog.CardItem item = new QuestionsCardBIODialog.CardItem();
                        item.index = i;
                        item.questionId = question.getQuestion_id();
                        if (i == questionIndex) {
                            item.current = true;
                        }
                        //看提交不
                        if (question.isSubmitted()) {
                            //提交了，看对错
                            item.state = question.getIs_right() == 1 ? 2 : 3;
                        } else {
                            //未提交，看缓存里有无选择
                            CacheEntry entry = CacheManager.getInstance().getEntryByName(question.getQuestion_id());
                            // A cache entry counts as answered when it holds at least one
                            // sub-answer value.
                            item.state = entry != null && entry.extras.size() > 0 ? 1 : 0;
                        }
                        cardItems.add(item);
                    }
                    //显示答题卡
                    final QuestionsCardBIODialog cardBIODialog = new QuestionsCardBIODialog();
                    cardBIODialog.showDialog(getSupportFragmentManager());
                    // setData is called after showDialog, so the dialog's views can be filled from
                    // the items passed here.
                    cardBIODialog.setData(cardItems, title, questionIndex, currentPage, true);
                    cardBIODialog.setOnItemClickListener(new OnTitleClickListener() {
                        @Override
                        public void onItemClick(View bioView, int position) {
                            cardBIODialog.dismiss();
                            //滚动到该题
                            questionLayoutManager.scrollToPosition(position);
                            // selectQuestion follows the scroll so the page switch, batch load and
                            // cursor move all happen on the same path as a swipe.
                            selectQuestion(position);
                        }
                    });
                }
            }


        });
    }

    /** 获取UI中的控件 */
    private void identifyTextViews() {
        idText = (TextView) findViewById(R.id.text1);
        difficultyText = (TextView) findViewById(R.id.text2);
        attributesText = (TextView) findViewById(R.id.text3);
    }

    /**
     * 获取该页的题目下标范围
     */
    private int[] getPageRange(int page) {
        // Returns an inclusive [first, last] index pair. Example: with 12 questions, page 2 gives
        // first 10 and last min(14, 11) = 11. With no questions, last is -1, so loops over the
        // range do nothing.
        int range[] = new int[2];
        int position = page * PAGE_SIZE;
        int end = position + PAGE_SIZE - 1;
        if (end > questions.size() - 1) {
            end = questions.size() - 1;
        }
        range[0] = position;
        range[1] = end;
        return range;
    }

    /**
     * 加载某一页的题目
     */
    private void loadPage(int page) {
        // Sends ids such as "a,b,c" with the trailing comma removed. The reply is mapped onto
        // the page the request was sent for.
        int range[] = getPageRange(page);
        int position = range[0];
        int end = range[1];
        String ids = "";
        // Every id in the range is joined in order; the order matters because showMultiQuestions
        // places replies by their position in this list.
        for (int i = position; i <= end; i++) {
            ids += questions.get(i).getQuestion_id() + ",";
        }
        // The length check only guards an empty range, where there is no trailing comma to strip.
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        //加载questions
        presenter.loadMultiQuestions(ids);
    }

    /**
     * 选中某一题
     */
    private void selectQuestion(int position) {
        // The previous index is kept so that, after the move, a change of page can be detected and
        // the prompt can refer back to it.
        int lastPosition = questionIndex;
        questionIndex = position;
        // Indices past the list end are stored but not acted on, which leaves the page, cursor and
        // header unchanged.
        if (questionIndex >= questions.size()) {
            return;
        }
        //是否需要切换页面
        int newPage = questionIndex/ PAGE_SIZE;
        // Integer division maps an index to its page, e.g. index 13 with PAGE_SIZE 5 is page 2;
        // the indicator is rebuilt only when this differs from currentPage.
        if (newPage != currentPage) {
            currentPage = newPage;
            int[] range = getPageRange(currentPage);
            //初始化指示条和指针
            List<IndicatorAdapter.IndicatorItem> indicatorItems = new ArrayList<>();
            for (int i = range[0]; i <= range[1]; i++) {
                IndicatorAdapter.IndicatorItem indicatorItem = new IndicatorAdapter.IndicatorItem();
                // indexOf finds the first equal element, so the number shown is that question's
                // 1-based position in the full list, e.g. 11 to 15 on page 2.
                indicatorItem.number = questions.indexOf(questions.get(i)) + 1;
                indicatorItems.add(indicatorItem);
            }
            indicatorAdapter.setItems(indicatorItems);
            // States saved by an earlier batch reply are restored, so returning to a page keeps
            // its right/wrong/answered marks without a new request.
            if (pageIndicatorStates.get(currentPage) != null) {
                int[] states = pageIndicatorStates.get(currentPage);
                for (int i = 0; i < states.length; i++) {
                    indicatorAdapter.getItems().get(i).state = states[i];
                }
                indicatorAdapter.notifyDataSetChanged();
            }
            //加载本页的题目
            if (!pageLoaded.get(currentPage)) {
                // Reached only for pages with no reply yet; the unboxed lookup above relies on
                // showQuestions having stored false for every page index.
                loadPage(currentPage);
            }
            //切换页，提交按钮状态也要切
            updateSubmitButton();
        }
        //本页内的位移
        int rangeIndex = questionIndex % PAGE_SIZE;
        //指针移动
        animateCursor(rangeIndex);
        //填写基本信息
        String qid = questions.get(questionIndex).getQuestion_id();
        if (responseMap.get(qid) != null) {
            //填写上方信息
            bindQuestionHeader(responseMap.get(qid));
        }
        //旧位置所在页与当前页不同，说明切换了页码
        int oldPage = lastPosition / PAGE_SIZE;
        // Example: after showQuestions sets questionIndex to -1, -1 / 5 is 0 in Java. Resuming at
        // page 0 raises no prompt, and resuming at a later page calls the prompt with -1.
        if (oldPage != currentPage) {
            //提示切换页码
            showUnsavedAnswerDialog(lastPosition);
        }
    }

    /**
     * 指针动画，使用 ValueAnimator 移动
     */
    private void animateCursor(int rangeIndex) {
        //这里用(2n+1)/10公式 0.1 0.3 0.5 0.7 0.9 实现指针宽处步进
        int cursorBasic = cursorWidth / 2;
        // Centres the cursor over slot k. Example: 64px slots and a 16px cursor give (2*2+1)*32 -
        // 8 = 152px for slot 2.
        int newCursorX = (rangeIndex * 2 + 1) * cursorBasic - indicatorCursor.getWidth() / 2;
        // The start value is the old cursorX, read before it is overwritten on the next line.
        ValueAnimator animator = ValueAnimator.ofInt(cursorX, newCursorX);
        cursorX = newCursorX;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (Integer) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorCursor.getLayoutParams();
                params.setMargins(x, 0, 0, 0);
                indicatorCursor.requestLayout();
            }
        });
        // Each frame writes the left margin and requests layout, so the cursor slides over 100ms
        // instead of jumping.
        animator.setDuration(100);
        animator.start();
    }

    /**
     * 更新提交按钮
     */
    private void updateSubmitButton() {
        // Counts, for the current page, questions answered right and questions with a cached
        // answer that are not yet right. Questions whose details have not arrived are skipped.
        int range[] = getPageRange(currentPage);
        int from = range[0];
        int end = range[1];
        int right = 0;
        int done = 0;
        for (int i = from; i <= end; i++) {
            String qid = questions.get(i).getQuestion_id();
            QuestionResponse response = responseMap.get(qid);
            if (response == null) {
                continue;
            }
            if (response.getIs_right() == 1) {
                right++;
            } else {
                // Reads the cache entry without a null check; showQuestions creates one entry for
                // every question id, so a loaded id has one.
                CacheEntry entry = CacheManager.getInstance().getEntryByName(qid);
                if (entry.extras.size() > 0) {
                    done++;
                }
            }
        }
        int total = done + right;
        // On a partial last page it becomes the remainder, e.g. 12 questions, page 2 → 2.
        int baseTotal = PAGE_SIZE;
        // questionTotal % PAGE_SIZE is non-zero only when the last page is short, so full pages
        // keep PAGE_SIZE as the divisor.
        if (questionTotal % PAGE_SIZE != 0 && (currentPage == pageCount - 1)) {
            baseTotal = questionTotal % PAGE_SIZE;
        }
        // Example label: 2 right and 1 more filled on a full page reads "提交答案 (3/5)". The button
        // is disabled only when the right count reaches baseTotal.
        submitButton.setText("提交答案 (" + total + "/" + baseTotal + ")");
        //所有题目都正确才禁用
        if (right == baseTotal) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * 进行提交
     */
    private void submitCurrentPage() {
        // The two-argument get defaults to false, so submitting before the page's batch reply
        // arrives does nothing.
        if (!pageLoaded.get(currentPage, false)) {
            return;
        }
        int range[] = getPageRange(currentPage);
        int from = range[0];
        int end = range[1];
        int done = 0, undone = 0, filled = 0;
        // These fields are reset on each attempt, so a cancelled confirmation cannot leave a
        // previous page's payload behind for postAnswers.
        pageQuestionIds.clear();
        answerJson = "";
        //统计已作答
        List<AnswerRequest> answerRequests = new ArrayList<>();
        for (int i = from; i <= end; i++) {
            String qid = questions.get(i).getQuestion_id();
            QuestionResponse response = responseMap.get(qid);
            //过滤对的题
            if (response.getIs_right() == 1) {
                // Questions already answered right are left out of the payload.
                continue;
            }
            // Each request holds one map per sub-question, as {"id": j, "answer": value}. The
            // index j is also the key used for the cached answer.
            AnswerRequest answerRequest = new AnswerRequest();
            answerRequest.id = qid;
            List<Map<String, Object>> answers = new ArrayList<>();
            int size = response.getHtml_subquestion().size();
            int types[] = response.getQuestion_type();
            for (int j = 0; j < size; j++) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", j);
                // Reads the sub-answer cached for index j. It is null when the user has not filled
                // that sub-question.
                Object value = CacheManager.getInstance().getEntryByName(qid).extras.get(j);
                //来吧，判断未作答
                if (types[j] == 4) {
                    // Sub-questions of type 4 always send 0 and are left out of the done, undone
                    // and filled counts.
                    map.put("answer", 0);
                } else {
                    if (value == null) {
                        map.put("answer", null);
                    } else {
                        //有答案的进行统计
                        done++;
                        map.put("answer", value);
                    }
                }
                //添加到答案列表
                answers.add(map);
                //统计未作答，类型4不统计
                if (types[j] != 4){
                    // For a submitted question, only sub-answers the server marks as unanswered
                    // (answered == 0) count as still open; for an unsubmitted one every
                    // sub-question counts as open.
                    if (response.isSubmitted()) {
                        if (response.getUserAnswer(j) != null) {
                            if (response.getUserAnswer(j).getAnswered() == 0) {
                                undone++;
                                if (value != null) {
                                    filled++;
                                }
                            }
                        }
                    } else {
                        // filled counts the open sub-questions that now have a cached value.
                        // undone above filled means some open sub-question is still empty.
                        undone++;
                        if (value != null) {
                            filled++;
                        }
                    }
                }
            }
            // Only questions with at least one cached sub-answer are sent, and pageQuestionIds
            // lists exactly those ids.
            if (CacheManager.getInstance().getEntryByName(qid).extras.size() > 0) {
                //只有有答案的才有资格
                answerRequest.sub_answers = answers;
                answerRequests.add(answerRequest);
                pageQuestionIds.add(qid);
            }
        }
        // Counts non-null values across the whole page. With nothing filled, a notice is shown and
        // no request is built.
        if (done == 0) {
            new MaterialDialog.Builder(activity)
                .content("请填写答案后再提交")
                .positiveText("确定")
                .positiveColor(getResources().getColor(R.color.themeColor))
                .show();
            return;
        }
        answerJson = gson.toJson(answerRequests);
        //检查未作答题目
        if (undone > filled) {
            // The confirm dialog only defers the request: confirming calls postAnswers with the
            // JSON already built, and cancelling sends nothing.
            new MaterialDialog.Builder(activity)
                .content("您仍有问题未作答，确定提交答案吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                        postAnswers();
                    }
                })
                .show();
        } else{
            //不再提示，直接提交
            postAnswers();
        }
    }

    /** 提交答案 */
    private void postAnswers() {
        //暂存
        String exerciseInfo = String.format("%d,%d,%d", transPackage.getParent_id(), transPackage.getChild_id(), questionIndex);
        // Saves the resume point as "parentId,childId,questionIndex", e.g. "3,17,12", under a key
        // built from the lower-cased subject name.
        Subject subject = SubjectRepository.getCurrentSubject();
        SpUtil.putString(activity, "exercise_" + subject.getSubject().toLowerCase() + "_progress", exerciseInfo);
        // The same string is posted on the EventBus with code 10018, so subscribers get the saved
        // progress without reading preferences.
        Event<String> lastExerciseEvent = new Event<>(10018, exerciseInfo);
        EventBus.getDefault().post(lastExerciseEvent);
        Logger2.debug(TAG, "answerJson = " + answerJson);
        presenter.submitAnswers(answerJson);
    }

    @Override
    public void showData(ExerciseContract.ExercisePresenter presenter) {

    }

    @Override
    public void showQuestions(List<QuestionsResponse.Question> questions,int resultCode, String error) {
        if (error != null) {
            App.getInstance().showToast(error);
            return;
        }
        // The cursor stays invisible until the first successful list load, so it is never shown
        // over an empty strip.
        if (indicatorCursor.getVisibility() != View.VISIBLE) {
            indicatorCursor.setVisibility(View.VISIBLE);
        }
        // The list object is kept and shared with the pager adapter; showMultiQuestions later
        // writes is_right and submitted flags into these same objects.
        this.questions = questions;
        pagerAdapter.setQuestionList(this.questions);
        //缓存
        List<CacheEntry> entries = new ArrayList<>();
        // Builds the id-to-index map and one cache entry per question, holding its index, its id
        // as the lookup name, the right flag and the submitted flag.
        for (int i = 0; i < this.questions.size(); i++) {
            questionIndexMap.put(this.questions.get(i).getQuestion_id(), i);
            CacheEntry entry = new CacheEntry();
            entry.id = i;
            entry.name = this.questions.get(i).getQuestion_id();
            entry.progress = this.questions.get(i).getIs_right();
            entry.loaded = this.questions.get(i).isSubmitted();
            entries.add(entry);
        }
        // Every later CacheManager lookup by question id depends on these entries.
        CacheManager.getInstance().setEntries(entries);
        //第一页
        questionTotal = this.questions.size();
        // Rounds up, e.g. 12 questions give 2 full pages plus 1 short page.
        pageCount = questionTotal / PAGE_SIZE + ((questionTotal % PAGE_SIZE == 0) ? 0 : 1);
        for (int i = 0; i < pageCount; i++) {
            pageLoaded.put(i, false);
        }
        int[] range = getPageRange(currentPage);
        List<IndicatorAdapter.IndicatorItem> indicatorItems = new ArrayList<>();
        for (int i = range[0]; i <= range[1]; i++) {
            IndicatorAdapter.IndicatorItem indicatorItem = new IndicatorAdapter.IndicatorItem();
            indicatorItem.number = this.questions.indexOf(this.questions.get(i)) + 1;
            indicatorItems.add(indicatorItem);
        }
        indicatorAdapter.setItems(indicatorItems);
        // The -1 values force selectQuestion to treat the first selection as a page change, which
        // rebuilds the indicator, loads the first batch and updates the submit button.
        currentPage = -1;
        questionIndex = -1;
        //判断 transPackage，代表是否从上次中断位置继续点开的，是的话要就位
        int loadIndex = 0;
        if (transPackage != null) {
            int i = transPackage.getQuestion_index();
            // A resume index outside the list keeps the start at 0. For an id that appears more
            // than once, the map holds its last index.
            if (i >= 0 && i < questions.size()) {
               String qid = questions.get(i).getQuestion_id();
               loadIndex = questionIndexMap.get(qid);
            }
        }
        // The scroll is done before selectQuestion so the pager and the selection state agree when
        // the idle listener next fires.
        questionLayoutManager.scrollToPosition(loadIndex);
        selectQuestion(loadIndex);
    }

    @Override
    public void showQuestion(QuestionResponse question, int resultCode,String error) {
        if (error != null) {
            App.getInstance().showToast(error);
            return;
        }
    }

    @Override
    public void showSubmitResult(SubmitResponse result, int resultCode, String error) {
        // Errors return before the page reload at the end. Otherwise the current page is requested
        // again even when result is null, so marks and answers are refreshed from the server.
        if (error != null) {
            App.getInstance().showToast(error);
            return;
        }
        if (result != null) {
            // The award count picks the tip. Counts above 5 match no case, leaving the tip empty,
            // so no toast is shown.
            int bingo = result.getAwards().size();
            String endTip = result.getAllAwardsDes();
            String tip = "";
            switch (bingo) {
                case 0:
                    tip = "题目全错，认真一点啊少年";
                    break;
                case 1:
                    tip = "答对1题，聊胜于无";
                    break;
                case 2:
                    tip = "答对2题，马马虎虎";
                    break;
                case 3:
                    tip = "答对3题，再接再厉";
                    break;
                case 4:
                    tip = "答对4题，大佬orz";
                    break;
                case 5:
                    tip = "答对5题，巨佬orz";
                    break;
            }
            if (!TextUtils.isEmpty(tip)) {
                if (!TextUtils.isEmpty(endTip)) {
                    tip = tip + "\n" + endTip;
                }
                App.getInstance().showZhixinToastIcon(tip, Toast.LENGTH_SHORT);
            }
            // Only the first achievement is shown. Its icon is found by matching the title against
            // the known achievement names; imageId stays 0 when none matches.
            if (result.getAchievements().size() > 0) {
                final SubmitResponse.Achieve achieve = result.getAchievements().get(0);
                int imageId = 0;
                List<AchievementItem> items = AchievementFactory.getAchievements();
                for (AchievementItem item : items) {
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
                        // Sharing is skipped when no user is signed in, since the share link needs
                        // the user id.
                        if (userInfo == null) {
                            return;
                        }
                        // The share link is the web base URL plus User/shareAchieve/, the user id,
                        // a slash and the achievement id.
                        params.url = App.getInstance().getWebBaseUrl()
                            + "User/shareAchieve/"
                            + userInfo.getUser_id() + "/"
                            + achieve.current.achievement_id;
                        ShareHelper.share(DoQuestionsBIOAty.this, new ShareExecutor(params));
                    }
                });
            }
        }
        //重新加载本页题目
        loadPage(currentPage);
    }

    @Override
    public void showMultiQuestions(List<QuestionResponse> questions,int resultCode, String error) {
        if (error != null) {
            App.getInstance().showToast(error);
            return;
        }
        // The page is found from the first reply's id, since replies may come back in any order
        // and a failed request gets none.
        Integer first = questions.isEmpty() ? null : questionIndexMap.get(questions.get(0).getQuestion_id());
        // Falls back to currentPage only for an empty reply, whose loop below then does nothing.
        int page = first == null ? currentPage : first / PAGE_SIZE;
        // The i-th response is taken to be the i-th id sent by loadPage. It is placed at
        // page × PAGE_SIZE + i, where page is the page that request was sent for.
        pageLoaded.put(page, true);
        //更新指示条和指针
        int indicatorStates[] = new int[questions.size()];
        //更新缓存对象
        int baseRightCount = 0;
        for (int i = 0; i < questions.size(); i++) {
            QuestionResponse question = questions.get(i);
            // The reply index is mapped back to a list position. Example: reply 2 for page 1 is
            // position 7, and that question's id is written onto the response.
            int position = page * PAGE_SIZE + i;
            String qid = this.questions.get(position).getQuestion_id();
            question.setQuestion_id(qid);
            responseMap.put(qid, question);
            // The response's right and submitted flags are copied onto the list entry, so the
            // answer card and indicator read them without the detail map.
            if (questionIndexMap.get(qid) != null) {
                this.questions.get(questionIndexMap.get(qid)).setIs_right(question.getIs_right());
                this.questions.get(questionIndexMap.get(qid)).setSubmitted(question.isSubmitted());
            }
            if (position == questionIndex) {
                //及时显示当前选中题目的信息
                bindQuestionHeader(question);
            }
            //更新标记
            if (question.getIs_right() == 1) {
                baseRightCount++;
            }
            // Indicator codes: 2 submitted and right, 3 submitted and wrong, 0 otherwise.
            // onAnswerChanged later turns 0 into 1 while an unsent answer is cached.
            indicatorStates[i] = question.getIs_right() == 1 ? 2 : (question.isSubmitted() ? 3 : 0);
            //更新缓存
            CacheEntry entry = CacheManager.getInstance().getEntryByName(qid);
            // Sub-answers the server marks as answered are copied into the cache entry by index,
            // so the pager, submit counts and answer card see them as filled.
            if (question.isSubmitted()) {
                for (int j = 0; j < question.getUser_answer().size(); j++) {
                    if (question.getUserAnswer(j).getAnswered() == 1) {
                        entry.extras.put(j, question.getUserAnswer(j).getAnswer());
                    }
                }
                CacheManager.getInstance().updateEntry(entry);
            }
        }
        //当前页码正确数
        pageRightCounts.put(page, baseRightCount);
        //更新指示条和指针
        pageIndicatorStates.put(page, indicatorStates);
        // States for a page that is no longer shown are only stored; selectQuestion restores them
        // when that page is reopened.
        if (page == currentPage) {
            for (int i = 0; i < indicatorStates.length; i++) {
                indicatorAdapter.getItems().get(i).state = indicatorStates[i];
            }
            indicatorAdapter.notifyDataSetChanged();
        }
        //加载答案
        pagerAdapter.setResponses(questions);
        //添加题目结束
        updateSubmitButton();
    }

    @Override
    public void showResult(String questionId, int resultCode, String error) {
    }

    @Override
    public void showInteractionResult(String questionId, int resultCode, int type, int value) {
        //resultCode 1 为成功，type 100 为有用，101 为有趣
        if (resultCode == 1) {
            // Position and response are looked up by id. resultCode 1 marks success, and any other
            // code changes nothing.
            QuestionResponse questionResponse = responseMap.get(questionId);
            int position = questionIndexMap.get(questionId);
            if (type == 100) {
                // The local flag is toggled to match the presenter's +1/-1 request, and the count
                // is replaced by the server's value.
                if (questionResponse.getSelf_top() == 1) {
                    questionResponse.setSelf_top(0);
                } else {
                    questionResponse.setSelf_top(1);
                }
                questionResponse.setTop(value);
                //界面更新
                QuestionPagerAdapter.QuestionListVH questionListVH = (QuestionPagerAdapter.QuestionListVH)questionRecycler.findViewHolderForAdapterPosition(position);
                // Off-screen pages return here. The response object is already updated, and the
                // adapter gets it when the page is bound again.
                if (questionListVH == null) {
                    //该页不在屏幕上时不更新界面
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH = (QuestionDetailAdapter.TitleItemVH) questionListVH.recyclerView.findViewHolderForAdapterPosition(0);
                // The title row is taken to be item 0 of the question's inner list.
                titleItemVH.topCountView.setText(String.valueOf(value));
                // The adapter update waits until the count animation ends, so rebinding does not
                // cut the animation short. The listener removes itself, so it fires once.
                titleItemVH.topCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                        pagerAdapter.updateResponse(questionId, questionResponse);
                    }
                });
                titleItemVH.topIcon.setImageResource(questionResponse.getSelf_top() == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
            } else if (type == 101) {
                if (questionResponse.getSelf_interesting() == 1) {
                    questionResponse.setSelf_interesting(0);
                } else {
                    questionResponse.setSelf_interesting(1);
                }
                questionResponse.setInteresting(value);
                //界面更新
                QuestionPagerAdapter.QuestionListVH questionListVH = (QuestionPagerAdapter.QuestionListVH)questionRecycler.findViewHolderForAdapterPosition(position);
                if (questionListVH == null) {
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH = (QuestionDetailAdapter.TitleItemVH) questionListVH.recyclerView.findViewHolderForAdapterPosition(0);
                titleItemVH.likeCountView.setText(String.valueOf(value));
                titleItemVH.likeCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                        pagerAdapter.updateResponse(questionId, questionResponse);
                    }
                });
                titleItemVH.likeIcon.setImageResource(questionResponse.getSelf_interesting() == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
            }
        }
    }

    /**
     * QuestionPagerAdapter.ItemActionListener
     * 各种交互操作，直接转presenter
     */
    @Override
    public void onTopClick(View view, int position) {
        // Acts on the selected question rather than the reported position. The stat is -1 to undo
        // an existing mark and 1 to add one.
        String qid = questions.get(questionIndex).getQuestion_id();
        int selfTop = responseMap.get(qid).getSelf_top();
        int stat = selfTop == 1 ? -1 : 1;
        presenter.loadTop(qid, stat);
    }

    @Override
    public void onLikeClick(View view, int position) {
        String qid = questions.get(questionIndex).getQuestion_id();
        int selfInterested = responseMap.get(qid).getSelf_interesting();
        int stat = selfInterested == 1 ? -1 : 1;
        presenter.loadInteresting(qid, stat);
    }

    @Override
    public void onFooterClick() {
        // Reports against the selected question and passes its 1-based number along with a
        // "parent_title" label.
        String qid = questions.get(questionIndex).getQuestion_id();
        QuesReportProblemDialog dialog = new QuesReportProblemDialog();
        dialog.setQuestionInfo(qid, transPackage.getParentTitle() + "_" + transPackage.getTitle(),
            questionIndex + 1);
        dialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onAnswerChanged() {
        // The button refresh comes first; the indicator update below happens only for pages whose
        // batch reply has stored states.
        updateSubmitButton();
        int[] indicatorStates = pageIndicatorStates.get(currentPage);
        if (indicatorStates != null) {
            //更新指示条选中状态
            int[] range = getPageRange(currentPage);
            for (int i = range[0], j = 0; i <= range[1]; i++, j++) {
                String qid = questions.get(i).getQuestion_id();
                // Only codes 0 and 1 change here. Right (2) and wrong (3) marks from the server
                // stay as they are while the user edits.
                if (indicatorStates[j] == 0) {
                    //用户此时已填
                    if (CacheManager.getInstance().getEntryByName(qid).extras.size() > 0) {
                        indicatorStates[j] = 1;
                    }
                }
                if (indicatorStates[j] == 1) {
                    //用户此时又删除了
                    if (CacheManager.getInstance().getEntryByName(qid).extras.size() == 0) {
                        indicatorStates[j] = 0;
                    }
                }
            }
            // The state array is written back into the adapter items by slot, so the cached array
            // and the visible strip stay the same.
            for (int i = 0; i < indicatorStates.length; i++) {
                indicatorAdapter.getItems().get(i).state = indicatorStates[i];
            }
            indicatorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onImageClick(String url) {
        // The image path is relative, so the API base URL is prefixed, and the viewer opens with
        // this single image at index 0.
        String imgUrl = ServerConfig.getApiUrl() + url;
        List<BaseImageItem> baseImageItemList = new ArrayList<>();
        UrlFileImageItem urlFileImageItem = new UrlFileImageItem();
        urlFileImageItem.setPath(imgUrl);
        baseImageItemList.add(urlFileImageItem);
        ImageViewerAty.start(this, baseImageItemList, 0);
    }

    @Override
    public void setLoading(final boolean isLoading) {
        // Switched to the UI thread so the presenter may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing is immediate, while hiding waits 500ms, which keeps a quick reload from
                // making the bar flicker.
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    //延迟500ms后隐藏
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

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        // Lets the presenter tie its Rx subscriptions to this activity's lifecycle.
        return bindToLifecycle();
    }


    /**
     * 显示未提交答案提示
     */
    private void showUnsavedAnswerDialog(final int newIndex) {
        // The preference defaults to 1, which means prompt; it becomes 0 once the user confirms
        // with "不再提醒" ticked.
        int value = SpUtil.getInt(activity, PrefKeys.KEY_QUESTION_BIO_SWITCH_NOTPOST, 1);
        if (value == 1) {
            // The check uses the indicator states of the page of the index passed in; a page with
            // no stored states returns at once without a prompt.
            final int newPage = newIndex / PAGE_SIZE;
            boolean isNotCommit = false;
            int[] indicatorStates = pageIndicatorStates.get(newPage);
            if (indicatorStates == null) {
                return;
            }
            // Code 1 marks a cached answer that has not been submitted, so any such slot triggers
            // the prompt.
            for (int i = 0; i < indicatorStates.length; i++) {
                if (indicatorStates[i] == 1) {
                    isNotCommit = true;
                    break;
                }
            }
            if (isNotCommit) {
                new MaterialDialog.Builder(activity)
                        .content("您输入的答案尚未提交，确定切换到新题目吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .checkBoxPrompt("不再提醒", false, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                                dialog.dismiss();
                                // Confirming keeps the new position and only records whether to
                                // prompt again.
                                if (dialog.isPromptCheckBoxChecked()) {
                                    //不再提醒，存状态0
                                    SpUtil.putInt(activity, PrefKeys.KEY_QUESTION_BIO_SWITCH_NOTPOST, 0);

                                } else {
                                    SpUtil.putInt(activity, PrefKeys.KEY_QUESTION_BIO_SWITCH_NOTPOST, 1);
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                                dialog.dismiss();
                                // Cancelling scrolls back to the index passed in and selects it,
                                // which runs the page-switch path again.
                                questionLayoutManager.scrollToPosition(newIndex);
                                selectQuestion(newIndex);
                            }
                        })
                        .show();
            }
        }

    }

    /**
     * 启动做题页面
     */
    public static void start(Context activity, ExerciseTransPackage transPackage) {
        // The bundle key must match the one onCreate checks, or the new screen closes at once.
        Intent intent = new Intent(activity, DoQuestionsBIOAty.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("transPackage", transPackage);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 本道题错题记录
     */
    private void addMistakeNote(final String qid) {
        QuestionApi service = ApiClient.getRetrofit().create(QuestionApi.class);
        // Built directly on Retrofit rather than through the presenter; ioToMain runs the request
        // in the background and delivers the reply on the main thread.
        Observable<ApiResponse> observable = service.addWrongQuestion(qid).compose(RxSchedulers.<ApiResponse>ioToMain());
        observable.subscribe(new ZXSubscriber<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
                super.onNext(apiResponse);
                // Code 1 opens the note dialog for this question; any other code shows the
                // server's message as a toast.
                if (apiResponse.getCode() == 1) {
                    final AddMistakeNoteDialog noteDialog = new AddMistakeNoteDialog();
                    noteDialog.showDialog(getSupportFragmentManager());
                    noteDialog.setQuestionId(qid);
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

    /** 绑定题目头部信息 */
    private void bindQuestionHeader(QuestionResponse question) {
        // The header shows the id, the difficulty and, only when present, the attributes line.
        idText.setText("ID " + question.getQuestion_id());
        difficultyText.setText("难度 " + question.getDiffcult());
        if (TextUtils.isEmpty(question.getAttributes())) {
            attributesText.setVisibility(View.GONE);
        } else {
            attributesText.setVisibility(View.VISIBLE);
            attributesText.setText(question.getAttributes());
        }
        //提交后显示错题本
        if (question.isSubmitted()) {
            // The mistake button is usable only for submitted questions and is dimmed to 30% alpha
            // otherwise; its click handler checks the same flag.
            mistakeButton.setEnabled(true);
            mistakeButton.setAlpha(1.0f);
        } else {
            mistakeButton.setEnabled(false);
            mistakeButton.setAlpha(0.3f);
        }

    }
}
