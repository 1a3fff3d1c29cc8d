/*
 * Holds one divider view inside a list row and lets an adapter restyle it. create inflates the
 * row, and the setters write color, height and side margins straight onto the divider, keeping
 * color and height in fields for later reads. reset clears both the row and the divider to
 * transparent.
 */
package com.melrato.app.widget.common_adapter_vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;

public class CommonDividerVH extends RecyclerView.ViewHolder {

    public ViewGroup root;
    public View divider;
    /**
     * Default ARGB value; the constructor does not apply it to the view, so it only matches the
     * view after setColor has run.
     */
    public int color = 0xFFE1E1E1;
    public int height;
    public boolean selected;//选中情况

    public CommonDividerVH(@NonNull View itemView) {
        super(itemView);
        this.root = (ViewGroup) itemView;
        divider = itemView.findViewById(R.id.view1);
    }

    public static CommonDividerVH create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_common_divider, parent, false);
        return new CommonDividerVH(view);
    }

    /**
     * 设置分隔线色值
     *
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
        divider.setBackgroundColor(color);
    }

    /**
     * 设置分隔线高度
     *
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
        // Changes the divider's existing params object in place; the new height is used the next
        // time the view is laid out.
        divider.getLayoutParams().height = height;
    }

    /**
     * 设置分割线左右边距
     *
     * @param left
     * @param right
     */
    public void setMargins(int left, int right) {
        // The cast requires the divider's parent in the inflated layout to be a FrameLayout; any
        // other parent type throws ClassCastException here.
        FrameLayout.LayoutParams dividerParams = (FrameLayout.LayoutParams) divider.getLayoutParams();
        dividerParams.leftMargin = left;
        dividerParams.rightMargin = right;
    }

    /**
     * 重置状态
     * @param selected
     */
    public void reset(boolean selected) {
        this.selected = selected;
        // An alpha byte of 0x00 makes both colors fully transparent, so the divider keeps its
        // space but cannot be seen; height and margins stay as they were set.
        this.root.setBackgroundColor(0x00FFFFFF);
        setColor(0x00FFFFFF);
    }
}
