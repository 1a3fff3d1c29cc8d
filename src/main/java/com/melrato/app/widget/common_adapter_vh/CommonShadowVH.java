/*
 * Drives a row made of two gradient shadow views in a list. create inflates the row, and the
 * holder records the last direction and height it applied. setDirection picks which shadow
 * drawables to show, setHeight sizes both views alike, and setMargins adjusts only the first view.
 */
package com.melrato.app.widget.common_adapter_vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;

public class CommonShadowVH extends RecyclerView.ViewHolder {

    public ViewGroup root;
    public View firstShadow;
    public View secondShadow;
    public int color = 0xFFE1E1E1;
    public int height;
    /**
     * 0 selects the bottom shadow, 1 selects the top shadow, and any other value shows both.
     */
    public int direction = 0;
    public String label = "";
    public boolean selected;//选中情况


    public CommonShadowVH(@NonNull View itemView) {
        super(itemView);
        this.root = (ViewGroup) itemView;
        firstShadow = itemView.findViewById(R.id.view1);
        secondShadow = itemView.findViewById(R.id.view2);
    }

    public static CommonShadowVH create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_common_divider_gradient, parent, false);
        return new CommonShadowVH(view);
    }

    public void setDirection(int direction) {
        this.direction = direction;

        if (direction == 0) {
            firstShadow.setBackgroundResource(R.drawable.shadow_direction_bottom);
        } else if (direction == 1) {
            firstShadow.setBackgroundResource(R.drawable.shadow_direction_top);
        } else{
            firstShadow.setBackgroundResource(R.drawable.shadow_direction_bottom);
            secondShadow.setBackgroundResource(R.drawable.shadow_direction_top);
            firstShadow.setVisibility(View.VISIBLE);
            secondShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置分隔线高度
     *
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
        // Both views share one height, so a value of 8 px makes each shadow 8 px tall.
        firstShadow.getLayoutParams().height = height;
        secondShadow.getLayoutParams().height = height;
    }

    /**
     * 设置分割线左右边距
     *
     * @param left
     * @param right
     */
    public void setMargins(int left, int right) {
        // Only the first shadow gets margins, and the cast requires that view to sit in a
        // LinearLayout.
        LinearLayout.LayoutParams firstDividerParams = (LinearLayout.LayoutParams) firstShadow.getLayoutParams();
        firstDividerParams.leftMargin = left;
        firstDividerParams.rightMargin = right;
    }
}
