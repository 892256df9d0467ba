/*
 * Builds SPNS server URLs from a single shared instance: a custom server address stored in
 * preferences replaces the built-in ping or API address when non-empty, and an optional path is
 * appended to that base.
 */
package com.zallavex.spns.client.android;

import android.text.TextUtils;

public class SPNSApiHelper {

    private SPNSGlobalPreferences preferences;
    private static SPNSApiHelper sInstance;

    private SPNSApiHelper(final SPNSGlobalPreferences preferences) {
        this.preferences = preferences;
    }

    private String getBaseUrlForRequest(String baseUrl, String customBaseUrl) {
        if (!TextUtils.isEmpty(customBaseUrl)) {
            return customBaseUrl;
        } else {
            return baseUrl;
        }
    }

    /**
     * Only the first caller's preferences are kept; later calls return that same instance and
     * ignore their argument.
     */
    public static synchronized SPNSApiHelper getInstance(final SPNSGlobalPreferences preferences) {
        if (sInstance == null) {
            sInstance = new SPNSApiHelper(preferences);
        }
        return sInstance;
    }

    private String getUrlForRequest(boolean isPingRequest, String custom, String customPing) {
        String url;
        if (isPingRequest) {
            url = getBaseUrlForRequest("https://push-ping.example/api/", customPing);
        } else {
            url = getBaseUrlForRequest("https://push-api.example/api/", custom);
        }
        return url;
    }

    public String getBaseUrl() {
        return getUrl(null);
    }

    public String getPingUrl(String path) {
        return getUrl(true, path);
    }

    public String getUrl(String path) {
        return getUrl(false, path);
    }

    /**
     * Preferences are read on each call, so a changed custom server applies at once; the path is
     * appended as-is, so a base without a trailing slash plus "v1" yields no separator.
     */
    private String getUrl(boolean isPingRequest, String path) {
        String requestUrl = getUrlForRequest(isPingRequest, preferences.getCustomServer(),
                                             preferences.getCustomPingServer());
        if (!TextUtils.isEmpty(path)) {
            requestUrl += path;
        }
        return requestUrl;
    }
}
