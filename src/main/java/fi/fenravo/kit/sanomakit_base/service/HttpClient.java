/*
 * Lazily creates one OkHttpClient on the first call and returns that same client afterwards; the
 * lock prevents concurrent first calls from creating two.
 */
package fi.fenravo.kit.sanomakit_base.service;

import okhttp3.OkHttpClient;

/**
 * The kit's one shared OkHttp client.
 */
public final class HttpClient {

    private static OkHttpClient httpClient;

    private HttpClient() {
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
