/*
 * setUp gives the seeded account role 3 on the server before logging in. It then opens
 * EditUserInfoActivity with the app's user info and role 3. Fields are filled by typing or through
 * picker dialogs, and pick clicks an item of the latest list dialog. Saving and the avatar upload
 * are checked on the server's record and store, and failures through their toasts.
 */
package com.melrato.app.account;

import static com.melrato.app.account.Steps.tap;
import static com.melrato.app.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.clipimage.ClipImageActivity;
import com.melrato.app.activity.user.EditUserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import stubserver.StubServer;

/** Job 43: editing the profile (the fields, their pickers, the avatar through the crop screen and its upload). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StubServer server;
    private EditUserInfoActivity edit;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        Steps.user(server, "13800000003").put("role", 3);
        Steps.logIn("13800000003", "Newbie2026");
        edit = AppHost.launch(new Intent(AppHost.app(), EditUserInfoActivity.class)
                .putExtra(EditUserInfoActivity.EXTRA_USER_INFO, AppHost.app().getUserInfo())
                .putExtra(EditUserInfoActivity.EXTRA_ROLE, 3));
        root = edit.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCompletedProfileIsSavedAndEarnsItsProtons() {
        type(root, R.id.et_realname, "陈晨");
        // Saving with a real name but no nickname is stopped on the screen with a toast about the
        // empty nickname.
        tap(root, R.id.tv_right);
        assertEquals("昵称不能为空，请填写昵称", Steps.toast());

        type(root, R.id.et_nick, "晨晨");
        tap(root, R.id.et_sex);
        pick(0);
        tap(root, R.id.et_birthdate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2009, 2, 5) is 5 March 2009, and the server stores
        // it as 2009-03-05.
        date.updateDate(2009, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(root, R.id.et_graduate);
        pick(1);
        tap(root, R.id.et_province);
        // Unlike the other pickers, the province list is not shown at once. The test waits for a
        // showing AlertDialog so that pick does not cast the wrong dialog.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        pick(0);
        type(root, R.id.et_school, "北京市第八中学");
        tap(root, R.id.tv_right);

        AppHost.idleUntil(edit::isFinishing, 10000);
        Map<String, Object> user = Steps.user(server, "13800000003");
        assertEquals("晨晨", user.get("nickname"));
        assertEquals("2009-03-05", user.get("birthdate"));
        assertEquals("北京市", user.get("province"));
        assertEquals(1, ((Number) user.get("is_complete")).intValue());
        // The completed profile sets is_complete to 1 and adds 50 protons on the server, and the
        // toast reports the same +50.
        assertEquals(50, ((Number) user.get("proton")).intValue());
        AppHost.idleUntil(() -> String.valueOf(Steps.toast()).contains("质子  +50"), 5000);
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndUploaded() throws Exception {
        // A real 64 by 48 PNG is written to the cache so the crop screen has an image to decode.
        File picture = new File(edit.getCacheDir(), "picked.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        // Storage permission is granted beforehand so the gallery choice is not held up by a
        // permission check.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(root, R.id.btn_choose_avatar);
        pick(0);
        Intent gallery = AppHost.awaitStarted(edit, 5000);
        // The gallery's answer, the file's Uri, is delivered by hand, and the app then starts the
        // crop screen with it.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent clip = Steps.started(edit, ClipImageActivity.class);
        ClipImageActivity crop = AppHost.launch(clip);
        tap(crop.getWindow().getDecorView(), R.id.btn_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop screen's result is passed back by hand, because Robolectric does not route it
        // to the edit screen. The upload then sets an avatar path under the account's id 10003.
        shadowOf(edit).receiveResult(clip, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        AppHost.idleUntil(() -> String.valueOf(Steps.user(server, "13800000003").get("avatar")).contains("/avatar/10003/"), 10000);
        assertFalse(server.store.table("avatar_files").isEmpty());
    }

    @Test
    public void anAvatarUploadThatCannotReachTheServerIsToldToTheUser() throws Exception {
        File cropped = new File(edit.getCacheDir(), "cropped.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", cropped);
        // With the server stopped, the upload cannot connect. onActivityResult is called directly
        // with the crop request code and the file's path, skipping the gallery and the crop
        // screen.
        server.stop();
        edit.onActivityResult(EditUserInfoActivity.REQUEST_CODE_CLIP_IMAGE, Activity.RESULT_OK, new Intent().putExtra("crop_image", cropped.getPath()));
        Steps.awaitToast("上传头像失败");
    }

    /** Picks an item of the list dialog on screen. */
    private static void pick(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item is clicked with no view, and its position also serves as its id.
        dialog.getListView().performItemClick(null, position, position);
        AppHost.idleUntil(() -> true, 0);
    }
}
