/*
 * Declares a single callback that signals some course state has changed.
 */
package app.live.ui;

public interface CourseStateListener {

    void onStateChanged();
}
