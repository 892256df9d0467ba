// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar, not served by any registry):
// an okhttp3 CookieJar that keeps cookies in memory and in SharedPreferences. Only the members the
// video player calls.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);
}
