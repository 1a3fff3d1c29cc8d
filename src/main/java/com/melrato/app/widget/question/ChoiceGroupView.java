/*
 * Lays out a vertical list of QuestionOptionItem rows for a single- or multiple-choice question
 * and reports the selection as a bitmask in which bit i stands for option i. setMode must come
 * before setData, because setData reads mode to pick the multiple-choice check drawables while it
 * builds the rows. Taps flow through itemCheckListener, which keeps checkedFlags in step and
 * passes the mask to the group listener. setAnswers instead pushes a saved answer mask and a
 * correct-answer mask into the rows to mark each one right or wrong, and clearAnswers undoes both.
 */
package com.melrato.app.widget.question;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.melrato.app.R;

import app.util.BioAnswerParser;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 纵向排列的选择题选项布局
 */
public class ChoiceGroupView extends LinearLayout {

    public static int MODE_SINGLE = 1; // 单选
    public static int MODE_MULTIPLE = 2; // 多选

    public int mode = MODE_SINGLE;
    public List<QuestionOptionItem> items = new ArrayList<>();
    public List<String> options = new ArrayList<>();
    public OnGroupItemChangeListener groupItemChangeListener;
    public boolean enabled; // 是否可交互
    public int itemCount;
    public int answerMask;
    public int rightAnswerMask;
    /**
     * One entry per option, 1 when checked, 0 otherwise. setData sizes it, so it is null until
     * then; zeroFlags tolerates that.
     */
    public int[] checkedFlags;
    /**
     * Same layout as checkedFlags, but 1 marks an option that belongs to the correct answer.
     */
    public int[] rightFlags;

    public interface OnGroupItemChangeListener {
        void onItemChanged(int pos, boolean ischecked, int answerBinary);
    }

    public ChoiceGroupView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * Builds the same mask the multiple-choice listener reports. For example, options 0 and 2
     * checked give 1 + 4 = 5.
     */
    private int getCurrentChoiceResult() {
        int answer = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                answer = answer + (1 << i);
            }
        }
        return answer;
    }

    public void setData(List<String> options) {
        if (options == null) {
            return;
        }
        this.options = options;
        // Rebuilding replaces every row and reallocates both flag arrays, so any earlier selection
        // or marking is lost.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        items.clear();
        for (String option : this.options) {
            QuestionOptionItem qoi = new QuestionOptionItem(getContext());
            if (mode == MODE_MULTIPLE) {
                qoi.setCheckBgResIds(new int[]{R.drawable.question_multiplechoice_normal, R.drawable.question_multiplechoice_checked});
            }
            qoi.setText(option);
            qoi.setOnCheckChangeListener(itemCheckListener);
            this.addView(qoi);
            // Layout params exist only after addView has attached the row, so the bottom margin is
            // set after adding.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) qoi.getLayoutParams();
            llp.bottomMargin = DensityUtils.dip2px(getContext(), 10.0F);
            items.add(qoi);
        }
        itemCount = options.size();
        checkedFlags = new int[itemCount];
        rightFlags = new int[itemCount];
    }


    public void setEnable(boolean enabled) {
        this.enabled = enabled;
        for (QuestionOptionItem item : items) {
            item.setEnable(enabled);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnGroupItemChangeListener(OnGroupItemChangeListener listener) {
        this.groupItemChangeListener = listener;
    }


    public QuestionOptionItem.OnCheckChangeListener itemCheckListener = new QuestionOptionItem.OnCheckChangeListener() {
        @Override
        public void onCheckChanged(QuestionOptionItem item, boolean isChecked) {
            int index = items.indexOf(item);
            int answerBinary = 0;
            if (mode == MODE_SINGLE) {
                // 单选 取消其他选中
                zeroFlags(checkedFlags);
                checkedFlags[index] = isChecked ? 1 : 0;
                if (isChecked) {
                    for (int i = 0; i < items.size(); i++) {
                        if (index != i) {
                            items.get(i).setCheck(false);
                        }
                    }
                    answerBinary = 1 << index;
                }
            } else {
                //多选 按当前选中状态更新标记
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isChecked()) {
                        checkedFlags[i] = 1;
                        answerBinary += 1 << i;
                    } else {
                        checkedFlags[i] = 0;
                    }

                }
            }

            if (groupItemChangeListener != null) {
                groupItemChangeListener.onItemChanged(index, isChecked, answerBinary);
            }
        }
    };

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
    }

    private void zeroFlags(int[] flags) {
        if (flags == null) return;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
    }

    /**
     * Masks of 0 or below leave the matching flags and row states untouched. Positions returned by
     * BioAnswerParser.parseBits index the flag arrays directly. An out-of-range position throws,
     * and the catch only prints it, so rows updated up to that point keep their new state.
     */
    public void setAnswers(int answers, int rightAnswers) {
        try {
            this.answerMask = answers;
            this.rightAnswerMask = rightAnswers;

            if (answerMask > 0) {
                zeroFlags(checkedFlags);
                List<Integer> ai = BioAnswerParser.parseBits(answerMask);
                for (int i = 0; i < ai.size(); i++) {
                    checkedFlags[ai.get(i)] = 1;
                }
            }

            if (rightAnswerMask > 0) {
                zeroFlags(rightFlags);
                List<Integer> ai = BioAnswerParser.parseBits(rightAnswerMask);
                for (int i = 0; i < ai.size(); i++) {
                    rightFlags[ai.get(i)] = 1;
                }
            }

            // 设置item 显示为正确或错误
            for (int i = 0; i < itemCount; i++) {
                QuestionOptionItem item = items.get(i);
                if (answerMask > 0) {
                    if (checkedFlags[i] == 1) {
                        item.setCheck(true);
                    } else {
                        item.setCheck(false);
                    }
                }

                // A correct option gets 1, a chosen wrong option gets 0, and an unchosen wrong
                // option gets -1. For example, checkedFlags {1,0,1} with rightFlags {0,0,1} give
                // options 0, 1 and 2 the values 0, -1 and 1.
                if (rightAnswerMask > 0) {
                    if (rightFlags[i] == 1) {
                        item.setIsRight(1);
                    } else {
                        if (checkedFlags[i] == 1) {
                            item.setIsRight(0);
                        } else {
                            item.setIsRight(-1);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both masks and both flag arrays, then sets every row unchecked with a right-state of
     * -1.
     */
    public void clearAnswers() {
        this.answerMask = 0;
        this.rightAnswerMask = 0;
        zeroFlags(checkedFlags);
        zeroFlags(rightFlags);
        for (QuestionOptionItem item : items) {
            item.setCheck(false);
            item.setRight(-1);
        }
    }


    public ChoiceGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChoiceGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


}
