/*
 * Title bar that inflates its own layout holding either a text title or a two-option radio switch,
 * plus optional left and right icons, right text and a divider. Every constructor runs initViews,
 * which looks up the child views and wires them. The left icon calls onLeftClick; the right icon
 * and the right text both call onRightClick. The radio group reports 0 for the left option and 1
 * otherwise through OnSwitchListener. Each event is also handed to Sensors Data auto-tracking.
 * Listeners live in fields read at event time, so they can be set or replaced at any point after
 * construction.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ClickSpanFactory;
import app.util.StyledText;

public class TitleBar extends RelativeLayout {
    public ImageButton leftButton;
    public ImageButton rightButton;
    public TextView titleView;
    public TextView rightText;
    public View divider;
    public OnBarClickListener clickListener;
    public OnSwitchListener switchListener;
    /**
     * Last value given to setMode; it stays null until setMode is called, since initViews does not
     * set it.
     */
    public Mode mode;
    public RelativeLayout titleBarLayout;

    public RadioGroup switchGroup;
    public RadioButton leftSwitch;
    public RadioButton rightSwitch;


    public enum Mode {
        TITLE, SWITCH
    }


    public void setBackground(int color) {
        // The null check lets a layout without rl_bar work; in that case the call does nothing.
        if (titleBarLayout != null) {
            titleBarLayout.setBackgroundColor(color);
        }
    }

    /**
     * 标题栏左右两侧的内边距（px）
     */
    public void setViewPadding(int padding) {
        if (titleBarLayout != null) {
            titleBarLayout.setPadding(padding, titleBarLayout.getPaddingTop(), padding, titleBarLayout.getPaddingBottom());
        }
    }

    public void setClickListener(OnBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLeftIcon(@DrawableRes int resId) {
        // A resource id of 0 hides the button with GONE, so it takes no space, instead of loading
        // an image.
        if (resId == 0) {
            leftButton.setVisibility(GONE);
        } else {
            leftButton.setVisibility(VISIBLE);
            leftButton.setImageResource(resId);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Shows exactly one of the title text and the switch group; GONE on the other frees its
        // space in the layout.
        switch (mode) {
            case TITLE:
                titleView.setVisibility(VISIBLE);
                switchGroup.setVisibility(GONE);
                break;

            case SWITCH:
                titleView.setVisibility(GONE);
                switchGroup.setVisibility(VISIBLE);
                break;
        }
    }

    public void setRightIcon(@DrawableRes int resId) {
        // Same 0-hides rule as setLeftIcon; the right button starts hidden after initViews, so a
        // non-zero id is needed to show it.
        if (resId == 0) {
            rightButton.setVisibility(GONE);
        } else {
            rightButton.setVisibility(VISIBLE);
            rightButton.setImageResource(resId);
        }
    }

    public void setRightText(String rightText) {
        // Null or empty text hides the right text view, which also starts hidden after initViews.
        if (TextUtils.isEmpty(rightText)) {
            this.rightText.setVisibility(GONE);
        } else {
            this.rightText.setVisibility(VISIBLE);
            this.rightText.setText(rightText);
        }
    }

    public void setSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so the previous title stays on screen rather than
        // being cleared.
        if (title == null || title.length() == 0) {
            return;
        }
        // The text is wrapped in StyledText with a ClickSpanFactory before display rather than set
        // as a plain string.
        titleView.setText(new StyledText(title, new ClickSpanFactory()));
    }

    public void setTitleColor(int color) {
        if (titleView != null) titleView.setTextColor(color);
    }

    public interface OnBarClickListener {
        void onRightClick(View view);

        void onLeftClick(View view);

    }

    public interface OnSwitchListener {
        void onSwitch(int which);
    }

    // 部分调用方使用的名字
    public static final class TitleMode {
        public static final Mode TITLE = Mode.TITLE;
        public static final Mode SWITCH = Mode.SWITCH;
    }

    public interface TitleBarListener extends OnBarClickListener {
    }

    public interface ClickListener extends OnBarClickListener {
    }

    public interface SwitchListener extends OnSwitchListener {
    }

    /**
     * Inflates layout_global_titlebar with this view as parent, so its views become children of
     * the bar; every setter uses the fields found here.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_global_titlebar, this);
        leftButton = (ImageButton) findViewById(R.id.ib_left);
        rightButton = (ImageButton) findViewById(R.id.ib_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        switchGroup = findViewById(R.id.switchGroup);
        leftSwitch = findViewById(R.id.switch_left);
        rightSwitch = findViewById(R.id.switch_right);
        rightText = findViewById(R.id.tv_right);
        divider = findViewById(R.id.divider);
        titleBarLayout = findViewById(R.id.rl_bar);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onLeftClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onRightClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Shares onRightClick with the right icon, so a listener can tell the two apart only by
        // the view passed in.
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onRightClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        switchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than switch_left is reported as 1, so the group is treated
                // as having exactly two options.
                if (checkedId == R.id.switch_left) {
                    if (switchListener != null)
                        switchListener.onSwitch(0);
                } else {
                    if (switchListener != null)
                        switchListener.onSwitch(1);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        // Both right-side controls start hidden until setRightIcon or setRightText shows them.
        rightText.setVisibility(GONE);
        rightButton.setVisibility(GONE);


    }

    public void setSwitchTexts(String left, String right, int index) {
        leftSwitch.setText(left);
        rightSwitch.setText(right);
        // Checking a button changes the group's selection, which runs the change listener set in
        // initViews, so switchListener is also notified when the selection actually changes; an
        // index other than 0 or 1 sets only the texts.
        switch (index) {
            case 0:
                leftSwitch.setChecked(true);
                break;

            case 1:
                rightSwitch.setChecked(true);
                break;
        }
    }

    public void selectSwitch(int index) {
        // Any index other than 0 selects the right option; 1, 2 and -1 all pick it.
        if (index == 0) {
            leftSwitch.setChecked(true);
        } else {
            rightSwitch.setChecked(true);
        }
    }

    public TitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }
}
