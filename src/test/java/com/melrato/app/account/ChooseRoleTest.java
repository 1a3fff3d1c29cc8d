/*
 * Logs in an account the stub server holds without a role, takes the NewChooseRoleAty the login
 * starts, and checks what a choice does on the server and which screens follow. Steps.started
 * reads a started intent of the given class from a screen, and the role is read back from the
 * server's user record. The second test opens the chooser by intent with type 1 alone, without the
 * user the login would pass.
 */
package com.melrato.app.account;

import static com.melrato.app.account.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.login.NewChooseRoleAty;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.login.PerfectInfoTipActivity;
import com.melrato.app.activity.user.EditUserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 11: an account without a role chooses one after logging in, then is asked to complete its profile. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRoleTest {
    private StubServer server;
    private NewChooseRoleAty choose;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        NewLoginActivity login = Steps.logIn("13800000003", "Newbie2026");
        choose = AppHost.launch(Steps.started(login, NewChooseRoleAty.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theChosenRoleIsKeptAndTheProfileTipLeadsToEditing() {
        // Confirm stays disabled until a role container is tapped.
        assertFalse(choose.confirmButton.isEnabled());
        // As the assertions show, container1 stores role 3 on the server and container2 stores
        // role 2.
        tap(choose.getWindow().getDecorView(), R.id.container1);
        tap(choose.getWindow().getDecorView(), R.id.btn_confirm);

        // After a choice the chooser starts both the profile tip and the main screen, and both
        // intents must be present.
        PerfectInfoTipActivity tip = AppHost.launch(Steps.started(choose, PerfectInfoTipActivity.class));
        Steps.started(choose, MainActivity.class);
        assertEquals(3, ((Number) Steps.user(server, "13800000003").get("role")).intValue());
        assertEquals("欢迎回来!", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        tap(tip.getWindow().getDecorView(), R.id.btn_confirm);
        Steps.started(tip, EditUserInfoActivity.class);

        // a role is chosen once: the server refuses a second choice
        NewChooseRoleAty again = AppHost.launch(new Intent(AppHost.app(), NewChooseRoleAty.class).putExtra("type", 1));
        tap(again.getWindow().getDecorView(), R.id.container2);
        tap(again.getWindow().getDecorView(), R.id.btn_confirm);
        Steps.awaitToast("你已选择过身份");
        // The role read back is still 3, not the 2 that container2 would have stored.
        assertEquals(3, ((Number) Steps.user(server, "13800000003").get("role")).intValue());
    }

    @Test
    public void withNoUserPassedTheChosenRoleOpensMain() {
        NewChooseRoleAty bare = AppHost.launch(new Intent(AppHost.app(), NewChooseRoleAty.class).putExtra("type", 1));
        tap(bare.getWindow().getDecorView(), R.id.container2);
        tap(bare.getWindow().getDecorView(), R.id.btn_confirm);
        // With no user passed, the chooser goes straight to the main screen, and the choice (role
        // 2) is still saved.
        Steps.started(bare, MainActivity.class);
        assertEquals(2, ((Number) Steps.user(server, "13800000003").get("role")).intValue());
    }
}
