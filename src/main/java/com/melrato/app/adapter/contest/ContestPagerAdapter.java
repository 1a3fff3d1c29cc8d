/*
 * Shows each contest question as one page of a pager, with the page's content built into a fresh
 * ContestQuesDetailAdapter each time the page is bound. loadQuestionIds first reserves one empty
 * slot per question id, and updateQuestion later fills a slot and rebinds that page. Answers the
 * user enters are written into the CacheManager entry named by the question id and then reported
 * through PagerEventListener. On each bind those cached answers are read back, and an answered
 * server record overrides them. ExamMode decides which items appear and how they are flagged:
 * exam, released or neither. Picture answers reach an already laid-out page as comma-joined
 * payload updates through innerListOf.
 */
package com.melrato.app.adapter.contest;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.widget.NoAlphaItemAnimator;

import app.navigator.OnTitleClickListener;
import com.melrato.app.activity.contest.exam.ExamMode;
import app.skilltree.cache.CacheEntry;
import app.skilltree.cache.CacheManager;
import app.util.BioAnswerParser;
import app.util.DensityUtils;
import app.util.Logger2;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.helper.StringUtil;

/**
 * 竞赛考试题目的分页适配器，每页显示一道题目
 */
public class ContestPagerAdapter extends RecyclerView.Adapter<ContestPagerAdapter.ContestPagerItemVH> {

    /**
     * Tag passed to every Log.d call in this adapter.
     */
    public static final String TAG = "ExamActivity";

    /**
     * Overwritten on every bind. The pager may bind a page other than the one on screen, so
     * per-page lookups go through innerListOf instead of this field.
     */
    public RecyclerView recyclerView;

    /**
     * One slot per id given to loadQuestionIds. A slot stays null until updateQuestion stores the
     * server response, and a null slot binds to an inner list with no items.
     */
    public List<QuestionResponse> questions;
    /**
     * Maps each question id to its slot in questions. loadQuestionIds fills it and updateQuestion
     * reads it to find the page to replace.
     */
    public Map<String, Integer> questionIndexMap;
    /**
     * Looked up by question id in onBindViewHolder to fill the header item's questionNumber.
     */
    public Map<String, Integer> questionNumberMap;

    // question_id 取index
    public Map<String, int[]> difficultyMap;

    /**
     * EXAM gives a total mark of -1 and status 1, sets the exam flags and leaves out difficulty
     * items. RELEASED sets the released flags and allows the analysis section.
     */
    public ExamMode mode;

    /**
     * Copied only onto the title and answer items of type 4 (解答) sub-questions.
     */
    public boolean readOnly;

    /**
     * May be null. Every callback checks it, and onAddPicture does nothing at all without it, not
     * even show its toasts.
     */
    public PagerEventListener listener;

    /**
     * Compared only in onAddPicture: once currentTime reaches endTime, adding pictures is refused.
     * Nothing in this adapter advances currentTime after construction.
     */
    public long endTime;
    public long currentTime;

    public List<QuestionResponse> getQuestions() {
        return questions;
    }

    /**
     * Arrays keyed by question id, built in updateQuestion and handed to the inner adapter on
     * bind.
     */
    public Map<String, int[]> getDifficultyMap() {
        return difficultyMap;
    }

    /**
     * Starts with empty lists and maps; pages exist only after loadQuestionIds is called.
     */
    public ContestPagerAdapter(ExamMode mode, boolean readOnly, long endTime, long currentTime) {
        super();
        this.questions = new ArrayList<>();
        this.questionIndexMap = new HashMap<>();
        this.questionNumberMap = new HashMap<>();
        this.difficultyMap = new HashMap<>();

        this.mode = mode;
        this.readOnly = readOnly;
        this.endTime = endTime;
        this.currentTime = currentTime;
    }

    /**
     * Returns null both for a position past the end and for a slot whose question has not been
     * loaded yet.
     */
    public QuestionResponse getQuestion(int position) {
        if (questions.size() > position) {
            return questions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // Counts reserved slots, so pages still waiting for updateQuestion are included.
        return questions.size();
    }

    /**
     * Example: ["a","b","c"] gives a→0, b→1, c→2 and three null slots. A duplicate id still adds a
     * slot each time, but the map keeps only its last index. Map entries from earlier calls are
     * left in place.
     */
    public void loadQuestionIds(List<String> orderList) {
        questions.clear();
        for (int i = 0; i < orderList.size(); i++) {
            questionIndexMap.put(orderList.get(i), i);
            questions.add(null);
        }
        // Rebinds every page so each one shows its empty placeholder state.
        notifyDataSetChanged();
    }

    @Override
    public ContestPagerItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_item_question, parent, false);
        return new ContestPagerItemVH(view);
    }

    /**
     * The outer pager list, captured on attach; innerListOf needs it to find a page's view holder.
     */
    private RecyclerView pagerRecyclerView;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        pagerRecyclerView = recyclerView;
    }

    /**
     * Returns the inner list only while the page at that adapter position has a bound holder. It
     * returns null before attach, and for pages that are not laid out or were recycled.
     */
    private RecyclerView innerListOf(int pagePosition) {
        RecyclerView.ViewHolder holder = pagerRecyclerView == null ? null : pagerRecyclerView.findViewHolderForAdapterPosition(pagePosition);
        return holder instanceof ContestPagerItemVH ? ((ContestPagerItemVH) holder).recyclerView : null;
    }

    /**
     * Creates a new inner adapter and attaches it, wires every callback with the bound page
     * position, then builds that page's item list from the response and the cache.
     */
    @Override
    public void onBindViewHolder(@NonNull final ContestPagerItemVH vh, final int position) {

        // Keeps the inner list of the most recently bound page.
        recyclerView = vh.recyclerView;

        // A new adapter on each bind means the inner list's state is rebuilt from questions and
        // the cache every time.
        final ContestQuesDetailAdapter adapter = new ContestQuesDetailAdapter(recyclerView.getContext());
        recyclerView.setAdapter(adapter);

        adapter.setOnTextChangeListener(new ContestQuesDetailAdapter.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text, int index) {
                // position is the page captured at bind time; it selects the question whose cache
                // entry is edited.
                String questionId = questions.get(position).getQuestion_id();
                CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
                if (entry != null) {
                    // Empty text removes the key, so the entry holds only non-empty answers.
                    // onDataChanged fires even when no cache entry exists.
                    if (TextUtils.isEmpty(text)) {
                        entry.extras.remove(index);
                    } else {
                        entry.extras.put(index, text);
                    }
                }
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        });
        adapter.setOnInputFocusListener(new ContestQuesDetailAdapter.OnInputFocusListener() {
            @Override
            public void onInputFocusChanged(boolean focused, String inputText, int subIndex) {
                String questionId = questions.get(position).getQuestion_id();
                Logger2.log(String.format("focus=%b, content=%s, questionId=%s, subindex=%d", focused, inputText, questionId, subIndex));
                if (listener != null) {
                    listener.onFocusChanged(focused, inputText, questionId, subIndex);
                }
            }
        });
        //选择题选项变化
        adapter.setOnOptionCheckListener(new ContestQuesDetailAdapter.OnOptionCheckListener() {
            @Override
            public void onOptionChecked(int subIndex, int optionIndex, boolean selected, int userChoiceNow) {
                // The choice value is stored under the sub-question index, while 0 removes the
                // key. Example: choosing value 3 on sub-question 1 stores 1→3. onSubmitted is
                // called for 0 as well.
                String questionId = questions.get(position).getQuestion_id();
                Logger2.log(String.format("subIndex=%d, which=%d, isChecked=%b, questionId=%s, checkResult=%d", subIndex, optionIndex, selected, questionId, userChoiceNow));
                CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
                if (entry != null) {
                    if (userChoiceNow == 0) {
                        entry.extras.remove(subIndex);
                    } else {
                        entry.extras.put(subIndex, userChoiceNow);
                    }
                }
                if (listener != null) {
                    listener.onSubmitted(questionId, subIndex, userChoiceNow);
                }
            }
        });

        adapter.setOnAnswerListener(new ContestQuesDetailAdapter.OnAnswerListener() {
            @Override
            public void onTextAnswer(String text) {
                if (listener != null) {
                    listener.onTextAnswerChanged(text);
                }
            }

            @Override
            public void onPictureAnswer(List<String> imgs, int index) {
                if (listener != null) {
                    listener.onPictureAnswerChanged(imgs, index);
                }
            }
        });

        adapter.setOnItemClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View v, int itemPosition) {
                // Only header items are handled; the clicked view's id picks top or like, and the
                // reported position is the pager page.
                if (adapter.getItemViewType(itemPosition) == ContestQuesDetailAdapter.TYPE_HEADER) {
                    if (v.getId() == R.id.top_container) {
                        if (listener != null) {
                            listener.onTopClicked(v, position);
                        }
                    } else if (v.getId() == R.id.like_container) {
                        if (listener != null) {
                            listener.onLikeClicked(v, position);
                        }
                    }
                }
            }
        });

        adapter.setOnSubItemChangeListener(new ContestQuesDetailAdapter.OnSubItemChangeListener() {
            @Override
            public void onSubItemChanged(int questionNumber, int type, int optionIndex) {
                if (listener != null) {
                    listener.onSubItemChanged(questionNumber, type, optionIndex);
                }
            }
        });

        //编辑上传图片
        adapter.setOnAddPictureListener(new ContestQuesDetailAdapter.OnAddPictureListener() {

            @Override
            public void onAddPicture(View v, int itemPosition, int type, List<String> imgs) {
                if (listener != null) {
                    // After the end time a toast says collection of picture answers has stopped,
                    // and the request is dropped.
                    if(currentTime >= endTime){
                        App.getInstance().showZhixinToast("考试已结束，已停止收集图片答案收集");
                        return;
                    }
                    // Up to four existing images may still request one more; at five or more a
                    // toast reports the five-image limit.
                    if (imgs.size() < 5) {
                        listener.onAddPictureRequested(v, itemPosition, type, imgs);
                    } else {
                        App.getInstance().showZhixinToast("最多可上传5张图片");
                    }
                }
            }
        });

        //提交上传图片答案
        adapter.setOnCustomInputListener(new ContestQuesDetailAdapter.OnCustomInputListener() {

            @Override
            public void onCustomInput(View v, int itemPosition, int type, String content, List<String> imgs) {
                // The image list is stored as a Gson JSON array under the key type. An empty list
                // removes the key and leaves jsonStr as "", so both listener calls receive "" to
                // mean cleared.
                String questionId = questions.get(position).getQuestion_id();
                String jsonStr = "";
                CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
                if (entry != null) {
                    if (imgs.size() != 0) {
                        Gson serializer = new Gson();
                        jsonStr = serializer.toJson(imgs);
                        entry.extras.put(type, jsonStr);
                    } else {
                        entry.extras.remove(type);
                    }
                }
                if (listener != null) {
                    listener.onAnswerChanged(questionId, type, jsonStr);
                    listener.onCustomInputChanged(v, itemPosition, type, content, jsonStr);
                }
            }
        });

        // Only a loaded slot gets items; a null slot leaves the new inner adapter empty.
        QuestionResponse response = questions.get(position);
        if (response != null) {
            final String questionId = response.getQuestion_id();
            final List<Object> items = new ArrayList<>();
            if (getDifficultyMap().get(questionId) != null) {
                adapter.setDifficulties(getDifficultyMap().get(questionId));
            }

            ContestQuesDetailAdapter.QuestionHeaderItem item = new ContestQuesDetailAdapter.QuestionHeaderItem();
            // Display number counts pages from 1, while questionNumber comes from
            // questionNumberMap.
            item.number = position + 1;
            item.difficulty = response.getDiffcult();
            item.interesting = response.getInteresting();
            item.top = response.getTop();
            item.selfInteresting = response.getSelf_interesting();
            item.selfTop = response.getSelf_top();
            item.module = response.getModule();
            item.questionNumber = questionNumberMap.get(questionId);
            if (mode == ExamMode.EXAM) {
                item.totalMark = -1;
            } else {
                item.totalMark = response.getTotal_mark();

            }

            if (mode == ExamMode.EXAM) {
                item.status = 1;
            } else {
                // Outside EXAM, is_right of 1 gives status 2 and any other value gives status 3.
                item.status = response.getIs_right() == 1 ? 2 : 3;
            }

            items.add(item);

            // The "题目" title and the HTML stem are added only when the stem is non-empty.
            if (!TextUtils.isEmpty(response.getHtml_head())) {
                ContestQuesDetailAdapter.TitleItem titleItem = new ContestQuesDetailAdapter.TitleItem();
                titleItem.title = "题目";
                items.add(titleItem);
                ContestQuesDetailAdapter.HtmlItem htmlItem = new ContestQuesDetailAdapter.HtmlItem();
                htmlItem.html = response.getHtml_head();
                items.add(htmlItem);
            }

            // question_type is read at the same index as html_subquestion. Types 1 to 4 each add a
            // title plus their item; any other type adds nothing for that sub-question.
            for (int j = 0; j < response.getHtml_subquestion().size(); j++) {
                QuestionResponse.SubQuestion question = response.getHtml_subquestion().get(j);
                int questionType = response.getQuestion_type()[j];

                ContestQuesDetailAdapter.TitleItem titleItem = new ContestQuesDetailAdapter.TitleItem();
                // The number suffix appears only with several sub-questions: three give "问题 1" to
                // "问题 3", a single one gives "问题".
                titleItem.title = "问题" + (response.getHtml_subquestion().size() > 1 ? (" " + (j + 1)) : "");
                if (questionType == 1) {
                    titleItem.label = "单选";

                    ContestQuesDetailAdapter.SingleChoiceItem chItem = new ContestQuesDetailAdapter.SingleChoiceItem();
                    ContestQuesDetailAdapter.DifficultyItem difficultyItem = new ContestQuesDetailAdapter.DifficultyItem();
                    difficultyItem.index = j;
                    // predifficult is copied only when the array exists and has an entry at index
                    // j.
                    if (response.getPredifficult() != null) {
                        if (j < response.getPredifficult().length) {
                            difficultyItem.predifficult = response.getPredifficult()[j];
                        }
                    }

                    chItem.index = j;
                    chItem.content = question.getSub();
                    chItem.options = question.getOptions();
                    if (mode == ExamMode.RELEASED) {
                        chItem.released = true;
                    } else {
                        chItem.released = false;
                    }
                    if (mode == ExamMode.EXAM) {
                        chItem.exam = true;
                    } else {
                        chItem.exam = false;
                    }
                    // The cached local choice is read first. An answered server record below
                    // replaces it, so the server's answer wins on rebind.
                    if (CacheManager.getInstance().getEntryByName(questionId).extras.get(j) != null) {
                        chItem.userChoice = Integer.valueOf(CacheManager.getInstance().getEntryByName(questionId).extras.get(j).toString());
                    }


                    QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(j);
                    if (userAnswer != null && userAnswer.getAnswered() == 1) {
                        chItem.answered = 1;
                        chItem.userChoice = Integer.valueOf(userAnswer.getAnswer());
                        chItem.isRight = userAnswer.getIs_right();
                    }

                    if (userAnswer != null) {
                        // userDifficulty is taken from any server record, answered or not.
                        difficultyItem.userDifficulty = userAnswer.getDifficult();
                    }

                    // A purely numeric answer such as "3" or "-12" is the choice value itself;
                    // text containing 删除 or 题目有误 marks the sub-question as wrong or deleted with
                    // choice 0; anything else goes to BioAnswerParser, a lone sign as empty text.
                    if (response.getRight_answer() != null && response.getRight_answer().size() > 0 && j < response.getRight_answer().size()) {
                        String rightAnswer = response.getRight_answer().get(j);
                        // Optional sign then digits only: "+7" matches and gives 7, while "7A" or
                        // " 7" fall through to the text checks.
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                        Matcher isNum = pattern.matcher(rightAnswer);
                        if (isNum.matches()) {
                            chItem.rightChoice = Integer.valueOf(rightAnswer);
                        } else if (rightAnswer.contains("删除")) {
                            chItem.wrongOrDeleted = true;
                            chItem.rightChoice = 0;
                        } else if (rightAnswer.contains("题目有误")) {
                            chItem.wrongOrDeleted = true;
                            chItem.rightChoice = 0;
                        } else {//一般情况
                            chItem.rightChoice = BioAnswerParser.parse(rightAnswer.replaceFirst("^[-+]$", ""));
                        }
                    }
                    // Items go in the order title, choice, then the difficulty item, which is left
                    // out in EXAM.
                    items.add(titleItem);
                    items.add(chItem);
                    if (mode != ExamMode.EXAM) {
                        items.add(difficultyItem);
                    }

                } else if (questionType == 2) {
                    titleItem.label = "多选";

                    // Same steps as the single-choice branch; only the label and the item class
                    // differ.
                    ContestQuesDetailAdapter.DifficultyItem difficultyItem = new ContestQuesDetailAdapter.DifficultyItem();
                    difficultyItem.index = j;
                    if (response.getPredifficult() != null) {
                        if (j < response.getPredifficult().length) {
                            difficultyItem.predifficult = response.getPredifficult()[j];
                        }
                    }

                    ContestQuesDetailAdapter.MultipleChoiceItem chItem = new ContestQuesDetailAdapter.MultipleChoiceItem();
                    chItem.index = j;
                    chItem.content = question.getSub();
                    chItem.options = question.getOptions();
                    if (mode == ExamMode.RELEASED) {
                        chItem.released = true;
                    } else {
                        chItem.released = false;
                    }
                    if (mode == ExamMode.EXAM) {
                        chItem.exam = true;
                    } else {
                        chItem.exam = false;
                    }

                    if (CacheManager.getInstance().getEntryByName(questionId).extras.get(j) != null) {
                        chItem.userChoice = Integer.valueOf(CacheManager.getInstance().getEntryByName(questionId).extras.get(j).toString());
                    }

                    QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(j);
                    if (userAnswer != null && userAnswer.getAnswered() == 1) {
                        chItem.answered = 1;
                        chItem.userChoice = Integer.valueOf(userAnswer.getAnswer());
                        chItem.isRight = userAnswer.getIs_right();
                    }

                    if (userAnswer != null) {
                        difficultyItem.userDifficulty = userAnswer.getDifficult();
                    }

                    if (response.getRight_answer() != null && response.getRight_answer().size() > 0 && j < response.getRight_answer().size()) {
                        String rightAnswer = response.getRight_answer().get(j);
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                        Matcher isNum = pattern.matcher(rightAnswer);
                        if (isNum.matches()) {
                            chItem.rightChoice = Integer.valueOf(rightAnswer);
                        } else if (rightAnswer.contains("删除")) {
                            chItem.wrongOrDeleted = true;
                            chItem.rightChoice = 0;
                        } else if (rightAnswer.contains("题目有误")) {
                            chItem.wrongOrDeleted = true;
                            chItem.rightChoice = 0;
                        } else {//一般情况
                            chItem.rightChoice = BioAnswerParser.parse(rightAnswer.replaceFirst("^[-+]$", ""));
                        }
                    }
                    items.add(titleItem);
                    items.add(chItem);
                    if (mode != ExamMode.EXAM) {
                        items.add(difficultyItem);
                    }
                } else if (questionType == 3) {
                    titleItem.label = "计算";

                    ContestQuesDetailAdapter.DifficultyItem difficultyItem = new ContestQuesDetailAdapter.DifficultyItem();
                    difficultyItem.index = j;
                    if (response.getPredifficult() != null) {
                        if (j < response.getPredifficult().length) {
                            difficultyItem.predifficult = response.getPredifficult()[j];
                        }
                    }

                    ContestQuesDetailAdapter.CalculationItem calcItem = new ContestQuesDetailAdapter.CalculationItem();
                    calcItem.index = j;
                    calcItem.content = question.getSub();
                    calcItem.resultUnit = question.getResult_unit();
                    // questionIsRight and submitted describe the whole question, not just this
                    // sub-question; submitted becomes 1 or 0.
                    calcItem.questionIsRight = response.getIs_right();
                    calcItem.submitted = response.isSubmitted() ? 1 : 0;
                    if (mode == ExamMode.RELEASED) {
                        calcItem.released = true;
                    } else {
                        calcItem.released = false;
                    }
                    if (mode == ExamMode.EXAM) {
                        calcItem.exam = true;
                    } else {
                        calcItem.exam = false;
                    }

                    // The cached value is shown as a string, and an answered server record below
                    // replaces it.
                    if (CacheManager.getInstance().getEntryByName(questionId).extras.get(j) != null) {
                        Log.d(TAG, "user_answer " + CacheManager.getInstance().getEntryByName(questionId).extras.get(j));
                        calcItem.userAnswer = CacheManager.getInstance().getEntryByName(questionId).extras.get(j).toString();
                    }


                    QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(j);
                    if (userAnswer != null && userAnswer.getAnswered() == 1) {
                        calcItem.userAnswer = String.valueOf(userAnswer.getAnswer());
                        calcItem.isRight = userAnswer.getIs_right();
                        calcItem.answered = 1;
                    }
                    if (userAnswer != null) {
                        difficultyItem.userDifficulty = userAnswer.getDifficult();
                    }

                    if (response.getRight_answer() != null && response.getRight_answer().size() > 0 && j < response.getRight_answer().size()) {
                        // The correct answer is kept as raw text here; unlike the choice branches
                        // it is not parsed.
                        calcItem.rightAnswer = String.valueOf(response.getRight_answer().get(j));
                    }
                    items.add(titleItem);
                    items.add(calcItem);
                    if (mode != ExamMode.EXAM) {
                        items.add(difficultyItem);
                    }
                } else if (questionType == 4) {
                    // Answer sub-questions get no difficulty item in any mode, and their title is
                    // built with showAnswer set.
                    titleItem.label = "解答";
                    titleItem.readOnly = readOnly;

                    titleItem.showAnswer = true;
                    ContestQuesDetailAdapter.AnswerItem answerItem = new ContestQuesDetailAdapter.AnswerItem();
                    answerItem.content = question.getSub();
                    answerItem.readOnly = readOnly;
                    answerItem.index = j;
                    if (mode == ExamMode.RELEASED) {
                        answerItem.released = true;
                    } else {
                        answerItem.released = false;
                    }
                    if (mode == ExamMode.EXAM) {
                        answerItem.exam = true;
                    } else {
                        answerItem.exam = false;
                    }
                    // Cached text for this answer is read under key j.
                    CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
                    Log.d(TAG, "user_answer " + entry.extras.get(j));
                    if (entry.extras.get(j) != null) {
                        answerItem.userText = entry.extras.get(j).toString();
                    }
                    QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(j);

                    // An answered server record with a null or empty image list shows "" and hides
                    // any cached text; otherwise the image list is serialized with Gson.
                    if (userAnswer != null && userAnswer.getAnswered() == 1) {
                        if (userAnswer.getImg_answer() == null) {
                            answerItem.userText = "";
                        } else if (userAnswer.getImg_answer().size() == 0) {
                            answerItem.userText = "";
                        } else {
                            Gson serializer = new Gson();
                            answerItem.userText = serializer.toJson(userAnswer.getImg_answer());
                        }
                        answerItem.isRight = userAnswer.getIs_right();
                        answerItem.answered = 1;
                    }

                    items.add(titleItem);
                    items.add(answerItem);
                }
            }

            // The parameters block follows all sub-questions whenever its HTML is non-empty.
            if (!TextUtils.isEmpty(response.getHtml_parameters())) {
                ContestQuesDetailAdapter.ParametersItem parametersItem = new ContestQuesDetailAdapter.ParametersItem();
                parametersItem.html = response.getHtml_parameters();
                items.add(parametersItem);
            }

            // Analysis appears only in RELEASED mode when the response has an analysis object; its
            // text and answer are joined by a newline.
            if (mode == ExamMode.RELEASED && response.isHasAnalysis()) {
                if (response.getHtml_analysis() != null) {
                    ContestQuesDetailAdapter.TitleItem titleItem = new ContestQuesDetailAdapter.TitleItem();
                    titleItem.title = "题目解析";
                    items.add(titleItem);
                    ContestQuesDetailAdapter.AnalysisItem analysisItem = new ContestQuesDetailAdapter.AnalysisItem();
                    analysisItem.content = response.getHtml_analysis().getAnalysis() +'\n'+response.getHtml_analysis().getAnswer();
                    items.add(analysisItem);
                }
            }
            // Hands the finished list to the inner adapter, which renders it in this order.
            adapter.setItems(items);
        }


    }

    /**
     * Does nothing before any ids are loaded. The difficulty array is created once per id,
     * zero-filled and sized to the sub-question count. Each user answer's difficulty is copied in
     * by index: three sub-questions with two answers give [d0, d1, 0]. The user_answer count must
     * not exceed that array's length.
     */
    public void updateQuestion(String questionId, QuestionResponse response) {
        //真正的更新题目
        if (questions.size() > 0) {
            int position = questionIndexMap.get(questionId);
            if (difficultyMap.get(questionId) == null) {
                difficultyMap.put(questionId, new int[response.getHtml_subquestion().size()]);
            }
            if (response.getUser_answer().size() > 0) {
                for (int j = 0; j < response.getUser_answer().size(); j++) {
                    difficultyMap.get(questionId)[j] = response.getUserAnswer(j).getDifficult();
                }
            }

            // Replaces the slot and rebinds only that page, so its inner adapter is rebuilt from
            // the new response.
            if (position >= 0) {
                questions.set(position, response);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 修改添加图片后的值
     *
     * @param questionIndexId 题目序号
     * @param position        recycleView位置
     * @param type            子题序号
     */
    public void changePictureAnswer(int questionIndexId, int position, List<String> imgs, int type, boolean isFinish) {
        // position is an index in the inner list of page questionIndexId and must be a view type 6
        // item; questionIndexId indexes the pager's questions, and a page still null is skipped. A
        // page not laid out is not checked here; it is bound again from the cache written below.
        RecyclerView innerList = innerListOf(questionIndexId);
        if ((innerList == null || innerList.getAdapter().getItemViewType(position) == ContestQuesDetailAdapter.TYPE_ANSWER) &&
                questions.get(questionIndexId) != null) {
            QuestionResponse questionResponse = questions.get(questionIndexId);
            String questionId = questionResponse.getQuestion_id();

            CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
            String jsonStr = "";
            // A copy, so inserting the flag at index 0 later does not change the caller's list.
            List<String> responseImgs = new ArrayList<>();
            for (String responseImg : imgs) {
                responseImgs.add(responseImg);
            }
            if (entry != null) {
                // Same cache rule as onCustomInput: non-empty lists are stored as JSON under the
                // key type, and an empty list removes it.
                if (responseImgs.size() != 0) {
                    Gson serializer = new Gson();
                    jsonStr = serializer.toJson(responseImgs).toString();
                    entry.extras.put(type, jsonStr);
                } else {
                    entry.extras.remove(type);
                }
            }


            // The cache is updated on every call, but the listener hears of it only when isFinish
            // is true.
            if (listener != null && isFinish) {
                //完成时才提交
                listener.onAnswerChanged(questionId, type, jsonStr);
            }

            // The payload is a flag followed by the URLs: finishing with ["u1","u2"] gives
            // "1,u1,u2". jsonStr was built before the flag was added, so the cache never contains
            // it.
            responseImgs.add(0, isFinish ? "1" : "0");
            String json = StringUtil.join(responseImgs, ",");
            Log.d(TAG, "changePictureAnswer jsonStr " + json);
            // A laid-out page gets a partial update carrying the payload; otherwise the whole page
            // is rebound later from the cache.
            if (innerList != null) {
                innerList.getAdapter().notifyItemChanged(position, json);
            } else {
                notifyItemChanged(questionIndexId);
            }
        }
    }

    /**
     * 刷新图片答案
     *
     * @param questionIndexId 题目序号
     * @param position        recycleView位置
     */
    public void refreshPictureAnswer(int questionIndexId, int position, List<String> imgs, int type, int difficulty) {
        // Builds the same payload as changePictureAnswer with the flag always "0": ["u1"] gives
        // "0,u1". The cache and the listener are not touched.
        List<String> responseImgs = new ArrayList<>();
        for (String responseImg : imgs) {
            responseImgs.add(responseImg);
        }
        responseImgs.add(0, "0");
        String json = StringUtil.join(responseImgs, ",");
        // Progress is drawn only on a page that is laid out.
        if (innerListOf(questionIndexId) != null) {
            innerListOf(questionIndexId).getAdapter().notifyItemChanged(position, json);
        }
    }

    /**
     * Replaces any earlier listener; null turns off every callback.
     */
    public void setListener(PagerEventListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every user action reported by the pages. Positions named position are pager pages
     * for clicks, and sub-question keys for the answer callbacks.
     */
    public interface PagerEventListener {
        /**
         * Fired after each text change, whether or not a cache entry was updated.
         */
        void onDataChanged();

        //题目主观正确
        void onAnswerChanged(String questionId, int position, String answer);

        //客观题答案
        void onSubmitted(String questionId, int position, int option);

        void onTextAnswerChanged(String text);

        void onPictureAnswerChanged(List<String> imgs, int type);

        void onTopClicked(View v, int position);

        void onLikeClicked(View v, int position);

        /**
         * questionId is the question of the page whose input gained or lost focus.
         */
        void onFocusChanged(boolean focused, String inputText, String questionId, int subIndex);

        /**
         * jsonStr is the stored JSON array, or "" when the image list was emptied.
         */
        void onCustomInputChanged(View v, int position, int type, String inputText, String jsonStr);

        void onSubItemChanged(int questionNumber, int type, int position);

        /**
         * Called only while images number fewer than five and the end time has not been reached.
         */
        void onAddPictureRequested(View v, int position, int type, List<String> images);
    }

    /**
     * Bundles one picture answer's fields; note that the constructor takes index, type, imageUrls,
     * difficulty and answerState in that order.
     */
    public static class PictureAnswerData {
        public int index;
        public int difficulty;
        public int type;
        public int answerState;

        public List<String> imageUrls;

        public PictureAnswerData(int index, int type, List<String> imageUrls, int difficulty, int answerState) {
            super();
            this.index = index;
            this.type = type;
            this.imageUrls = imageUrls;
            this.difficulty = difficulty;
            this.answerState = answerState;
        }
    }


    /**
     * Sets up the inner vertical list once per holder. It adds a 20dp bottom padding with
     * clipToPadding off, so the last item can scroll clear of the padding.
     */
    public static class ContestPagerItemVH extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;

        public ContestPagerItemVH(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.recyclerView);

            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            recyclerView.setItemAnimator(new NoAlphaItemAnimator());
            recyclerView.setPadding(0, 0, 0, DensityUtils.dp2px(itemView.getContext(), 20.0F));
            recyclerView.setClipToPadding(false);

            // Keeps up to 100 off-screen item views, so their views need not be rebound when
            // scrolled back.
            recyclerView.setItemViewCacheSize(100);
        }
    }

}
