/*
 * Lets a controller bind to a CaptureView and report whether a view is currently bound.
 */
package app.capture.controller;

import app.capture.CaptureView;

public interface CaptureController {
    void attachView(CaptureView view);
    boolean isAttached();
}
