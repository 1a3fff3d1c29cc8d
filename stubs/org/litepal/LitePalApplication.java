// Stand-in for LitePal 1.x (not served): only the members this app calls, storing in SQLite.
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Application base of LitePal: it keeps the context that LitePal opens its database with. An app
 * either extends it (the context is the application itself) or calls initialize at start.
 */
public class LitePalApplication extends Application {
    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal has no context: extend LitePalApplication or call initialize");
        }
        return sContext;
    }
}
