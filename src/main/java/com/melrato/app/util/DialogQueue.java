package com.melrato.app.util;

import android.app.Dialog;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Shows queued dialogs one after another: the next one opens when the one showing is dismissed.
 * The dialogs' own dismiss listeners are left alone. Used from the main thread.
 */
public class DialogQueue {

    private static DialogQueue instance;

    private final LinkedList<Dialog> queue = new LinkedList<>();
    private Dialog showing;

    public static DialogQueue getInstance() {
        if (instance == null) {
            instance = new DialogQueue();
        }
        return instance;
    }

    public void add(List<? extends Dialog> dialogs) {
        queue.addAll(dialogs);
    }

    public void addAll(List<? extends Dialog> dialogs) {
        add(dialogs);
    }

    public void enqueue(List<? extends Dialog> dialogs) {
        add(dialogs);
    }

    public void addDialogs(List<? extends Dialog> dialogs) {
        add(dialogs);
    }

    /**
     * Shows the next queued dialog unless one is showing. A dialog whose window is gone (its
     * activity finished) is skipped.
     */
    public void show() {
        if (showing != null && showing.isShowing()) {
            return;
        }
        showing = null;
        while (!queue.isEmpty()) {
            final Dialog dialog = queue.poll();
            try {
                dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        if (showing == dialog) {
                            showing = null;
                            show();
                        }
                    }
                });
                showing = dialog;
                dialog.show();
                return;
            } catch (RuntimeException e) {
                showing = null;
                e.printStackTrace();
            }
        }
    }

    public void showNext() {
        show();
    }
}
