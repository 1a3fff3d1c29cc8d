/*
 * Callback contract reporting a checked-state change together with the item's position.
 */
package app.live.subclass.ui;

import android.widget.CompoundButton;

/**
 *
 * 直播课选中监听器
 */

public interface CheckedChangeListener {

   void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int index);
}
