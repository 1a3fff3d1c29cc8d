/*
 * Shows one question's detail screen as a RecyclerView list of mixed items. The caller passes
 * plain item objects and a question id to setItems. getItemViewType maps each object's class to a
 * TYPE_ constant, onCreateViewHolder inflates the matching layout and wires listeners, and
 * onBindViewHolder fills the views. On each bind, saved answers are read from the CacheManager
 * entry named by the question id and written back into the item objects. User actions go out
 * through ChoiceListener, FillinListener, OnTitleClickListener and AnalysisListener. Fill-in,
 * report and analysis listeners are copied into holders when they are created, so they must be set
 * before the list is first laid out.
 */
package com.melrato.app.adapter.question;

import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.widget.RecyclerViewFitWebView;
import com.melrato.app.widget.question.ChoiceGroupView;
import com.melrato.app.widget.question.ZXEditText;
import com.melrato.app.widget.question.ZXFormulaTextView;
import com.robinhood.ticker.TickerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.skilltree.cache.CacheEntry;
import app.skilltree.cache.CacheManager;
import app.navigator.OnTitleClickListener;
import app.network.ServerConfig;
import app.util.CodeInputFilter;
import app.util.DeviceUtils;
import com.robinhood.ticker.TickerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class QuestionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder. Each id stands for exactly one item class and one layout.
     */
    public static final int TYPE_SINGLE_CHOICE = 2; // 单选题
    public static final int TYPE_MULTIPLE_CHOICE = 3; // 多选题
    public static final int TYPE_ARGS = 4; // 问题头说明
    public static final int TYPE_FILL_IN = 5; // 填空
    public static final int TYPE_PROVE = 6; // 证明过程
    public static final int TYPE_ANALYSIS = 7; // 解析
    public static final int TYPE_REPORT_PROBLEM = 8; // 报告问题
    public static final int TYPE_TITLE = 9; // 题目类型
    public static final int TYPE_STEM = 10; // 题干

    /**
     * Copied into each FillinVH when the holder is created. Changing it later does not reach
     * holders that already exist.
     */
    private FillinListener fillinListener;

    /**
     * Name of the CacheManager entry looked up on every bind to restore the user's answers for
     * this question.
     */
    private String questionId;

    /**
     * Read only when a choice changes, through GroupItemChangeListener, so it takes effect even if
     * set after the holders exist.
     */
    private ChoiceListener choiceListener;
    /**
     * Shared by ReportProblemVH and TitleItemVH and copied into them when they are created. The
     * receiver tells taps apart by the clicked view and the adapter position.
     */
    private OnTitleClickListener reportListener;
    /**
     * Copied into AnalysisVH when it is created. imageClickListener reads it live, so formula-view
     * image taps always use the current value.
     */
    private AnalysisListener analysisListener;

    /**
     * Mixed list of the item classes below. setItems stores the caller's list reference, and
     * getItems returns that same list, so edits to it show on the next bind.
     */
    private List<Object> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item class is a separate static class, so an object matches at most one branch. An
        // object of any other class gets -1, for which onCreateViewHolder creates no holder and
        // returns null.
        Object item = items.get(position);
        if (item instanceof SingleChoiceItem) {
            return TYPE_SINGLE_CHOICE;
        } else if (item instanceof MultipleChoiceItem) {
            return TYPE_MULTIPLE_CHOICE;
        } else if (item instanceof ArgsItem) {
            return TYPE_ARGS;
        } else if (item instanceof FillinItem) {
            return TYPE_FILL_IN;
        } else if (item instanceof ProveItem) {
            return TYPE_PROVE;
        } else if (item instanceof ReportProblemItem) {
            return TYPE_REPORT_PROBLEM;
        } else if (item instanceof AnalysisItem) {
            return TYPE_ANALYSIS;
        } else if (item instanceof TitleItem) {
            return TYPE_TITLE;
        } else if (item instanceof StemItem) {
            return TYPE_STEM;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Object item = items.get(position);
        int itemType = getItemViewType(position);
        // Looked up on every bind, whatever the item type. It is null when no entry exists under
        // questionId, and the choice and fill-in branches check for that.
        CacheEntry cacheEntry = CacheManager.getInstance().getEntryByName(questionId);
        if (itemType == TYPE_SINGLE_CHOICE) {

            SingleChoiceItem singleChoiceItem = (SingleChoiceItem) item;
            if (cacheEntry != null) {
                // The extras map is keyed by the choice item's id. The value goes through toString
                // and Integer.valueOf, so a stored Integer 3 or a string "3" both give 3. A
                // non-numeric value makes Integer.valueOf throw NumberFormatException.
                Object object = cacheEntry.extras.get(singleChoiceItem.id);
                if (object != null) {
                    // The cached value overrides selectedOption and stays on the item object, so
                    // later reads of the item see the restored answer.
                    singleChoiceItem.selectedOption = Integer.valueOf(object.toString());
                }
            }

            SingleChoiceVH singleChoiceVH = (SingleChoiceVH) holder;
            singleChoiceVH.stemText.setFormulaStr(singleChoiceItem.stem);
            singleChoiceVH.errorTip.setVisibility(singleChoiceItem.showError ? View.VISIBLE : View.GONE);
            singleChoiceVH.choiceGroup.setMode(ChoiceGroupView.MODE_SINGLE);
            singleChoiceVH.choiceGroup.setData(singleChoiceItem.options);
            // 将正确的选项传进去
            singleChoiceVH.choiceGroup.setAnswers(singleChoiceItem.selectedOption, singleChoiceItem.correctOption);
            // A new listener is created on every bind and captures the item's id, not the adapter
            // position. Change events therefore name the question even after this holder is
            // recycled for another item.
            singleChoiceVH.choiceGroup.setOnGroupItemChangeListener(new GroupItemChangeListener(singleChoiceItem.id));
        } else if (itemType == TYPE_MULTIPLE_CHOICE) {

            MultipleChoiceItem multipleChoiceItem = (MultipleChoiceItem) item;
            if (cacheEntry != null) {
                Object object = cacheEntry.extras.get(multipleChoiceItem.id);
                if (object != null) {
                    multipleChoiceItem.selectedOption = Integer.valueOf(object.toString());
                }
            }

            MultipleChoiceVH multipleChoiceVH = (MultipleChoiceVH) holder;
            multipleChoiceVH.stemText.setFormulaStr(multipleChoiceItem.stem);
            multipleChoiceVH.errorTip.setVisibility(multipleChoiceItem.showError ? View.VISIBLE : View.GONE);
            multipleChoiceVH.choiceGroup.setMode(ChoiceGroupView.MODE_MULTIPLE);
            multipleChoiceVH.choiceGroup.setData(multipleChoiceItem.options);
            // 将正确的选项传进去
            multipleChoiceVH.choiceGroup.setAnswers(multipleChoiceItem.selectedOption, multipleChoiceItem.correctOption);
            multipleChoiceVH.choiceGroup.setOnGroupItemChangeListener(new GroupItemChangeListener(multipleChoiceItem.id));
        } else if (itemType == TYPE_ARGS) {
            ArgsItem argsItem = (ArgsItem) item;
            ArgsVH argsVH = (ArgsVH) holder;
            argsVH.headText.setFormulaStr(argsItem.content);
        } else if (itemType == TYPE_FILL_IN) {
            FillinItem fillinItem = (FillinItem) item;
            FillinVH fillinVH = (FillinVH) holder;
            // Stores the blank id, not an adapter position, on the holder. This must happen before
            // any setText below, because setText fires the holder's TextWatcher, which reports
            // this id to FillinListener.
            fillinVH.position = fillinItem.blankId;
            if (!TextUtils.isEmpty(fillinItem.stem)) {
                fillinVH.titleText.setFormulaStr(fillinItem.stem);
                fillinVH.titleText.setVisibility(View.VISIBLE);
            } else {
                fillinVH.titleText.setVisibility(View.GONE);
            }
            fillinVH.unitText.setFormulaStr(fillinItem.unit);

            // This is an int flag: only the value 1 shows the correct-answer line, and any other
            // value hides it.
            if (fillinItem.showCorrectAnswer == 1) {
                fillinVH.rightAnswerText.setFormulaStr("正确答案：" + fillinItem.correctAnswer);
                fillinVH.rightAnswerText.setVisibility(View.VISIBLE);
            } else {
                fillinVH.rightAnswerText.setVisibility(View.GONE);
            }

            // 从缓存恢复已填写的答案
            if (cacheEntry != null) {
                // Fill-in answers are cached under blankId. A cached value replaces
                // fillinItem.answer before the styling decision below.
                Object object = cacheEntry.extras.get(fillinItem.blankId);
                if (object != null) {
                    fillinItem.answer = object.toString();
                }
            }


            // 正确样式
            if (fillinItem.correctState == 1) {
                // In the correct state the stored answer is shown as-is, even if empty. This
                // setText also fires afterTextChanged, so FillinListener receives the trimmed
                // answer and this blank id during binding.
                fillinVH.answerInput.setText(fillinItem.answer);
                fillinVH.answerInput.setBackgroundResource(R.drawable.shape_question_fill_in_right);
                fillinVH.rightIcon.setImageResource(R.drawable.icon_answer_right);
                fillinVH.rightIcon.setVisibility(View.VISIBLE);

            } else {
                // 空白和其他状态显示标准样式
                if (TextUtils.isEmpty(fillinItem.answer) || fillinItem.wrongState != 1) {
                    // The wrong style needs both a non-empty answer and wrongState equal to 1. For
                    // example, wrongState 1 with a null or empty answer still gets the normal
                    // background and no icon.
                    fillinVH.answerInput.setBackgroundResource(R.drawable.shape_question_fill_in_nor);
                    fillinVH.rightIcon.setVisibility(View.GONE);
                } else {
                    // 错误样式
                    fillinVH.answerInput.setBackgroundResource(R.drawable.shape_question_fill_in_wrong);
                    fillinVH.rightIcon.setImageResource(R.drawable.icon_answer_wrong);
                    fillinVH.rightIcon.setVisibility(View.VISIBLE);
                }

                // TextUtils.isEmpty treats null as empty. The explicit setText("") clears text
                // left by the previous item bound to a recycled holder. Either branch notifies
                // FillinListener through the watcher.
                if (!TextUtils.isEmpty(fillinItem.answer)) {
                    fillinVH.answerInput.setText(fillinItem.answer);
                } else {
                    fillinVH.answerInput.setText("");
                }
            }

        } else if (itemType == TYPE_PROVE) {
            ProveItem proveItem = (ProveItem) item;

            ProveVH proveVH = (ProveVH) holder;
            proveVH.formulaText.setFormulaStr(proveItem.content);
        } else if (itemType == TYPE_ANALYSIS) {
            AnalysisItem analysisItem = (AnalysisItem) item;

            AnalysisVH analysisVH = (AnalysisVH) holder;
            // The HTML is rebuilt and reloaded into the WebView on every bind, including when a
            // holder is rebound to the same item.
            analysisVH.loadHtml(analysisItem.content);
        } else if (itemType == TYPE_TITLE) {
            TitleItem titleItem = (TitleItem) item;
            // isFirst is recomputed from the adapter position on every bind. Only a title item at
            // position 0 shows the top and like counters, and a value set by the caller is
            // overwritten.
            if (position == 0) {
                titleItem.isFirst = true;
            } else {
                titleItem.isFirst = false;
            }

            TitleItemVH titleItemVH = (TitleItemVH) holder;
            titleItemVH.titleText.setText(titleItem.title);

            if (!TextUtils.isEmpty(titleItem.subtitle)) {
                titleItemVH.extraText.setText(titleItem.subtitle);
                titleItemVH.extraText.setVisibility(View.VISIBLE);
            } else {
                titleItemVH.extraText.setVisibility(View.GONE);
            }

            // showTopTag only controls whether subtitleText is visible. Its text is still chosen
            // from handwriteAllowed, so both flags apply independently.
            if (titleItem.showTopTag) {
                titleItemVH.subtitleText.setVisibility(View.VISIBLE);
            } else {
                titleItemVH.subtitleText.setVisibility(View.GONE);
            }

            if (titleItem.handwriteAllowed) {
                titleItemVH.subtitleText.setText("将答案写在纸上拍照上传");
            } else {
                titleItemVH.subtitleText.setText("无须填写答案");
            }


            if (titleItem.isFirst) {
                // The counts are turned into strings by concatenation. TickerView then animates
                // from the digits it showed before to the new ones.
                titleItemVH.topCountView.setText(titleItem.topCount + "");
                titleItemVH.likeCountView.setText(titleItem.likeCount + "");
                // A state of 1 selects the active icon; any other value shows the normal icon.
                titleItemVH.topIcon.setImageResource(titleItem.topState == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
                titleItemVH.likeIcon.setImageResource(titleItem.likeState == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
                titleItemVH.topContainer.setVisibility(View.VISIBLE);
                titleItemVH.likeContainer.setVisibility(View.VISIBLE);
            } else {
                titleItemVH.topContainer.setVisibility(View.GONE);
                titleItemVH.likeContainer.setVisibility(View.GONE);
            }

        } else if(itemType == TYPE_STEM) {
            StemItem stemItem = (StemItem) item;

            QuestionStemVH questionStemVH = (QuestionStemVH) holder;
            // Stem text is shown through the formula view; its image taps go to
            // imageClickListener, wired at creation.
            questionStemVH.stemText.setFormulaStr(stemItem.stem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stays null when viewType matches no TYPE_ constant, such as the -1 that getItemViewType
        // returns for unknown objects.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_SINGLE_CHOICE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_singlechoice, parent, false);
            holder = new SingleChoiceVH(view);
            ((SingleChoiceVH) holder).stemText.setOnImageClickListener(imageClickListener);
        } else if (viewType == TYPE_MULTIPLE_CHOICE) {
            // Multiple choice reuses the single-choice layout. MultipleChoiceVH looks up the same
            // view ids, and the ChoiceGroupView mode set during binding tells the two kinds apart.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_singlechoice, parent, false);
            holder = new MultipleChoiceVH(view);
            ((MultipleChoiceVH) holder).stemText.setOnImageClickListener(imageClickListener);
        } else if (viewType == TYPE_ARGS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_args, parent, false);
            holder = new ArgsVH(view);
        } else if (viewType == TYPE_FILL_IN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_fill_in, parent, false);
            // The listener is copied here once. Later calls to setFillinListener only affect
            // holders created afterwards.
            holder = new FillinVH(view);
            ((FillinVH) holder).setListener(fillinListener);
            ((FillinVH) holder).titleText.setOnImageClickListener(imageClickListener);
        } else if (viewType == TYPE_PROVE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_prove, parent, false);
            holder = new ProveVH(view);
            ((ProveVH) holder).formulaText.setOnImageClickListener(imageClickListener);
        } else if (viewType == TYPE_REPORT_PROBLEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_report_problem, parent, false);
            // The same reportListener instance is given to ReportProblemVH and TitleItemVH.
            holder = new ReportProblemVH(view);
            ((ReportProblemVH) holder).setListener(reportListener);
        } else if (viewType == TYPE_ANALYSIS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_analysis, parent, false);
            // AnalysisVH keeps its own copy of the listener for its JavaScript bridge callbacks.
            holder = new AnalysisVH(view);
            ((AnalysisVH) holder).setListener(analysisListener);
        } else if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_title_item, parent, false);
            holder = new TitleItemVH(view);
            ((TitleItemVH) holder).setListener(reportListener);
        } else if (viewType == TYPE_STEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_stem, parent, false);
            holder = new QuestionStemVH(view);
            ((QuestionStemVH) holder).stemText.setOnImageClickListener(imageClickListener);
        }
        return holder;
    }

    /**
     * Replaces the list by reference and the cache key together, then rebinds everything. That
     * rebind also re-reads cached answers for the new questionId.
     */
    public void setItems(List<Object> items, String questionId) {
        this.items = items;
        this.questionId = questionId;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list that the adapter binds from, including items whose answers were
     * restored from the cache.
     */
    public List<Object> getItems() {
        return items;
    }

    public void setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    public void setFillinListener(FillinListener fillinListener) {
        this.fillinListener = fillinListener;
    }

    public void setReportListener(OnTitleClickListener reportListener) {
        this.reportListener = reportListener;
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * Data for one single-choice question. The adapter reads stem, id, options, selectedOption,
     * correctOption and showError.
     */
    public static class SingleChoiceItem {
        public String stem;
        public int id;
        /**
         * correctOption and selectedOption are passed together to ChoiceGroupView.setAnswers.
         * selectedOption may be replaced from the cache on each bind.
         */
        public int correctOption;
        public int selectedOption;
        public List<String> options;
        public boolean showError;

        public int count;
        public int type;

    }

    /**
     * Same fields as SingleChoiceItem. It is bound the same way, but the ChoiceGroupView is put in
     * MODE_MULTIPLE.
     */
    public static class MultipleChoiceItem {
        public String stem;
        public int id;

        public int correctOption;
        public int selectedOption;
        public List<String> options;
        public boolean showError;

        public int count;
        public int type;

    }

    public static class ArgsItem {
        public String content;
    }

    /**
     * Data for one blank. correctState 1 gives the right style, wrongState 1 with a non-empty
     * answer gives the wrong style, and showCorrectAnswer 1 shows the correct answer.
     */
    public static class FillinItem {

        /**
         * Key for the cached answer and the position value reported to
         * FillinListener.onAnswerChanged.
         */
        public int blankId;
        public int correctState;
        public int wrongState;
        public String answer;

        public String stem;
        public String correctAnswer;
        public String unit;
        public int score;

        public int showCorrectAnswer;
    }

    public static class ProveItem {
        public String content;
        public int index;
    }

    public static class AnalysisItem {
        public String content;
    }

    public static class ReportProblemItem {
    }

    public static class StemItem {
        public String stem;
    }

    /**
     * Header row. isFirst is always overwritten by onBindViewHolder from the adapter position.
     */
    public static class TitleItem {
        public String title;
        public String subtitle;
        public boolean isFirst = false;
        public boolean showTopTag = false;
        public boolean handwriteAllowed = false;

        // 下面为点赞和喜欢的信息
        public int topCount;
        public int likeCount;
        /**
         * A value of 1 shows the active icon; any other value shows the normal one.
         */
        public int topState;
        public int likeState;
    }

    public static class SingleChoiceVH extends RecyclerView.ViewHolder {

        ZXFormulaTextView stemText;
        ChoiceGroupView choiceGroup;
        View errorTip;

        public SingleChoiceVH(View itemView) {
            super(itemView);
            stemText = itemView.findViewById(R.id.text2);
            stemText.enableLinkMovement(true);
            choiceGroup = itemView.findViewById(R.id.choicegroup);
            errorTip = itemView.findViewById(R.id.tv_error_tip);
        }
    }


    public static class MultipleChoiceVH extends RecyclerView.ViewHolder {

        ZXFormulaTextView stemText;

        ChoiceGroupView choiceGroup;
        View errorTip;

        public MultipleChoiceVH(View itemView) {
            super(itemView);
            stemText = itemView.findViewById(R.id.text2);
            stemText.enableLinkMovement(true);
            choiceGroup = itemView.findViewById(R.id.choicegroup);
            errorTip = itemView.findViewById(R.id.tv_error_tip);
        }
    }

    public static class ArgsVH extends RecyclerView.ViewHolder {

        ZXFormulaTextView headText;

        public ArgsVH(View itemView) {
            super(itemView);
            headText = itemView.findViewById(R.id.question_head);
        }
    }

    public static class FillinVH extends RecyclerView.ViewHolder {

        ZXFormulaTextView titleText;
        ZXFormulaTextView unitText;
        ZXFormulaTextView rightAnswerText;
        ZXEditText answerInput;
        ImageView rightIcon;

        /**
         * Holds the blank id of the bound FillinItem, not an adapter position. It stays -1 until
         * the first bind.
         */
        int position = -1;

        private FillinListener listener;

        public void setListener(FillinListener listener) {
            this.listener = listener;
        }

        public FillinVH(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text2);
            titleText.enableLinkMovement(true);

            answerInput = itemView.findViewById(R.id.et_edtitext);
            // Filters run in array order, so a chunk must pass the character check and
            // CodeInputFilter before the length cap. The cap limits the whole field to 20
            // characters.
            answerInput.setFilters(new InputFilter[]{
                    new NumberInputFilter(),
                    new CodeInputFilter(),
                    new InputFilter.LengthFilter(20)
            });
            // textWatcher is an instance field initializer. Java runs it after super() and before
            // the rest of this constructor body, so it is already non-null here even though it is
            // declared further down.
            answerInput.addTextChangedListener(textWatcher);
            unitText = itemView.findViewById(R.id.tv_unit);
            rightIcon = itemView.findViewById(R.id.image);
            rightAnswerText = itemView.findViewById(R.id.tv_right_answer);
            // The right-answer line and the icon start hidden. Binding decides whether to show
            // them.
            rightAnswerText.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        }

        // 只允许输入数字、小数点、e 和正负号
        public class NumberInputFilter implements InputFilter {
            /**
             * Allows any run of digits, '.', 'e', '+' and '-'. Because of '*' the empty string
             * matches too, so deletions, which arrive as an empty source, always pass. For example
             * "1.5e-3" is accepted and "a" is not.
             */
            String pattern = "[\\d\\.e\\+-]*";

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Pattern.matches tests the whole source CharSequence, not only start..end.
                // Returning "" drops the whole chunk, so pasting "12a" inserts nothing, while null
                // keeps it unchanged. Filters also run on setText, so a bound answer with any
                // other character shows as empty.
                if (!Pattern.matches(pattern, source)) {
                    return "";
                }
                return null;
            }
        }

        /**
         * Watches the fill-in field for both typed and programmatic changes.
         */
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the trimmed text with the blank id held in position. The setText calls
                // made while binding also reach this, so the listener sees restored answers as
                // well as typed ones.
                if (listener != null) {
                    listener.onAnswerChanged(s.toString().trim(), position);
                }
            }
        };
    }

    public static class ProveVH extends RecyclerView.ViewHolder {

        ZXFormulaTextView formulaText;

        public ProveVH(View itemView) {
            super(itemView);
            formulaText = itemView.findViewById(R.id.text2);
            formulaText.enableLinkMovement(true);
        }
    }

    public static class ReportProblemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnTitleClickListener listener;

        public ReportProblemVH(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.tv_report_problem)).setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                // being removed or an update is pending.
                listener.onItemClick(v, getAdapterPosition());
            }
            // The tracking call runs after the listener, whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }
    }

    public static class AnalysisVH extends RecyclerView.ViewHolder {

        RecyclerViewFitWebView webView;
        AnalysisListener analysisListener;

        public AnalysisVH(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            // Password saving is switched off only on API 18 and below. Newer levels skip this
            // call.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webSettings.setSavePassword(false);
            }
            // JavaScript is needed for MathJax rendering and for the image-click script that
            // buildHtml puts at the end of the page.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            // 移除系统注入的接口
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            // Registered under "JsJavaBridge", the exact name the page script calls as
            // window.JsJavaBridge.onImageClick. Renaming either side stops image taps from
            // reaching analysisListener.
            webView.addJavascriptInterface(new JsBridge(), "JsJavaBridge");
        }

        public void setListener(AnalysisListener analysisListener) {
            this.analysisListener = analysisListener;
        }

        public void loadHtml(String content) {
            WebView view = webView;
            // Relative image and resource paths in the content resolve against the API base URL
            // from ServerConfig.
            String baseUrl = ServerConfig.getApiUrl();
            String html = buildHtml(content);
            view.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
            // The WebView load has already been started by the line above. This passes the same
            // arguments to the tracking helper.
            SensorsDataAutoTrackHelper.loadDataWithBaseURL2(view, baseUrl, html, "text/html", "utf-8", null);
        }

        public class JsBridge {
            @JavascriptInterface
            public void onImageClick(String imageUrl) {
                if (analysisListener != null) {
                    analysisListener.onImageClick(imageUrl);
                }
            }
        }
    }

    public static class QuestionStemVH extends RecyclerView.ViewHolder {
        ZXFormulaTextView stemText;

        public QuestionStemVH(View itemView) {
            super(itemView);
            stemText = itemView.findViewById(R.id.question_stem);
            stemText.enableLinkMovement(true);
        }
    }

    public static class TitleItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        TextView subtitleText;
        SuperTextView extraText;

        public TickerView topCountView;
        public TickerView likeCountView;
        public ImageView topIcon;
        public ImageView likeIcon;

        View topContainer;
        View likeContainer;

        OnTitleClickListener listener;

        public TitleItemVH(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text1);
            subtitleText = itemView.findViewById(R.id.text2);
            extraText = itemView.findViewById(R.id.text3);

            topCountView = itemView.findViewById(R.id.tv_top);
            likeCountView = itemView.findViewById(R.id.tv_like);
            topIcon = itemView.findViewById(R.id.iv_top);
            likeIcon = itemView.findViewById(R.id.iv_like);
            topContainer = itemView.findViewById(R.id.top_container);
            likeContainer = itemView.findViewById(R.id.like_container);
            // TickerView needs character lists before setText can animate. The number list lets
            // the counts roll digit by digit.
            likeCountView.setCharacterLists(TickerUtils.provideNumberList());
            topCountView.setCharacterLists(TickerUtils.provideNumberList());
            topContainer.setOnClickListener(this);
            likeContainer.setOnClickListener(this);
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // The clicked view tells the top container from the like container. Both
                // containers share this handler.
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Formula-view image taps and WebView image taps both end in analysisListener.onImageClick.
     * When no analysis listener is set, taps do nothing.
     */
    ZXFormulaTextView.OnImageClickListener imageClickListener = new ZXFormulaTextView.OnImageClickListener() {
        @Override
        public void onImageClick(View view, String text) {
            if (analysisListener != null) {
                analysisListener.onImageClick(text);
            }
        }
    };

    public class GroupItemChangeListener implements ChoiceGroupView.OnGroupItemChangeListener {

        /**
         * Holds the choice item's id passed in by onBindViewHolder, not an adapter position. The 0
         * is only the field default before the constructor assigns it.
         */
        int position = 0;

        public GroupItemChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemChanged(int type, boolean selected, int answer) {
            // choiceListener is read from the adapter at event time, so it can be set at any
            // point.
            if (choiceListener != null) {
                choiceListener.onChoiceChanged(position, type, selected, answer);
            }
        }
    }

    public interface ChoiceListener {
        void onChoiceChanged(int position, int type, boolean selected, int answer);
    }

    public interface FillinListener {
        void onAnswerChanged(String answer, int position);
    }

    public interface AnalysisListener {
        void onImageClick(String url);
    }

    /**
     * Wraps content as-is, without escaping, in a full HTML page. MathJax renders $...$ and
     * \(...\) as inline math. The body font is 16px when DeviceUtils.isLargeScreen() is true and
     * 12px otherwise, and images are drawn at 80% width. The trailing script runs after the
     * content, so every img in it gets a click handler that sends its src attribute to
     * JsJavaBridge.onImageClick.
     */
    public static String buildHtml(String content) {
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\">\n" +
                "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                "\t<script type=\"text/javascript\"\n" +
                "            src=\"https://cdn.learning-site.example/cdn/js/libs/mathjax/MathJax.js?config=TeX-AMS_HTML\"></script>\n" +
                "    <script type=\"text/x-mathjax-config\">\n" +
                "\t\tMathJax.Hub.Config({tex2jax: { \n" +
                "\t\t\tinlineMath: [[\"$\",\"$\"],[\"\\\\(\",\"\\\\)\"]] },\n" +
                "\t\t\t\"HTML-CSS\": {\n" +
                "                            linebreaks: { automatic: true, width: \"container\" },\n" +
                "                            showMathMenu: false\n" +
                "                        },\n" +
                "\t\t\tshowProcessingMessages: false,\n" +
                "    \t\tmessageStyle: \"none\"\n" +
                "\t\t});\n" +
                "    </script>\n" +
                "    <style type=\"text/css\">\n" +
                "    \tbody {\n" +
                "\t\t\tline-height: 2\n" +
                "    \t}\n" +
                "    \timg {\n" +
                "    \t\twidth: 80%\n" +
                "    \t}\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body style=\"font-size: " + (DeviceUtils.isLargeScreen() ? 16 : 12) + "px; padding-left: 16px;padding-right: 16px; padding-bottom: 16px;padding-top: 0px\">\n" +
                "\t<div class=\"container\">" + content + "</div>\n" +
                "\n" +
                "\t<script type=\"text/javascript\">\n" +
                "    \tvar imgList = document.getElementsByTagName(\"img\");\n" +
                "    \tfor(var i=0, len=imgList.length; i<len; i++) {\n" +
                "    \t\tvar img_ = imgList[i];\n" +
                "    \t\timg_.addEventListener(\"click\", function() {\n" +
                "    \t\t\tvar img_src = this.getAttribute(\"src\");\n" +
                "    \t\t\tconsole.log(\"src = \" + img_src);\n" +
                "    \t\t\twindow.JsJavaBridge.onImageClick(img_src);\n" +
                "    \t\t});\n" +
                "    \t}\n" +
                "    </script>\n" +
                "</body>\n" +
                "</html>";
    }
}
