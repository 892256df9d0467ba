// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar, not served by any registry):
// an okhttp3 CookieJar that keeps cookies in memory and in SharedPreferences. Only the members the
// video player calls.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    void addAll(Collection<Cookie> cookies);

    void clear();
}
