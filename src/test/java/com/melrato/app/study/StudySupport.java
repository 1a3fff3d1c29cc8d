/*
 * Helpers shared by the Robolectric study tests. startServer keeps the consented stub server in a
 * static field, and the wait helpers add that server's request log to their failure messages, so
 * it must run before any wait can time out. exerciseTab takes the app from loading subjects to the
 * main screen's more tab. awaitText, awaitDialog and tap find a visible text view by depth-first
 * search from a screen's window decor view. Each wait goes through AppHost.idleUntil with a fixed
 * bound.
 */
package com.melrato.app.study;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import app.subject.SubjectRepository;
import app.util.SpUtil;
import stubserver.StubServer;

/** What the study tests share: the server of the test, the exercise tab, finding and tapping texts. */
final class StudySupport {

    private StudySupport() {
    }

    /**
     * Written only by startServer and read only when building a timeout message.
     */
    private static StubServer current;

    static StubServer startServer() throws Exception {
        current = AppHost.serveConsented();
        return current;
    }

    /** The main screen on its exercise tab, started past the splash screen (which loads the subject list). */
    static MainActivity exerciseTab() {
        // Subjects are loaded first, and the test waits up to 10 s for the repository to be
        // non-empty, because the main screen is started directly rather than through the splash
        // screen.
        SubjectRepository.refreshSubjects();
        AppHost.idleUntil(() -> !SubjectRepository.findAllSubjects().isEmpty(), 10000);
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        // The main screen counts as ready once it has stored a non-empty string under this
        // preference key. The tab is clicked only after that.
        AppHost.idleUntil(() -> !TextUtils.isEmpty(SpUtil.getString(main, "KEY_SOLVIVEL_NAVIGATE")), 10000);
        main.findViewById(R.id.tab_more).performClick();
        // The tab counts as shown once this text appears anywhere visible in the activity's
        // window.
        awaitText(main, "资料下载");
        return main;
    }

    /** Lets a moment pass, as between a person's taps (taps within half a second are taken as one). */
    static void pause() {
        // A gap of 600 ms is longer than the half-second window. If the call starts at t, the
        // condition turns true after t+600, well inside the 2000 ms bound.
        long later = System.currentTimeMillis() + 600;
        AppHost.idleUntil(() -> System.currentTimeMillis() > later, 2000);
    }

    static View root(Object screen) {
        // Activities and dialogs each expose a window. Any other object would fail the Activity
        // cast.
        return screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView()
                : ((Activity) screen).getWindow().getDecorView();
    }

    static boolean shows(Object screen, String text) {
        return find(root(screen), text) != null;
    }

    static void awaitText(Object screen, String text) {
        try {
            AppHost.idleUntil(() -> shows(screen, text), 10000);
        } catch (AssertionError e) {
            // An AssertionError from idleUntil is rethrown with the texts that were visible and
            // the requests the server received, keeping the original as the cause.
            throw new AssertionError("no \"" + text + "\" in " + AppHost.visibleTexts(root(screen)) + " after " + current.requests(), e);
        }
    }

    /** Waits for a dialog showing the text to come up and returns it. */
    static Dialog awaitDialog(String text) {
        try {
            // dialog() is called again on every poll, because a newer dialog can replace the
            // latest one while the wait runs.
            AppHost.idleUntil(() -> dialog() != null && dialog().isShowing() && shows(dialog(), text), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no dialog with \"" + text + "\" after " + current.requests(), e);
        }
        return dialog();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the latest dialog's positive button. */
    static void confirm() {
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The condition is true at once, so this call only gives AppHost one bounded idle after
        // the click.
        AppHost.idleUntil(() -> true, 100);
    }

    /** Taps the visible view showing the text (or the nearest clickable view around it). */
    static void tap(Object screen, String text) {
        View view = find(root(screen), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppHost.visibleTexts(root(screen)));
        }
        // Climbs from the matched text view to the first clickable ancestor, such as a clickable
        // row around a label. It stops at the root, whose parent is not a View, and clicks the
        // outermost view if none is clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AppHost.spaceTap();
        view.performClick();
        AppHost.idleUntil(() -> true, 100);
    }

    /**
     * Pre-order depth-first search that includes the starting view itself. Unlike the text search,
     * it does not check visibility.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text under an invisible parent is
        // never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // This is a substring match, so "资料" would also match a view showing "资料下载". The first
        // match in pre-order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
