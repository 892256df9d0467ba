package fi.fenravo.kit.sanomakit_base.service;

import java.util.concurrent.TimeUnit;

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
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }
}
