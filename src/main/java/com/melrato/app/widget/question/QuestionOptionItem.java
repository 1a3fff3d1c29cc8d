/*
 * Shows one answer option as a row with formula text, a check icon, a coloured border and a
 * right/wrong mark, built from an inflated layout. Tapping the content area toggles the checked
 * look and reports the new state to the OnCheckChangeListener. The right/wrong mark is driven
 * separately through setIsRight.
 */
package com.melrato.app.widget.question;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class QuestionOptionItem extends FrameLayout {
    public View content;
    public ZXFormulaTextView textView;
    public ImageView checkIcon;
    public ImageView stateIcon;
    public View border;
    public boolean checked;
    public boolean enabled;
    public int rightState; //小于0不显示，1为正确，其余为错误
    /**
     * Index 0 is the unchecked image and index 1 the checked one; any replacement array needs both
     * entries.
     */
    public int[] checkBgResIds = new int[] {
            R.drawable.question_singlechoice_normal,
            R.drawable.question_singlechoice_checked
    };
    /**
     * Border colours in the same order: unchecked first, then checked.
     */
    public int[] borderColors = new int[] {Color.parseColor("#DDE4EE"), Color.parseColor("#7385D0")};
    public OnCheckChangeListener checkChangeListener;


    public interface OnCheckChangeListener {
        void onCheckChanged(QuestionOptionItem checkBox, boolean isChecked);
    }


    public QuestionOptionItem(Context context) {
        super(context);
        initView(context);
    }

    public QuestionOptionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QuestionOptionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setCheck(boolean check) {
        // Views are only updated when the value changes, and no listener is called, so setting the
        // state from code does not echo back as a click.
        if (checked != check) {
            checked = check;
            checkIcon.setImageResource(checked ? checkBgResIds[1] : checkBgResIds[0]);
            border.setBackgroundColor(checked ? borderColors[1] : borderColors[0]);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckBgResIds(int[] checkBgResIds) {
        this.checkBgResIds = checkBgResIds;
        checkIcon.setImageResource(checked ? checkBgResIds[1] : checkBgResIds[0]);
    }

    public void setEnable(boolean enable) {
        enabled = enable;
        // A disabled content view does not fire its click listener, and that is what blocks
        // toggling; the enabled field itself is not read here.
        content.setEnabled(enable);
    }

    public void setIsRight(int right) {
        // Does nothing when the value is unchanged; any non-negative value other than 1 shows the
        // wrong icon.
        if (rightState != right) {
            rightState = right;
            if (rightState < 0) {
                stateIcon.setVisibility(INVISIBLE);
            } else {
                stateIcon.setVisibility(VISIBLE);
                int resId = rightState == 1 ? R.drawable.icon_answer_right : R.drawable.icon_answer_wrong;
                stateIcon.setImageResource(resId);
            }

        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setText(String text) {
        textView.setFormulaStr(text);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_question_option, this);

        content = findViewById(R.id.content);
        textView = (ZXFormulaTextView) findViewById(R.id.text1);
        checkIcon = (ImageView) findViewById(R.id.imageView);
        stateIcon = (ImageView) findViewById(R.id.view_state);
        border = findViewById(R.id.border);

        content.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The state is toggled first so the listener receives the new state.
                setCheck(!isChecked());
                if (checkChangeListener != null) {
                    checkChangeListener.onCheckChanged(QuestionOptionItem.this, isChecked());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Applied directly because setCheck(false) would do nothing while checked is already
        // false.
        checkIcon.setImageResource(checked ? checkBgResIds[1] : checkBgResIds[0]);
        border.setBackgroundColor(checked ? borderColors[1] : borderColors[0]);
        // rightState starts at 0, so passing -1 takes the changed branch and hides the state icon.
        setIsRight(-1);

    }
}
