// Stand-in for flutter_boost (not served): only the members this app calls.
package com.idlefish.flutterboost;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;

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

    public static FlutterBoost instance() {
        return INSTANCE;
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
}
