/*
 * Popup with two checkboxes whose starting states come from stored boolean preferences, one under
 * KEY_IS_SHEILD_GIFT and one under KEY_ONLY_TEACHER. Toggling either box reports the new value to
 * the shield listener and closes the popup. Every close is passed on to the optional dismiss
 * listener. The class reads both preferences but writes neither of them itself.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.melrato.app.R;
import com.melrato.app.bean.class_center.ArticleTypeResponse;
import app.util.SpUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.config.PrefKeys;
import q.rorbin.badgeview.DisplayUtil;
import razerdp.basepopup.BasePopupWindow;

public class ShieldGiftPopWindow extends BasePopupWindow {

    private AppCompatCheckBox shieldGiftCheckBox;
    private AppCompatCheckBox onlyTeacherCheckBox;

    private DismissListener dismissListener;
    private ShieldListener listener;

    public ShieldGiftPopWindow(Context context) {
        super(context);
        initViews();
    }

    /**
     * Returns true when no element of the list has the item's id. Comparison is by id only, and an
     * empty list gives true.
     */
    private boolean isNotInList(List<ArticleTypeResponse.Data> list, ArticleTypeResponse.Data item) {
        boolean contained = false;
        for (ArticleTypeResponse.Data data : list) {
            if (item.getId() == data.getId()) {
                contained = true;
                break;
            }
        }
        return !contained;
    }

    private void initViews() {
        shieldGiftCheckBox = (AppCompatCheckBox) findViewById(R.id.cbShieldGift);
        onlyTeacherCheckBox = (AppCompatCheckBox) findViewById(R.id.cbOnlyTeacher);
        setBackgroundColor(Color.parseColor("#00000000"));
        setAlignBackground(true);
        setMaxHeight(DisplayUtil.dp2px(getContext(), 210));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        // Both preferences default to false, so on first use both boxes start unchecked.
        boolean isShieldGift = SpUtil.getBoolean(getContext(), PrefKeys.KEY_IS_SHEILD_GIFT, false);
        boolean isOnlyTeacher = SpUtil.getBoolean(getContext(), PrefKeys.KEY_ONLY_TEACHER, false);

        // The states are set before the listeners are attached; in the other order, the callbacks
        // would fire and dismiss the popup during construction.
        shieldGiftCheckBox.setChecked(isShieldGift);
        onlyTeacherCheckBox.setChecked(isOnlyTeacher);

        shieldGiftCheckBox.setOnCheckedChangeListener(this::onShieldGiftChecked);

        onlyTeacherCheckBox.setOnCheckedChangeListener(this::onOnlyTeacherChecked);
    }

    @SensorsDataInstrumented
    private void onShieldGiftChecked(CompoundButton buttonView, boolean checked) {
        if (listener != null) {
            listener.onShieldGiftChanged(checked);
        }
        // Each toggle closes the popup immediately, so only one change is made per opening, and
        // the dismiss listener then runs as well.
        dismiss();

        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @SensorsDataInstrumented
    private void onOnlyTeacherChecked(CompoundButton buttonView, boolean checked) {
        if (listener != null) {
            listener.onOnlyTeacherChanged(checked);
        }
        dismiss();

        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_live_shield_gift);
    }

    public void setOnDismissListener(DismissListener l) {
        this.dismissListener = l;
    }

    /**
     * Without a shield listener, toggles still close the popup, but the change is reported to no
     * one.
     */
    public void setShieldListener(ShieldListener l) {
        this.listener = l;
    }

    public interface ShieldListener {
        void onShieldGiftChanged(boolean shieldGift);

        void onOnlyTeacherChanged(boolean onlyTeacher);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
