package app.live.chat;

import o.e.a.d_2;

/**
 * Called when an item is chosen, with its index.
 */
public interface ItemListener {
    /**
     * 选中元素的事件
     */
    public void onItemSelected(@d_2 String item, int position);
}
