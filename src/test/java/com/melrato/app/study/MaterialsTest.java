/*
 * Buys course materials from the download list against the stub server. The first test scrolls to
 * a 20-proton file and confirms its price dialog. It then waits for "已购买" and checks that one
 * purchase row was stored and that the downloader's separate-process service resolves. The second
 * test confirms a 200-proton file and expects the not-enough dialog, with no purchase row stored.
 * tapRow finds an on-screen row by its visible text and clicks that row's content view.
 */
package com.melrato.app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.more.download.DataDownloadListAty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 35: course materials, bought once with protons; too few protons get no link. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {
    /**
     * Stub backend; its study_material_buys table shows whether a purchase happened.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StudySupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPaidMaterialIsBoughtWithProtonsOnce() {
        DataDownloadListAty list = AppHost.launch(new Intent(AppHost.app(), DataDownloadListAty.class));
        StudySupport.awaitText(list, "静电场公式手册.pdf");
        ((RecyclerView) list.findViewById(R.id.recyclerView)).scrollToPosition(2);
        StudySupport.awaitText(list, "2025 物理竞赛复赛真题.pdf");
        // The row shows its price before any tap.
        assertTrue(StudySupport.shows(list, "所需质子：20"));

        tapRow(list, "2025 物理竞赛复赛真题.pdf");
        StudySupport.awaitDialog("下载资料需花费20个质子");
        StudySupport.confirm();
        AppHost.idleUntil(() -> StudySupport.shows(list, "已购买"), 10000);
        // Exactly one purchase row: the single confirm bought the file once.
        assertEquals(1, server.store.table("study_material_buys").size());
        // resolveService returns non-null only when the download service is declared for the app,
        // which the download started after buying needs.
        assertNotNull(AppHost.app().getPackageManager().resolveService(new Intent(AppHost.app(), FileDownloadService.SeparateProcessService.class), 0));
    }

    @Test
    public void tooFewProtonsAreToldAndNothingIsBought() {
        DataDownloadListAty list = AppHost.launch(new Intent(AppHost.app(), DataDownloadListAty.class));
        StudySupport.awaitText(list, "静电场公式手册.pdf");
        tapRow(list, "静电场公式手册.pdf");
        StudySupport.awaitDialog("下载资料需花费200个质子");
        StudySupport.confirm();
        StudySupport.awaitDialog("您的质子数量不足");
        // The shortage is reported without storing a purchase row.
        assertEquals(0, server.store.table("study_material_buys").size());
    }

    /** A row is tapped on its content area, as a person does. */
    private static void tapRow(DataDownloadListAty list, String name) {
        // Only rows currently laid out are scanned, so a row off screen is not found; the first
        // test scrolls for this reason.
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (AppHost.visibleTexts(row).contains(name)) {
                row.findViewById(R.id.content).performClick();
                AppHost.idleUntil(() -> true, 100);
                return;
            }
        }
        // Reached when no laid-out row shows the name.
        throw new AssertionError("no row " + name);
    }
}
