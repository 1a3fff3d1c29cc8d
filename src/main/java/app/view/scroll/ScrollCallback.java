/*
 * Setters that configure a smooth scroll: interpolator, snap preference, target position, offset
 * and three separate durations.
 */
package app.view.scroll;

import android.view.animation.Interpolator;

public interface ScrollCallback {

    void setInterpolator(Interpolator interpolator);

    void setSnapPreference(SnapPreference snapPreference);

    void setTargetPosition(int targetPosition);

    void setOffset(int offset);

    void setDuration(int duration);

    void setTargetDuration(int targetDuration);

    void setSnapDuration(int snapDuration);
}
