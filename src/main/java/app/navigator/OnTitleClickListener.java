/*
 * Click callback that receives the clicked view and its position.
 */
package app.navigator;

import android.view.View;

/**
 * 列表 / 答题卡 / 标题栏等条目的点击回调
 */
public interface OnTitleClickListener {
    void onItemClick(View view, int position);
}
