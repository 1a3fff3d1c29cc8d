package com.melrato.app.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.melrato.app.AppHost;
import com.melrato.app.activity.live.live_play.chat.ZhixinIMService;

import org.robolectric.Robolectric;


import stubserver.ImSocketServer;
import stubserver.StubServer;

/**
 * What the live tests share: a server the IM node's certificate is trusted for, and the IM service that answers the
 * app's binds.
 */
final class LiveTestSupport {

    private LiveTestSupport() {
    }

    static StubServer startServer() throws Exception {
        StubServer server = AppHost.serveConsented();
        // the IM node's certificate is made for the run: this JVM trusts it (the app's own trust is untouched)
        System.setProperty("javax.net.ssl.trustStore", ImSocketServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", ImSocketServer.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    /** Robolectric runs no service of itself: the IM service is made here and answers the app's binds. */
    static ZhixinIMService imService() {
        ZhixinIMService service = Robolectric.buildService(ZhixinIMService.class).create().get();
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHost.app(), ZhixinIMService.class), service.onBind(null));
        return service;
    }

    /** Hands the service the starts (connect, join) the app has sent it since the last call. */
    static void forwardStarts(ZhixinIMService service) {
        Intent intent;
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            if (ZhixinIMService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

}
