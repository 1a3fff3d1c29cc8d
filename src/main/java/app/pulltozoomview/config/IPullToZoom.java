/*
 * Contract for a pull-to-zoom view: its switches, scroll-edge checks, header, zoom and root views,
 * and attribute loading.
 */
package app.pulltozoomview.config;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    boolean isZoomEnabled();

    boolean isPullEnabled();

    boolean isAtTop();

    boolean isAtBottom();

    View getHeaderView();

    T getPullRootView();

    View getZoomView();

    void applyAttributes(TypedArray a);

}
