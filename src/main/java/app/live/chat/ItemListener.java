/*
 * Callback fired with a selected item's non-null text and position.
 */
package app.live.chat;

import org.jetbrains.annotations.NotNull;

public interface ItemListener {
    /**
     * 选中元素的事件
     */
    public void onItemSelected(@NotNull String item, int position);
}
