// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by any
// registry): the members the app calls. Values come from the defaults the app sets and from the
// config JSON fetched from the local stand-in server at /remote-config.json (a JSON object; string
// values are kept as they are, other values as their JSON text). If the server does not answer,
// the fetch fails and the current values stay.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import standin.server.Json;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "remote-config");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private volatile Map<String, String> fetched;
    /**
     * Kept in memory only, so fetched and active values are lost on restart; the real library
     * keeps them on disk.
     */
    private volatile Map<String, String> active = Collections.emptyMap();
    private volatile long lastFetchMillis;
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    /**
     * Needs no FirebaseApp, unlike the real getInstance(), which fails when the default
     * FirebaseApp has not been initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        return Tasks.call(executor, () -> {
            defaults.clear();
            for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), text(e.getValue()));
            return null;
        });
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.call(executor, () -> {
            this.settings = settings;
            return null;
        });
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            fetchNow();
            return activateNow();
        });
    }

    /** Drops activated, fetched and default values and the settings. */
    public Task<Void> reset() {
        return Tasks.call(executor, () -> {
            defaults.clear();
            fetched = null;
            active = Collections.emptyMap();
            lastFetchMillis = 0;
            settings = new FirebaseRemoteConfigSettings.Builder().build();
            return null;
        });
    }

    private void fetchNow() throws IOException {
        long interval = settings.getMinimumFetchIntervalInSeconds() * 1000;
        if (fetched != null && System.currentTimeMillis() - lastFetchMillis < interval) return;
        String port = System.getProperty("standin.port", "18080");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/remote-config.json").openConnection();
        connection.setConnectTimeout((int) Math.min(Integer.MAX_VALUE, settings.getFetchTimeoutInSeconds() * 1000));
        connection.setReadTimeout(connection.getConnectTimeout());
        // A failed fetch fails the task with an IOException here; the real library fails it with a
        // FirebaseRemoteConfigException.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("remote config fetch: HTTP " + connection.getResponseCode());
        String body;
        try (InputStream in = connection.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(body)).entrySet()) values.put((String) e.getKey(), text(e.getValue()));
        fetched = values;
        lastFetchMillis = System.currentTimeMillis();
    }

    private boolean activateNow() {
        Map<String, String> latest = fetched;
        // Compares values, not fetch times: refetching identical values activates nothing and
        // gives false here, while the real library activates any newer fetch and gives true.
        if (latest == null || latest.equals(active)) return false;
        active = latest;
        return true;
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : Json.write(value);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String remote = active.get(key);
        if (remote != null) return new Value(remote, VALUE_SOURCE_REMOTE);
        String fallback = defaults.get(key);
        if (fallback != null) return new Value(fallback, VALUE_SOURCE_DEFAULT);
        return new Value("", VALUE_SOURCE_STATIC);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        TreeSet<String> keys = new TreeSet<>(defaults.keySet());
        keys.addAll(active.keySet());
        for (String key : keys) all.put(key, getValue(key));
        return all;
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }

    public long getLong(String key) {
        return getValue(key).asLong();
    }

    public double getDouble(String key) {
        return getValue(key).asDouble();
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override public String asString() { return value; }

        @Override public boolean asBoolean() {
            String v = value.trim().toLowerCase(java.util.Locale.ROOT);
            if (v.matches("1|true|t|yes|y|on")) return true;
            if (source == VALUE_SOURCE_STATIC || v.matches("0|false|f|no|n|off|")) return false;
            throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
        }

        @Override public long asLong() {
            if (source == VALUE_SOURCE_STATIC) return 0L;
            return Long.parseLong(value.trim());
        }

        @Override public double asDouble() {
            if (source == VALUE_SOURCE_STATIC) return 0.0;
            return Double.parseDouble(value.trim());
        }

        @Override public int getSource() { return source; }
    }
}
