// Stand-in for PersistentCookieJar 1.0.x (not served): only the members this app calls, keeping cookies in SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/** Where the persistent cookies are kept between runs. */
public interface CookiePersistor {
    List<Cookie> loadAll();

    /** Keeps the cookies, each replacing the one with the same scheme, domain, path and name. */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
