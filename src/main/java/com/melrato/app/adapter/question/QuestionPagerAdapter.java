/*
 * Backs a pager where each page is a nested RecyclerView showing one question as a list of detail
 * rows. setQuestionList reserves a null slot for each question id and records its index.
 * setResponses and updateResponse then fill those slots by id. onBindViewHolder turns a loaded
 * QuestionResponse into title, stem, sub-question, parameter, report and analysis rows for a new
 * QuestionDetailAdapter. Answers entered on a page go into the CacheEntry extras of that
 * question's id, keyed by sub-question index, are read back on the next bind, and are reported
 * with clicks through ItemActionListener.
 */
package com.melrato.app.adapter.question;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.widget.NoAlphaItemAnimator;

import app.navigator.OnTitleClickListener;
import app.skilltree.cache.CacheEntry;
import app.skilltree.cache.CacheManager;
import app.util.AnswerFormatter;
import app.util.BioAnswerParser;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionPagerAdapter extends RecyclerView.Adapter<QuestionPagerAdapter.QuestionListVH> {

    public final static String TAG = "QuestionPagerAdapter";
    /**
     * One slot per question in pager order; a slot stays null until its response arrives, and null
     * slots still count as pages.
     */
    public List<QuestionResponse> questions = new ArrayList<>();
    /**
     * Maps a question id to its slot in questions; it is rebuilt by each setQuestionList call.
     */
    public Map<String,Integer> questionIndexes = new HashMap<>();
    public QuestionDetailAdapter.ChoiceListener detailAnswerListener;
    public ItemActionListener listener;
    public Map<String, Map<Integer,Object>> subAnswers = new HashMap<>();

    /**
     * Maps a question id to the row index of its analysis title inside that page's detail list; it
     * is filled only while binding a question that has an analysis.
     */
    public Map<String,Integer> questionPositions = new HashMap<>();

    @Override
    public int getItemCount() {
        // Counts placeholder slots too, so pages exist before their responses load.
        return questions.size();
    }

    /**
     * Example: ids [a, b] give questionIndexes {a=0, b=1} and questions [null, null]. If an id
     * appears twice, the later index overwrites the earlier one, so the earlier slot can never be
     * filled. questionPositions is not cleared here.
     */
    public void setQuestionList(List<QuestionsResponse.Question> questionList){
        questions.clear();
        questionIndexes.clear();
        for(int i = 0; i < questionList.size(); i++){
            questionIndexes.put(questionList.get(i).getQuestion_id(), i);
            questions.add(null);
        }
        notifyDataSetChanged();
    }

    public void setResponses(List<QuestionResponse> responses){
        // With no registered slots, the responses are dropped and no change is notified.
        if(questions.size() > 0){
            for(QuestionResponse response : responses){
                // A response whose id was not registered by the latest setQuestionList is
                // skipped.
                Integer target = questionIndexes.get(response.getQuestion_id());
                // A slot is replaced as a whole, and one dataset notification follows the loop.
                if(target != null && target >= 0){
                    questions.set(target,response);
                }
            }
            notifyDataSetChanged();
        }

    }

    @NonNull
    @Override
    public QuestionListVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches page views itself.
        View view = layoutInflater.inflate(R.layout.pager_item_question, parent, false);
        return new QuestionListVH(view);
    }

    /**
     * Replaces a single slot by id but still refreshes every page. questionResponse is
     * dereferenced for logging before the id check, so it must be non-null.
     */
    public void updateResponse(String questionId,QuestionResponse questionResponse) {
        if(questions.size() > 0) {
            // As in setResponses, an id that is not registered is skipped.
            Integer target = questionIndexes.get(questionId);
            Logger2.log("刷题target----->"+target);
            Logger2.log("刷题targetitem----->"+questionResponse.getQuestion_id());
            Logger2.log("刷题targetitem1----->"+questionResponse.getHtml_head());
            if (target != null && target >= 0) {
                questions.set(target, questionResponse);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the analysis title row for the question, or -1 until that question has been bound
     * with an analysis. Example: head, one single-choice sub-question, no parameters gives title,
     * stem, title, item, report, so the analysis title sits at row 5.
     */
    public int getPosition(String questionId){
        if(questionPositions.get(questionId) != null){
            return questionPositions.get(questionId);
        }
        return -1;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Configures the inner list once per holder, with a linear layout, the NoAlphaItemAnimator and
     * a view cache of 5 rows.
     */
    public static class QuestionListVH extends RecyclerView.ViewHolder{
        public RecyclerView recyclerView;

        public QuestionListVH(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext());
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new NoAlphaItemAnimator());
            recyclerView.setItemViewCacheSize(5);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull QuestionListVH holder, int position) {

        RecyclerView recyclerView = holder.recyclerView;
        // A new detail adapter is made on every bind, so the listeners below capture this bind's
        // position.
        QuestionDetailAdapter adapter = new QuestionDetailAdapter();
        recyclerView.setAdapter(adapter);

        // The answers value is stored as an int per sub-question; 0 removes the cached entry. The
        // pager listener hears of the change even when no cache entry exists.
        adapter.setChoiceListener(new QuestionDetailAdapter.ChoiceListener() {
            @Override
            public void onChoiceChanged(int subId, int questionType, boolean isSubmitted, int answers) {

                //保存用户选择的答案
                String questionId = questions.get(position).getQuestion_id();
                CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
                if(entry != null) {
                    if(answers == 0){
                        entry.extras.remove(subId);
                    }else {
                        entry.extras.put(subId, answers);
                    }
                }

                if(listener != null){
                    listener.onAnswerChanged();
                }
            }
        });

        // An empty or null answer clears the blank's cached text. Unlike choices, fill-in edits do
        // not call onAnswerChanged.
        adapter.setFillinListener(new QuestionDetailAdapter.FillinListener() {
            @Override
            public void onAnswerChanged(String answer, int blankId) {

                //保存用户选择的答案
                String questionId = questions.get(position).getQuestion_id();
                CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
                if(entry != null) {
                    if (TextUtils.isEmpty(answer)) {
                        entry.extras.remove(blankId);
                    } else {
                        entry.extras.put(blankId, answer);
                    }
                }
            }
        });

        // Here position is the row inside the detail list and shadows the page position.
        adapter.setReportListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The report row goes to onFooterClick. Only the title at row 0 dispatches top or
                // like clicks, chosen by the clicked view's id.
                if(adapter.getItemViewType(position) == QuestionDetailAdapter.TYPE_REPORT_PROBLEM){

                    if(listener != null){
                        listener.onFooterClick();
                    }

                }else if(adapter.getItemViewType(position) == QuestionDetailAdapter.TYPE_TITLE && position == 0) {

                    if (view.getId() == R.id.top_container) {
                        if (listener != null) {
                            listener.onTopClick(view, position);
                        }
                    } else if (view.getId() == R.id.like_container) {
                        if (listener != null) {
                            listener.onLikeClick(view, position);
                        }
                    }
                }

            }
        });

        // Image clicks in the analysis rows are passed up with their URL.
        adapter.setAnalysisListener(new QuestionDetailAdapter.AnalysisListener() {
            @Override
            public void onImageClick(String url) {

                if(listener != null){
                    listener.onImageClick(url);
                }
            }
        });

        QuestionResponse question = questions.get(position);
        // A page whose response has not arrived gets an adapter with no items set.
        if(question != null) {
            String questionId = question.getQuestion_id();

            List<Object> questionItems = new ArrayList<>();
            // The leading title and stem are added only when the question has a non-empty head.
            if(!TextUtils.isEmpty(question.getHtml_head())){
                QuestionDetailAdapter.TitleItem title = new QuestionDetailAdapter.TitleItem();
                title.title = "题目";
                title.topCount = question.getTop();
                title.likeCount = question.getInteresting();
                title.topState = question.getSelf_top();
                title.likeState = question.getSelf_interesting();
                questionItems.add(title);

                QuestionDetailAdapter.StemItem stem = new QuestionDetailAdapter.StemItem();
                stem.stem = question.getHtml_head();
                questionItems.add(stem);
            }

            // Sub-question i takes its type from the parallel question_type array at index i, and
            // i is also the key for its cached answer.
            for (int i = 0; i < question.getHtml_subquestion().size(); i++) {

                QuestionResponse.SubQuestion subQuestion = question.getHtml_subquestion().get(i);
                int questionType = question.getQuestion_type()[i];

                QuestionDetailAdapter.TitleItem title = new QuestionDetailAdapter.TitleItem();
                // Numbering appears only with several sub-questions: three give "问题 1" to "问题 3",
                // and one gives plain "问题".
                title.title = "问题" + (question.getHtml_subquestion().size() > 1 ? (" " + (i + 1)) : "");
                title.topCount = question.getTop();
                title.likeCount = question.getInteresting();
                title.topState = question.getSelf_top();
                title.likeState = question.getSelf_interesting();

                if(questionType == 1){

                    title.subtitle = "单选";
                    QuestionDetailAdapter.SingleChoiceItem item = new QuestionDetailAdapter.SingleChoiceItem();
                    item.id = i;
                    item.stem = subQuestion.getSub();
                    item.options = subQuestion.getOptions();

                    // This relies on a cache entry existing for questionId whenever a choice or
                    // fill-in sub-question is bound. Unlike the listeners, it has no null check.
                    if(CacheManager.getInstance().getEntryByName(questionId).extras.get(i) != null)
                    {
                        item.selectedOption = AnswerFormatter.formatter.format(CacheManager.getInstance().getEntryByName(questionId).extras.get(i).toString(),"answer");
                    }

                    //用户作答了
                    QuestionResponse.UserAnswer userAnswer = question.getUserAnswer(i);
                    // A server-side answer with answered == 1 overrides the cached selection,
                    // marks the item as answered with count 1 and sets type from is_right.
                    if (userAnswer == null) {
                    } else if(userAnswer.getAnswered() == 1){
                        item.count = 1;
                        item.selectedOption = AnswerFormatter.formatter.format(userAnswer.getAnswer(),"answer");
                        item.type = userAnswer.getIs_right();
                    }

                    //正确答案
                    if(question.getRight_answer() != null && question.getRight_answer().size() > 0){
                        if(i < question.getRight_answer().size()) {
                            if ("BIO".equals(question.getSubject())) {
                                String trueAnswer = question.getRight_answer().get(i);
                                if (trueAnswer.contains("删除") || trueAnswer.contains("题目有误")) {
                                    item.showError = true;
                                    item.correctOption = 0;
                                } else {
                                    try {
                                        item.correctOption = BioAnswerParser.parse(trueAnswer);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        App.getInstance().showToast("题目答案配置错误");
                                    }
                                }

                            } else {
                                try {
                                    String trueAnswer = question.getRight_answer().get(i);
                                    item.correctOption = Integer.valueOf(trueAnswer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    App.getInstance().showToast("题目答案配置错误");
                                }
                            }
                        }
                        // Unless the user has answered (count 1), the correct option is reset to
                        // 0, so it is revealed only after answering.
                        if(item.count != 1){
                            item.correctOption = 0;
                        }
                    }

                    questionItems.add(title);
                    questionItems.add(item);
                }
                else if(questionType == 2){

                    title.subtitle = "多选";
                    QuestionDetailAdapter.MultipleChoiceItem item = new QuestionDetailAdapter.MultipleChoiceItem();
                    item.id = i;
                    item.stem = subQuestion.getSub();
                    item.options = subQuestion.getOptions();

                    if(CacheManager.getInstance().getEntryByName(questionId).extras.get(i) != null)
                    {
                        item.selectedOption = AnswerFormatter.formatter.format(CacheManager.getInstance().getEntryByName(questionId).extras.get(i).toString(),"answer");
                    }

                    //用户作答了
                    QuestionResponse.UserAnswer userAnswer = question.getUserAnswer(i);
                    if (userAnswer == null) {
                    } else if(userAnswer.getAnswered() == 1){
                        item.count = 1;
                        item.selectedOption =  AnswerFormatter.formatter.format(userAnswer.getAnswer(),"answer");
                        item.type = userAnswer.getIs_right();
                    }

                    //正确答案
                    if(question.getRight_answer() != null && question.getRight_answer().size() > 0){
                        if(i < question.getRight_answer().size()){
                            if ("BIO".equals(question.getSubject())) {
                                String trueAnswer = question.getRight_answer().get(i);
                                if (trueAnswer.contains("删除") || trueAnswer.contains("题目有误")) {
                                    item.showError = true;
                                    item.correctOption = 0;
                                } else {
                                    item.correctOption = BioAnswerParser.parse(trueAnswer);
                                }
                            }else{
                                String trueAnswer = question.getRight_answer().get(i);
                                // Multiple-choice answers outside BIO go through the same
                                // formatter as the user's selection.
                                item.correctOption = AnswerFormatter.formatter.format(trueAnswer,"answer");
                            }
                        }
                        if(item.count != 1){
                            item.correctOption = 0;
                        }
                    }

                    questionItems.add(title);
                    questionItems.add(item);
                }
                else if(questionType == 3){

                    title.subtitle = "计算";
                    QuestionDetailAdapter.FillinItem item = new QuestionDetailAdapter.FillinItem();
                    item.blankId = i;
                    item.stem = subQuestion.getSub();
                    item.unit = subQuestion.getResult_unit();
                    // Correctness and showing the correct answer come from question-level state.
                    // showCorrectAnswer is 1 once the question is submitted.
                    item.correctState = question.getIs_right();
                    item.showCorrectAnswer = question.isSubmitted() ? 1 : 0;

                    // Cached text is shown first and replaced by the server answer when the
                    // sub-question was answered.
                    if (CacheManager.getInstance().getEntryByName(questionId).extras.get(i) != null) {
                        item.answer = CacheManager.getInstance().getEntryByName(questionId).extras.get(i).toString();
                    }

                    //用户作答了
                    QuestionResponse.UserAnswer userAnswer = question.getUserAnswer(i);
                    if (userAnswer == null) {
                    } else if (userAnswer.getAnswered() == 1) {
                        item.answer = String.valueOf(userAnswer.getAnswer());
                        item.wrongState = userAnswer.getIs_right();
                        item.score = 1;
                    }

                    //正确答案
                    if (question.getRight_answer() != null && question.getRight_answer().size() > 0) {
                        if (i < question.getRight_answer().size()) {
                            // The correct answer text is set whenever one exists. Whether it shows
                            // is decided by showCorrectAnswer.
                            item.correctAnswer = String.valueOf(question.getRight_answer().get(i));
                        }
                    }

                    questionItems.add(title);
                    questionItems.add(item);
                }
                else if(questionType == 4){

                    // Answer-type sub-questions get no cached or server answer, only their
                    // content, with a top tag and handwriting disabled on the title. Sub-question
                    // types other than 1 to 4 add no rows, not even a title.
                    title.subtitle = "解答";
                    title.showTopTag = true;
                    title.handwriteAllowed = false;
                    QuestionDetailAdapter.ProveItem item = new QuestionDetailAdapter.ProveItem();
                    item.index = i;
                    item.content = subQuestion.getSub();

                    questionItems.add(title);
                    questionItems.add(item);
                }
            }

            if(!TextUtils.isEmpty(question.getHtml_parameters())){
                QuestionDetailAdapter.ArgsItem argsItem = new QuestionDetailAdapter.ArgsItem();
                argsItem.content = question.getHtml_parameters();
                questionItems.add(argsItem);
            }

            // The report row always follows the sub-questions and parameters, and comes before any
            // analysis.
            QuestionDetailAdapter.ReportProblemItem report = new QuestionDetailAdapter.ReportProblemItem();
            questionItems.add(report);

            if(question.isHasAnalysis() && question.getHtml_analysis() != null){
                // Recording size before adding the title makes the stored value equal the title's
                // row index.
                questionPositions.put(questionId,questionItems.size());
                QuestionDetailAdapter.TitleItem analysisTitle = new QuestionDetailAdapter.TitleItem();
                analysisTitle.title = "题目解析";
                questionItems.add(analysisTitle);

                QuestionDetailAdapter.AnalysisItem analysisItem = new QuestionDetailAdapter.AnalysisItem();
                // Analysis and answer texts are joined into one row, separated by a newline.
                analysisItem.content = question.getHtml_analysis().getAnalysis() + "\n" + question.getHtml_analysis().getAnswer();
                questionItems.add(analysisItem);
            }

            adapter.setItems(questionItems,questionId);
        }
    }

    /**
     * Receives page events. Positions passed to onTopClick and onLikeClick are rows inside the
     * detail list, which is always 0 here.
     */
    public interface ItemActionListener{

        void onAnswerChanged();

        void onTopClick(View view, int position);

        void onLikeClick(View view, int position);

        void onFooterClick();

        void onImageClick(String url);
    }

}
