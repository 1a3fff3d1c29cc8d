/*
 * A Robolectric test that starts two stub servers and points the app at the first. It then uses
 * the login screen's switch button and dialog to move API calls to the second server, and tearDown
 * stops both servers.
 */
package com.melrato.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.widget.dialog.SwitchUrlDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.api.UserApi;
import app.network.ApiClient;
import app.network.ServerConfig;
import stubserver.StubServer;

/** Job 13: a debug build's login screen switches the server addresses. */
@RunWith(RobolectricTestRunner.class)
public class SwitchUrlTest {
    private StubServer server;
    private StubServer other;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        other = AppHost.startServer();
        AppHost.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
        other.stop();
    }

    @Test
    public void theNewApiAddressIsUsedFromTheNextRequest() {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        TextView button = login.findViewById(R.id.btn_switch);
        button.performClick();
        SwitchUrlDialog dialog = (SwitchUrlDialog) ShadowDialog.getLatestDialog();
        String address = other.hostUrl("api");
        // Types the second server's API address without its last character. The checks below
        // expect the stored address to have that character back, so the dialog must complete the
        // input.
        dialog.apiEdit.setText(address.substring(0, address.length() - 1));
        dialog.confirmBtn.performClick();
        AppHost.idleUntil(() -> true, 0);
        assertEquals(address, ServerConfig.getApiUrl());
        assertTrue(button.getText().toString().contains(address));
        // A blocking request through a newly created API must reach the second server, which shows
        // that the new address takes effect without a restart.
        ApiClient.getRetrofit().create(UserApi.class).getUserInfo().toBlocking().first();
        assertTrue(other.requests().contains("GET api/v1/User/getInfo"));
    }
}
