// Stand-in for flutter_boost (not served): only the members this app calls.
package com.idlefish.flutterboost;

import android.app.Application;
import android.content.Context;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.idlefish.flutterboost.interfaces.INativeRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bridge between the native side and the Flutter pages. No Flutter engine runs here: an event
 * sent to Flutter is shown on each open Flutter page (a BoostFlutterActivity).
 */
public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private final List<BoostFlutterActivity> containers = new ArrayList<>();
    private Platform platform;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /** The application registers its side (its native router) as it starts. */
    public void init(Platform platform) {
        this.platform = platform;
    }

    public Platform platform() {
        return platform;
    }

    public void sendEventToFlutter(String name, Map args) {
        for (BoostFlutterActivity container : new ArrayList<>(containers)) {
            container.onFlutterEvent(name, args);
        }
    }

    /** Called by the containers as they open and close. */
    public void addContainer(BoostFlutterActivity container) {
        containers.add(container);
    }

    public void removeContainer(BoostFlutterActivity container) {
        containers.remove(container);
    }

    /** Builds the app's side of flutter_boost around its native router. */
    public static class ConfigBuilder {
        private final INativeRouter router;

        public ConfigBuilder(Application app, INativeRouter router) {
            this.router = router;
        }

        public Platform build() {
            return new Platform() {
                @Override
                public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode,
                                          Map<String, Object> exts) {
                    router.openContainer(context, url, urlParams, requestCode, exts);
                }
            };
        }
    }
}
