/*
 * Robolectric tests that play the launcher side of the HZServer protocol. They bind the service
 * and send a register message whose replyTo is a local Messenger. Then they fire the app's
 * broadcasts one at a time and check the message each one sends back. Every reply handled on the
 * main looper is copied into a list, and last waits for a given message type to reach the end of
 * that list. setUp clears the controller's static exited flag and its registration so that state
 * left by one test does not carry into the next.
 */
package com.melrato.app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.hz.hzlib.HZServer;
import com.hz.hzlib.HatController;
import com.hz.hzlib.entity.HatRegisterEntity;
import com.hz.hzlib.entity.TableState;
import com.melrato.app.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 56: the launcher host binds HZServer, registers through its Messenger and sends the receiver's five actions. */
@RunWith(RobolectricTestRunner.class)
public class HatHostTest {
    private final List<Message> received = new ArrayList<>();
    private final Messenger host = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Message handed to handleMessage is recycled once the call returns, so a copy is
            // stored rather than the original.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            received.add(copy);
        }
    });

    @Before
    public void setUp() {
        HatController.exited = false;
        HatController.getInstance().unregister();
    }

    private IBinder bind() {
        Intent intent = new Intent(AppHost.app(), HZServer.class);
        // Creates the service without starting it and returns whatever onBind gives for the same
        // Intent. The second test expects null once the hat has exited.
        return Robolectric.buildService(HZServer.class, intent).create().get().onBind(intent);
    }

    private Message last(int what) {
        // Waits up to two seconds until the newest reply has the given what. Earlier replies stay
        // in the list, so the test clears it before waiting again for a type it has already
        // received.
        AppHost.idleUntil(() -> !received.isEmpty() && received.get(received.size() - 1).what == what, 2000);
        return received.get(received.size() - 1);
    }

    private void register() throws Exception {
        HatRegisterEntity entity = new HatRegisterEntity();
        entity.setSchoolName("第一中学");
        entity.setStudentName("李明");
        Message msg = Message.obtain(null, HatController.MSG_REGISTER);
        // The replies the test reads arrive at this Messenger, so it must be set before the
        // message is sent.
        msg.replyTo = host;
        Bundle data = new Bundle();
        data.putParcelable(HatController.KEY_REGISTER, entity);
        msg.setData(data);
        new Messenger(bind()).send(msg);
    }

    @Test
    public void theHostRegistersAndGetsTheTabletStateThenEachActionAnswers() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50);
        // A sticky battery broadcast with level 40 on scale 50 is left in place before
        // registering, so the state sent on register can report 40 / 50 × 100 = 80.
        AppHost.app().sendStickyBroadcast(battery);
        register();
        Bundle state = last(HatController.MSG_TABLE_STATE).getData();
        // The Bundle needs TableState's class loader before getParcelable can rebuild that object.
        state.setClassLoader(TableState.class.getClassLoader());
        assertEquals(80, ((TableState) state.getParcelable(HatController.KEY_TABLE_STATE)).getPowerStrength());
        assertEquals("李明", HatController.getInstance().getRegisterInfo().getStudentName());

        AppHost.app().sendBroadcast(new Intent("com.hzlib.broadcast.action_refresh_app"));
        Bundle app = last(HatController.MSG_APP_INFO).getData();
        assertEquals("com.melrato.app", app.getString(HatController.KEY_PACKAGE));
        assertEquals("3.21.0", app.getString(HatController.KEY_VERSION_NAME));

        // Clearing the list means the wait below can only be met by a state message sent after
        // this broadcast, not the one left from registering.
        received.clear();
        AppHost.app().sendBroadcast(new Intent("com.hzlib.broadcast.action_refresh_wifi"));
        last(HatController.MSG_TABLE_STATE);
        received.clear();
        AppHost.app().sendBroadcast(new Intent("com.hzlib.broadcast.action_refresh_battery"));
        last(HatController.MSG_TABLE_STATE);

        // no one is signed in: the host gets an empty user
        AppHost.app().sendBroadcast(new Intent("com.hzlib.broadcast.action_refresh_user_info"));
        // With no signed-in user, the user id comes back as an empty string rather than being
        // absent.
        assertEquals("", last(HatController.MSG_USER_INFO).getData().getString(HatController.KEY_USER_ID));

        AppHost.app().sendBroadcast(new Intent("com.hzlib.broadcast.action_exit_hat"));
        last(HatController.MSG_EXIT);
        // After the exit action the controller no longer holds a registration.
        assertNull(HatController.getInstance().getRegisterInfo());
    }

    @Test
    public void afterExitTheServiceRefusesBinding() throws Exception {
        register();
        last(HatController.MSG_TABLE_STATE);
        AppHost.app().sendBroadcast(new Intent("com.hzlib.broadcast.action_exit_hat"));
        last(HatController.MSG_EXIT);

        assertNull(bind());
    }
}
