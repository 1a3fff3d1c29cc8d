/*
 * Robolectric tests of the mistakes book against a stub server started before each test, with each
 * test logging in as its own user. openBook puts a mistake into the local MistakesDao queue and
 * opens the list, which uploads it. openMistake then opens that question's detail screen and
 * returns its first MistakeDetailNewFrag. The tests press the analysis button or delete from the
 * list, and check the server's rows for the user.
 */
package com.melrato.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.user.mistakes.MistakeDetailNewFrag;
import com.melrato.app.activity.user.mistakes.MistakesDetailNewAty;
import com.melrato.app.activity.user.mistakes.MistakesListNewAty;
import com.melrato.app.bean.collect_mistakes.Mistakes;
import com.melrato.app.database.MistakesDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.PrefKeys;
import app.util.SpUtil;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Job 37: a mistake queued on the device is uploaded when the mistakes book opens and listed; its detail
 * page keeps the analysis locked until it is bought with protons, and refuses without enough protons.
 */
@RunWith(RobolectricTestRunner.class)
public class MistakesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void queuedMistakeIsListedAndItsAnalysisBought() {
        AppHost.login("13800000001", "Student2026");
        MistakeDetailNewFrag page = openMistake("10001");
        // Stores 0 under the question-unlock key before the analysis button is pressed.
        SpUtil.putInt(AppHost.app(), PrefKeys.KEY_QUESTION_UNLOCK, 0);
        page.analysisButton.performClick();
        // The analysis button turning GONE marks the end of the purchase.
        AppHost.idleUntil(() -> page.analysisButton.getVisibility() == View.GONE, 5000);
        // Exactly one purchase row for the user shows the analysis was bought once.
        assertEquals(1, server.store.where("study_paid", "user_id", "10001").size());
        assertEquals("118", Store.text(server.store.find("users", "user_id", "10001").get("proton")));
        assertTrue(page.question.getHtml_analysis() != null);
    }

    @Test
    public void analysisWithoutEnoughProtonsStaysLocked() {
        AppHost.login("13800000003", "Newbie2026");
        MistakeDetailNewFrag page = openMistake("10003");
        page.analysisButton.performClick();
        // The first dialog asks to confirm the price. Its positive button is pressed, then the
        // test waits for a different dialog instance to replace it.
        MaterialDialog price = (MaterialDialog) ShadowDialog.getLatestDialog();
        price.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != price, 5000);
        // The replacing dialog's title says there are not enough protons, and no purchase row is
        // written.
        assertEquals("您的质子数不足", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertTrue(server.store.where("study_paid", "user_id", "10003").isEmpty());
        assertEquals(View.VISIBLE, page.analysisButton.getVisibility());
    }

    @Test
    public void chosenMistakeIsDeletedFromTheBook() {
        AppHost.login("13800000001", "Student2026");
        openBook("10001");
        // that book loads its list again once the upload is done, dropping a choice made before: the book opened
        // next has nothing to upload and loads its list once
        MistakesListNewAty list = AppHost.launch(new Intent(AppHost.app(), MistakesListNewAty.class));
        // Waits for the uploaded question's row before using the list.
        AppHost.awaitText(list, "ID: 20003");
        // The order matters: edit mode must be on before the row can be selected, and a row must
        // be selected before delete.
        AppHost.tap(list, "编辑");
        AppHost.tap(list, "ID: 20003");
        AppHost.tap(list, R.id.tv_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // The deletion is confirmed on the server, where the user's wrong-question rows become
        // empty.
        AppHost.idleUntil(() -> server.store.where("study_wrong_questions", "user_id", "10001").isEmpty(), 5000);
    }

    /** Queues question 20003 as the exercise screens do and opens the book, which uploads it. */
    private MistakesListNewAty openBook(String userId) {
        Mistakes mistake = new Mistakes();
        mistake.question_id = 20003;
        // Seconds since the epoch: 12345678 ms becomes 12345.
        mistake.add_time = System.currentTimeMillis() / 1000;
        mistake.subject_type = "PHY";
        new MistakesDao(AppHost.app()).insert(mistake);
        MistakesListNewAty list = AppHost.launch(new Intent(AppHost.app(), MistakesListNewAty.class));
        // Both conditions are needed: the server holds the row, and the local queue has been
        // emptied (count 0), so the upload has fully finished.
        AppHost.idleUntil(() -> !server.store.where("study_wrong_questions", "user_id", userId).isEmpty()
                && new MistakesDao(AppHost.app()).count() == 0, 5000);
        assertEquals("20003", Store.text(server.store.where("study_wrong_questions", "user_id", userId).get(0).get("question_id")));
        return list;
    }

    /** The book, then the mistake's detail page. */
    private MistakeDetailNewFrag openMistake(String userId) {
        MistakesListNewAty list = openBook(userId);
        Intent detail = new Intent(list, MistakesDetailNewAty.class);
        // The parent id and the question id are the same queued question.
        detail.putExtra("parentId", "20003");
        detail.putExtra("questionId", "20003");
        MistakesDetailNewAty screen = AppHost.launch(detail);
        // Waits until the fragment is attached and its question has loaded. firstPage is called
        // again on each poll.
        AppHost.idleUntil(() -> firstPage(screen) != null && firstPage(screen).question != null, 5000);
        MistakeDetailNewFrag page = firstPage(screen);
        // Precondition for both detail tests: the analysis starts locked, with its button showing.
        assertEquals(View.VISIBLE, page.analysisButton.getVisibility());
        return page;
    }

    private static MistakeDetailNewFrag firstPage(MistakesDetailNewAty screen) {
        // Returns the first fragment of that type, or null while none is attached.
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MistakeDetailNewFrag) return (MistakeDetailNewFrag) fragment;
        }
        return null;
    }
}
