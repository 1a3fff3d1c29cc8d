// Stand-in for flutter_boost (not served): only the members this app calls.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Container screen of one Flutter page. No Flutter engine runs here: the page is a plain text
 * naming the route (url) and its arguments (params); results of the native pages it opens and the
 * events sent to Flutter are added to it.
 */
public class BoostFlutterActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PARAMS = "params";
    private static final String EXTRA_BACKGROUND_MODE = "background_mode";

    public enum BackgroundMode {
        opaque,
        transparent
    }

    private TextView page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        page = new TextView(this);
        page.setText("Flutter page: " + intent.getStringExtra(EXTRA_URL)
                + "\nparams: " + intent.getSerializableExtra(EXTRA_PARAMS));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
        FlutterBoost.instance().addContainer(this);
    }

    /** The result of a native page opened from this Flutter page goes back to the page. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Object result = data == null ? null : data.getSerializableExtra("_flutter_result_");
        page.append("\nresult of request " + requestCode + " (" + resultCode + "): " + result);
    }

    /**
     * The host's part of the page: what the Flutter page does to open a page (FlutterBoost.singleton.open on
     * the Flutter side). The url, its params and the request code go to the native router the app registered.
     */
    public void open(String url, Map<String, Object> params, int requestCode) {
        FlutterBoost.instance().platform().openContainer(this, url, params, requestCode, new HashMap<String, Object>());
    }

    /** An event that the native side sent to Flutter. */
    public void onFlutterEvent(String name, Map args) {
        page.append("\nevent " + name + ": " + args);
    }

    @Override
    public void onDestroy() {
        FlutterBoost.instance().removeContainer(this);
        super.onDestroy();
    }

    /** Builds the intent that opens a Flutter page in a container of the given class. */
    public static class NewEngineIntentBuilder {
        private final Class<? extends BoostFlutterActivity> activityClass;
        private String url = "";
        private HashMap<String, Object> params = new HashMap<>();
        private BackgroundMode backgroundMode = BackgroundMode.opaque;

        public NewEngineIntentBuilder(Class<? extends BoostFlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public NewEngineIntentBuilder params(Map<String, ? extends Object> params) {
            this.params = new HashMap<>(params);
            return this;
        }

        public NewEngineIntentBuilder backgroundMode(BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_PARAMS, (Serializable) params)
                    .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name());
        }
    }
}
