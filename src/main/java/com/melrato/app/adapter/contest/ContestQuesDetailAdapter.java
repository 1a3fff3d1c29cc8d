/*
 * Turns a flat list of typed item objects into the rows for one exam question. Each item's class
 * picks a view type, the view type picks a holder, and the holder binds the item and writes the
 * user's edits back into it. The choice, fill-in, difficulty and picture-answer holders report
 * edits through optional listener fields, and each field is checked for null before use. Holders
 * keep their current item so that callbacks carry that item's sub-question index. The fill-in and
 * difficulty holders avoid reporting values that were set during binding. Picture answers live in
 * the item as a JSON list of image addresses, changed either by long-press deletion or by a string
 * payload sent with a partial rebind.
 */
package com.melrato.app.adapter.contest;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrato.app.R;
import com.melrato.app.adapter.question.QuestionDetailAdapter;
import com.melrato.app.widget.LevelView;
import com.melrato.app.widget.question.ChoiceGroupView;
import com.melrato.app.widget.question.ZXFormulaTextView;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import app.navigator.OnTitleClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 考试 / 竞赛一道题的内容列表：题头（题号、难度、分值、有用 / 有意思）、标题、题干、单选、多选、计算填空、
 * 解答（拍照上传图片）、难度评价、参数说明和解析。作答变化通过各监听交给 {@link ContestPagerAdapter}
 */
public class ContestQuesDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these view type constants and onCreateViewHolder switches on them.
     * The numbers only need to be distinct.
     */
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_HTML = 2;
    public static final int TYPE_SINGLE_CHOICE = 3;
    public static final int TYPE_MULTIPLE_CHOICE = 4;
    public static final int TYPE_DIFFICULTY = 5;
    /** 解答题（图片答案），ContestPagerAdapter 按这个类型刷新图片 */
    public static final int TYPE_ANSWER = 6;
    public static final int TYPE_CALCULATION = 7;
    public static final int TYPE_PARAMETERS = 8;
    /**
     * Also the fallback type for any item class that getItemViewType does not match.
     */
    public static final int TYPE_ANALYSIS = 9;
    /** 题头，带有用 / 有意思按钮 */
    public static final int TYPE_HEADER = 12;

    /** 难度评价的中间档（刚好），与服务器难度值相差 3：档位 0~4 对应难度 3~7 */
    private static final int LEVEL_DEFAULT = 2;

    public Context context;
    /**
     * setItems keeps the given list itself. A caller that edits that list afterwards must notify
     * the adapter.
     */
    public List<Object> items = new ArrayList<>();
    /** 各小题用户评价的难度，按小题序号 */
    public int[] difficulties;

    /**
     * Every listener is optional, and each holder checks for null before calling one.
     */
    public OnTextChangeListener onTextChangeListener;
    public OnInputFocusListener onInputFocusListener;
    public OnOptionCheckListener onOptionCheckListener;
    public OnAnswerListener onAnswerListener;
    public OnTitleClickListener onItemClickListener;
    public OnSubItemChangeListener onSubItemChangeListener;
    public OnAddPictureListener onAddPictureListener;
    public OnCustomInputListener onCustomInputListener;

    public ContestQuesDetailAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Object> items) {
        this.items = items == null ? new ArrayList<Object>() : items;
        notifyDataSetChanged();
    }

    /**
     * In DifficultyVH.bind, a value from this array overrides the item's userDifficulty when the
     * index is inside the array and the value is above 0. It is read at bind time, so set it
     * before the rows bind.
     */
    public void setDifficulties(int[] difficulties) {
        this.difficulties = difficulties;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    public void setOnInputFocusListener(OnInputFocusListener listener) {
        this.onInputFocusListener = listener;
    }

    public void setOnOptionCheckListener(OnOptionCheckListener listener) {
        this.onOptionCheckListener = listener;
    }

    public void setOnAnswerListener(OnAnswerListener listener) {
        this.onAnswerListener = listener;
    }

    public void setOnItemClickListener(OnTitleClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnSubItemChangeListener(OnSubItemChangeListener listener) {
        this.onSubItemChangeListener = listener;
    }

    public void setOnAddPictureListener(OnAddPictureListener listener) {
        this.onAddPictureListener = listener;
    }

    public void setOnCustomInputListener(OnCustomInputListener listener) {
        this.onCustomInputListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // MultipleChoiceItem is tested before SingleChoiceItem because it is a subclass. In the
        // other order, multiple-choice items would get the single-choice type.
        if (item instanceof QuestionHeaderItem) {
            return TYPE_HEADER;
        } else if (item instanceof TitleItem) {
            return TYPE_TITLE;
        } else if (item instanceof HtmlItem) {
            return TYPE_HTML;
        } else if (item instanceof MultipleChoiceItem) {
            return TYPE_MULTIPLE_CHOICE;
        } else if (item instanceof SingleChoiceItem) {
            return TYPE_SINGLE_CHOICE;
        } else if (item instanceof DifficultyItem) {
            return TYPE_DIFFICULTY;
        } else if (item instanceof AnswerItem) {
            return TYPE_ANSWER;
        } else if (item instanceof CalculationItem) {
            return TYPE_CALCULATION;
        } else if (item instanceof ParametersItem) {
            return TYPE_PARAMETERS;
        }
        return TYPE_ANALYSIS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                // Header and title rows inflate the same layout. TitleVH hides the header-only
                // controls.
                return new QuestionTopVH(inflater.inflate(R.layout.list_item_question_title_item, parent, false));
            case TYPE_TITLE:
                return new TitleVH(inflater.inflate(R.layout.list_item_question_title_item, parent, false));
            case TYPE_HTML:
                // HTML and parameter rows share FormulaVH. They differ only in the layout and in
                // which view id holds the formula text.
                return new FormulaVH(inflater.inflate(R.layout.list_item_question_stem, parent, false), R.id.question_stem);
            case TYPE_PARAMETERS:
                return new FormulaVH(inflater.inflate(R.layout.list_item_question_args, parent, false), R.id.question_head);
            case TYPE_SINGLE_CHOICE:
            case TYPE_MULTIPLE_CHOICE:
                // One holder serves both choice types. ChoiceVH.bind picks single or multiple mode
                // from the item's class.
                return new ChoiceVH(inflater.inflate(R.layout.list_item_question_singlechoice, parent, false));
            case TYPE_CALCULATION:
                return new CalculationVH(inflater.inflate(R.layout.list_item_question_fill_in, parent, false));
            case TYPE_DIFFICULTY:
                // Difficulty and answer rows build their views in code, so their holders take a
                // Context instead of an inflated view.
                return new DifficultyVH(parent.getContext());
            case TYPE_ANSWER:
                return new AnswerVH(parent.getContext());
            default:
                // Analysis rows reuse the holder and its loadHtml from QuestionDetailAdapter.
                return new QuestionDetailAdapter.AnalysisVH(inflater.inflate(R.layout.list_item_question_analysis, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // 图片答案的局部刷新：payload 为“完成标记,图片1,图片2...”
        if (!payloads.isEmpty() && holder instanceof AnswerVH && payloads.get(0) instanceof String) {
            // Example: the payload "1,a.jpg,,b.jpg" splits into four parts. Dropping the first
            // part and skipping empty ones leaves a.jpg and b.jpg, which are stored back as a JSON
            // array. A payload of just "1" leaves no images and clears userText.
            AnswerItem item = (AnswerItem) items.get(position);
            List<String> parts = new ArrayList<>(Arrays.asList(((String) payloads.get(0)).split(",")));
            parts.remove(0);
            List<String> imgs = new ArrayList<>();
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    imgs.add(part);
                }
            }
            // The item itself is updated, so later full rebinds and images() see the same list.
            item.userText = imgs.isEmpty() ? "" : new Gson().toJson(imgs);
            ((AnswerVH) holder).bind(item);
            return;
        }
        // Any other payload, or none, goes to the base method, which forwards to the two-argument
        // full bind.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Dispatch goes by holder class, which matches the item class chosen in getItemViewType.
        // Each cast holds only while those two mappings agree.
        if (holder instanceof QuestionTopVH) {
            ((QuestionTopVH) holder).bind((QuestionHeaderItem) item);
        } else if (holder instanceof TitleVH) {
            ((TitleVH) holder).bind((TitleItem) item);
        } else if (holder instanceof FormulaVH) {
            ((FormulaVH) holder).formulaView.setFormulaStr(item instanceof HtmlItem ? ((HtmlItem) item).html : ((ParametersItem) item).html);
        } else if (holder instanceof ChoiceVH) {
            ((ChoiceVH) holder).bind(item);
        } else if (holder instanceof CalculationVH) {
            ((CalculationVH) holder).bind((CalculationItem) item);
        } else if (holder instanceof DifficultyVH) {
            ((DifficultyVH) holder).bind((DifficultyItem) item);
        } else if (holder instanceof AnswerVH) {
            ((AnswerVH) holder).bind((AnswerItem) item);
        } else if (holder instanceof QuestionDetailAdapter.AnalysisVH) {
            ((QuestionDetailAdapter.AnalysisVH) holder).loadHtml(((AnalysisItem) item).content);
        }
    }

    // ---------------- 条目数据 ----------------

    /**
     * 题头。status：1 考试中，2 答对，3 答错；totalMark 为 -1 时不显示分值
     */
    public static class QuestionHeaderItem {
        /**
         * number is the fallback question number, used when questionNumber is null.
         */
        public int number;
        public int difficulty;
        public int interesting;
        public int top;
        public int selfInteresting;
        public int selfTop;
        public String module;
        public Integer questionNumber;
        public int totalMark;
        public int status;
    }

    public static class TitleItem {
        public String title;
        public String label;
        /**
         * readOnly only changes which prompt the title's subtitle shows.
         */
        public boolean readOnly;
        /** 解答题：提示拍照上传答案 */
        public boolean showAnswer;
    }

    public static class HtmlItem {
        public String html;
    }

    public static class ParametersItem {
        public String html;
    }

    public static class AnalysisItem {
        public String content;
    }

    /**
     * 选择题。userChoice / rightChoice 为选项位掩码（第 i 个选项为 1 << i）
     */
    public static class SingleChoiceItem {
        /**
         * index is the sub-question number that the listeners receive back.
         */
        public int index;
        public String content;
        public List<String> options;
        public boolean released;
        public boolean exam;
        public int userChoice;
        /**
         * answered equal to 1 locks the options.
         */
        public int answered;
        public int isRight;
        public int rightChoice;
        /**
         * Once released, a true value swaps the right/wrong display for the error tip.
         */
        public boolean wrongOrDeleted;
    }

    public static class MultipleChoiceItem extends SingleChoiceItem {
    }

    public static class CalculationItem {
        public int index;
        public String content;
        public String resultUnit;
        public int questionIsRight;
        public int submitted;
        public boolean released;
        public boolean exam;
        public String userAnswer;
        public int isRight;
        public int answered;
        public String rightAnswer;
    }

    /**
     * 解答题，userText 为图片地址列表的 JSON
     */
    public static class AnswerItem {
        public int index;
        public String content;
        public boolean readOnly;
        public boolean released;
        public boolean exam;
        public String userText;
        public int isRight;
        public int answered;
    }

    /**
     * 小题难度评价。predifficult 为预估难度，userDifficulty 为用户评价（服务器值，0 为未评价）
     */
    public static class DifficultyItem {
        public int index;
        public int predifficult;
        public int userDifficulty;
    }

    // ---------------- ViewHolder ----------------

    public class QuestionTopVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ZXFormulaTextView numberView;
        public TextView infoView;
        public TextView moduleView;
        public TickerView topCountView;
        public TickerView interestingCountView;
        public ImageView topIconView;
        public ImageView interestingIconView;

        public QuestionTopVH(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.text1);
            infoView = itemView.findViewById(R.id.text2);
            moduleView = itemView.findViewById(R.id.text3);
            topCountView = itemView.findViewById(R.id.tv_top);
            interestingCountView = itemView.findViewById(R.id.tv_like);
            topIconView = itemView.findViewById(R.id.iv_top);
            interestingIconView = itemView.findViewById(R.id.iv_like);
            // 计数器只会在数字间滚动
            topCountView.setCharacterLists(TickerUtils.provideNumberList());
            interestingCountView.setCharacterLists(TickerUtils.provideNumberList());
            // Both containers share this holder as their listener. The clicked view is passed on,
            // so the listener can tell 有用 from 有意思 by its id.
            itemView.findViewById(R.id.top_container).setOnClickListener(this);
            itemView.findViewById(R.id.like_container).setOnClickListener(this);
        }

        public void bind(QuestionHeaderItem item) {
            // Example: questionNumber 7 overrides number 3, giving 第7题. With difficulty 5,
            // totalMark 10 and status 2, the info line reads 难度 5   满分 10分   回答正确. Status 1 adds
            // nothing.
            String number = "第" + (item.questionNumber != null ? item.questionNumber : item.number) + "题";
            numberView.setText(number);
            StringBuilder info = new StringBuilder("难度 " + item.difficulty);
            if (item.totalMark >= 0) {
                info.append("   满分 ").append(item.totalMark).append("分");
            }
            if (item.status == 2) {
                info.append("   回答正确");
            } else if (item.status == 3) {
                info.append("   回答错误");
            }
            infoView.setText(info);
            moduleView.setText(item.module == null ? "" : item.module);
            moduleView.setVisibility(TextUtils.isEmpty(item.module) ? View.GONE : View.VISIBLE);
            // The second argument, false, sets the count without the ticker's scrolling animation.
            topCountView.setText(item.top + "", false);
            interestingCountView.setText(item.interesting + "", false);
            // A value of 1 means the current user has marked the question. Any other value shows
            // the inactive icon.
            topIconView.setImageResource(item.selfTop == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
            interestingIconView.setImageResource(item.selfInteresting == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public class TitleVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView titleView;
        public TextView subtitleView;
        public TextView labelView;

        public TitleVH(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text1);
            subtitleView = itemView.findViewById(R.id.text2);
            labelView = itemView.findViewById(R.id.text3);
            // 标题行不带有用 / 有意思按钮
            itemView.findViewById(R.id.top_container).setVisibility(View.GONE);
            itemView.findViewById(R.id.like_container).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_top).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_like).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_top).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_like).setVisibility(View.GONE);
        }

        public void bind(TitleItem item) {
            titleView.setText(item.title);
            labelView.setText(item.label == null ? "" : item.label);
            labelView.setVisibility(TextUtils.isEmpty(item.label) ? View.GONE : View.VISIBLE);
            // The subtitle appears only on picture-answer titles, and readOnly picks between its
            // two prompts.
            if (item.showAnswer) {
                subtitleView.setText(item.readOnly ? "无须填写答案" : "将答案写在纸上拍照上传");
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    public static class FormulaVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView formulaView;

        public FormulaVH(View itemView, int id) {
            super(itemView);
            formulaView = itemView.findViewById(id);
            formulaView.enableLinkMovement(true);
        }
    }

    public class ChoiceVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView stemView;
        public ChoiceGroupView choiceGroup;
        public View errorTip;

        public ChoiceVH(View itemView) {
            super(itemView);
            stemView = itemView.findViewById(R.id.text2);
            stemView.enableLinkMovement(true);
            choiceGroup = itemView.findViewById(R.id.choicegroup);
            errorTip = itemView.findViewById(R.id.tv_error_tip);
        }

        public void bind(Object object) {
            // Both choice item classes arrive here. MultipleChoiceItem extends SingleChoiceItem,
            // so one cast covers both.
            final SingleChoiceItem item = (SingleChoiceItem) object;
            stemView.setFormulaStr(item.content);
            choiceGroup.setMode(item instanceof MultipleChoiceItem ? ChoiceGroupView.MODE_MULTIPLE : ChoiceGroupView.MODE_SINGLE);
            // Cleared before the data and answers are set, so nothing raised during rebinding
            // reaches a listener that still holds the previous item.
            choiceGroup.setOnGroupItemChangeListener(null);
            choiceGroup.setData(item.options);
            // 公布答案后显示对错；题目有误或已删除时只显示提示
            int right = item.released && !item.wrongOrDeleted ? item.rightChoice : 0;
            choiceGroup.setAnswers(item.userChoice, right);
            errorTip.setVisibility(item.released && item.wrongOrDeleted ? View.VISIBLE : View.GONE);
            // 只有考试中且未提交时可以作答
            choiceGroup.setEnable(item.exam && item.answered != 1);
            choiceGroup.setOnGroupItemChangeListener(new ChoiceGroupView.OnGroupItemChangeListener() {
                @Override
                public void onItemChanged(int pos, boolean isChecked, int answerBinary) {
                    // The item is updated in place, so a rebind after scrolling keeps the user's
                    // selection.
                    item.userChoice = answerBinary;
                    if (onOptionCheckListener != null) {
                        onOptionCheckListener.onOptionChecked(item.index, pos, isChecked, answerBinary);
                    }
                }
            });
        }
    }

    public class CalculationVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView contentView;
        public EditText answerInput;
        public ZXFormulaTextView unitView;
        public ImageView rightIcon;
        public ZXFormulaTextView rightAnswerView;
        /**
         * Null while bind runs. The text watcher and focus listener treat null as having no item.
         */
        public CalculationItem item;

        public CalculationVH(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.text2);
            contentView.enableLinkMovement(true);
            answerInput = itemView.findViewById(R.id.et_edtitext);
            unitView = itemView.findViewById(R.id.tv_unit);
            rightIcon = itemView.findViewById(R.id.image);
            rightAnswerView = itemView.findViewById(R.id.tv_right_answer);
            answerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 绑定时的 setText 也会走到这里，此时内容与条目一致，不回调
                    if (item == null || s.toString().equals(item.userAnswer == null ? "" : item.userAnswer)) {
                        return;
                    }
                    // The untrimmed text is stored, while the listener receives it trimmed.
                    item.userAnswer = s.toString();
                    String text = s.toString().trim();
                    if (onTextChangeListener != null) {
                        onTextChangeListener.onTextChanged(text, item.index);
                    }
                }
            });
            answerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (item != null && onInputFocusListener != null) {
                        onInputFocusListener.onInputFocusChanged(hasFocus, answerInput.getText().toString().trim(), item.index);
                    }
                }
            });
        }

        public void bind(CalculationItem calculationItem) {
            // Cleared first so the setText below, which triggers afterTextChanged, is reported
            // against neither this item nor the previous one.
            item = null;
            contentView.setFormulaStr(calculationItem.content);
            unitView.setFormulaStr(calculationItem.resultUnit == null ? "" : calculationItem.resultUnit);
            answerInput.setText(calculationItem.userAnswer == null ? "" : calculationItem.userAnswer);
            // Editable only during the exam and before submission, that is, while answered is not
            // 1.
            boolean editable = calculationItem.exam && calculationItem.answered != 1;
            answerInput.setEnabled(editable);
            if (calculationItem.released) {
                rightAnswerView.setFormulaStr("正确答案：" + (calculationItem.rightAnswer == null ? "" : calculationItem.rightAnswer));
                rightAnswerView.setVisibility(View.VISIBLE);
                rightIcon.setImageResource(calculationItem.isRight == 1 ? R.drawable.icon_answer_right : R.drawable.icon_answer_wrong);
                // The tick or cross shows only for answered items, even after release.
                rightIcon.setVisibility(calculationItem.answered == 1 ? View.VISIBLE : View.GONE);
            } else {
                rightAnswerView.setVisibility(View.GONE);
                rightIcon.setVisibility(View.GONE);
            }
            // Set last, once the input already shows this item's answer.
            item = calculationItem;
        }
    }

    /**
     * 难度评价：五档（偏易……偏难），手指抬起后档位有变化时回调与中间档的差值
     */
    public class DifficultyVH extends RecyclerView.ViewHolder {
        public TextView tipView;
        public LevelView levelView;
        public DifficultyItem item;
        /**
         * The last level seen, used to drop repeated reports of the same level. Every bind resets
         * it.
         */
        private int lastLevel = LEVEL_DEFAULT;

        public DifficultyVH(Context context) {
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * density);
            root.setPadding(padding, padding / 2, padding, padding / 2);
            // A code-built item view needs RecyclerView's own LayoutParams. Here the width fills
            // the list.
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tipView = new TextView(context);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tipView.setTextColor(Color.parseColor("#979dac"));
            root.addView(tipView);

            levelView = new LevelView(context);
            // The level view sits between the tip text and the scale captions at a fixed height of
            // 32dp.
            root.addView(levelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (32 * density)));

            TextView scaleView = new TextView(context);
            scaleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            scaleView.setTextColor(Color.parseColor("#979dac"));
            scaleView.setText("偏易                    适中                    偏难");
            scaleView.setGravity(Gravity.CENTER_HORIZONTAL);
            root.addView(scaleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            levelView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // 档位在圆点的点击事件里改变，之后再比较
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                onLevelChanged();
                            }
                        });
                    }
                    // Returning false leaves the touch to LevelView, so its own handling selects
                    // the level.
                    return false;
                }
            });
        }

        private void onLevelChanged() {
            // Example: moving from the middle level 2 to level 4 reports +2. Lifting the finger
            // again on level 4 reports nothing.
            int level = levelView.getSelectedLevel();
            if (item == null || level == lastLevel) {
                return;
            }
            lastLevel = level;
            if (onSubItemChangeListener != null) {
                onSubItemChangeListener.onSubItemChanged(getAdapterPosition(), item.index, level - LEVEL_DEFAULT);
            }
        }

        public void bind(final DifficultyItem difficultyItem) {
            item = difficultyItem;
            int user = difficultyItem.userDifficulty;
            // A positive value in the shared difficulties array, at an index inside it, wins over
            // the item's own value.
            if (difficulties != null && difficultyItem.index < difficulties.length && difficulties[difficultyItem.index] > 0) {
                user = difficulties[difficultyItem.index];
            }
            // The predicted difficulty appears in the prompt only when it is above 0.
            tipView.setText(difficultyItem.predifficult > 0 ? "预估难度 " + difficultyItem.predifficult + "，你觉得这道题的难度如何？" : "你觉得这道题的难度如何？");
            // A server difficulty maps to a level by subtracting 3 and clamping to 0..4: 5 gives
            // 2, 9 gives 4 and 1 gives 0. A value of 0, meaning not rated, gives the middle level.
            final int level = user > 0 ? Math.max(0, Math.min(4, user - 3)) : LEVEL_DEFAULT;
            lastLevel = level;
            // 档位位置在布局后才能计算
            levelView.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped while the view has no points computed, which leaves it at its
                    // default position.
                    if (!levelView.points.isEmpty()) {
                        levelView.animateToLevel(level, false);
                    }
                }
            });
        }
    }

    /**
     * 解答题：题目内容、已上传的图片（最多 5 张，长按删除）和“添加图片”按钮
     */
    public class AnswerVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView contentView;
        public LinearLayout imageContainer;
        public TextView addButton;
        public AnswerItem item;

        public AnswerVH(Context context) {
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * density);
            root.setPadding(padding, padding / 2, padding, padding / 2);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            contentView = new ZXFormulaTextView(context);
            contentView.enableLinkMovement(true);
            root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            imageContainer = new LinearLayout(context);
            imageContainer.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(imageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            addButton = new TextView(context);
            addButton.setText("+ 添加图片");
            addButton.setTextColor(Color.parseColor("#59d1cc"));
            addButton.setPadding(0, padding / 2, 0, padding / 2);
            root.addView(addButton);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null && onAddPictureListener != null) {
                        // The current image list is passed so the listener knows what is already
                        // uploaded. The item's sub-question index fills the type parameter.
                        onAddPictureListener.onAddPicture(v, getAdapterPosition(), item.index, images(item));
                    }
                }
            });
        }

        public void bind(final AnswerItem answerItem) {
            item = answerItem;
            contentView.setFormulaStr(answerItem.content);
            // Pictures can be added or removed only during the exam and only when the item is not
            // read-only.
            final boolean editable = answerItem.exam && !answerItem.readOnly;
            addButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            // Holders are reused, so the thumbnails from the previous binding are removed before
            // new ones are added.
            imageContainer.removeAllViews();
            final List<String> imgs = images(answerItem);
            // Thumbnails are 64dp squares, each with a right gap of one eighth of that size.
            int size = (int) (64 * itemView.getResources().getDisplayMetrics().density);
            for (final String img : imgs) {
                ImageView imageView = new ImageView(itemView.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = size / 8;
                imageContainer.addView(imageView, lp);
                Glide.with(imageView.getContext()).load(img).into(imageView);
                if (editable) {
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Works on a copy of the list bound at this moment. remove drops only
                            // the first address equal to img.
                            List<String> rest = new ArrayList<>(imgs);
                            rest.remove(img);
                            // Writes the shorter list back as JSON, or as an empty string when no
                            // images are left. This holder is then redrawn before the listeners
                            // are told.
                            answerItem.userText = rest.isEmpty() ? "" : new Gson().toJson(rest);
                            bind(answerItem);
                            if (onAnswerListener != null) {
                                onAnswerListener.onPictureAnswer(rest, answerItem.index);
                            }
                            if (onCustomInputListener != null) {
                                onCustomInputListener.onCustomInput(v, getAdapterPosition(), answerItem.index, img, rest);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Parses userText as a JSON array of strings. Empty text, a null parse result and unparsable
     * text all give an empty list that can be modified.
     */
    private static List<String> images(AnswerItem item) {
        if (TextUtils.isEmpty(item.userText)) {
            return new ArrayList<>();
        }
        try {
            List<String> list = new Gson().fromJson(item.userText, new TypeToken<List<String>>() {
            }.getType());
            return list == null ? new ArrayList<String>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    // ---------------- 监听 ----------------

    public interface OnTextChangeListener {
        void onTextChanged(String text, int index);
    }

    public interface OnInputFocusListener {
        void onInputFocusChanged(boolean focused, String inputText, int subIndex);
    }

    public interface OnOptionCheckListener {
        void onOptionChecked(int subIndex, int optionIndex, boolean selected, int userChoiceNow);
    }

    public interface OnAnswerListener {
        void onTextAnswer(String text);

        void onPictureAnswer(List<String> imgs, int index);
    }

    public interface OnSubItemChangeListener {
        /**
         * @param position     条目位置
         * @param subItemIndex 小题序号
         * @param diff         评价档位与中间档的差值（-2 ~ 2）
         */
        void onSubItemChanged(int position, int subItemIndex, int diff);
    }

    public interface OnAddPictureListener {
        /**
         * type receives the sub-question index, not a view type.
         */
        void onAddPicture(View v, int itemPosition, int type, List<String> imgs);
    }

    /**
     * Called after a long-press deletion. type carries the sub-question index.
     */
    public interface OnCustomInputListener {
        /**
         * @param content 删除的图片地址
         * @param imgs    剩下的图片
         */
        void onCustomInput(View v, int itemPosition, int type, String content, List<String> imgs);
    }
}
