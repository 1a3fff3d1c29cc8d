// Stand-in for PersistentCookieJar 1.0.x (not served): only the members this app calls, keeping cookies in SharedPreferences.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/** A cookie jar that can forget its cookies. */
public interface ClearableCookieJar extends CookieJar {
    /** Forgets the session cookies (those without an expiry), keeping the persisted ones. */
    void clearSession();

    /** Forgets all cookies, persisted ones included. */
    void clear();
}
