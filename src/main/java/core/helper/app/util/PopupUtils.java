/*
 * Shows a PopupWindow below an anchor view, shrinking a full-height popup so it stops at the
 * bottom of the visible window area.
 */
package core.helper.app.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow 显示工具
 */
public class PopupUtils {

    private PopupUtils() {
    }

    /**
     * 在 anchor 下方显示。Android 7.0 起高度为 MATCH_PARENT 的 PopupWindow 用 showAsDropDown 会盖住整个屏幕，
     * 这里把高度改为 anchor 底部到可见区域底部的距离，使弹窗（及其半透明背景）只出现在 anchor 下方
     */
    public static void showAsDropDown(PopupWindow popup, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && popup.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int anchorBottom = visibleFrame.bottom;
            Rect displayFrame = new Rect();
            anchor.getWindowVisibleDisplayFrame(displayFrame);
            // The popup starts yoff below the anchor, so yoff is subtracted too: with the display
            // frame ending at 1920, the anchor at 400 and yoff 20, the height is 1500.
            int height = displayFrame.bottom - anchorBottom - yoff;
            if (height > 0) {
                popup.setHeight(height);
            }
        }
        popup.showAsDropDown(anchor, xoff, yoff);
    }
}
