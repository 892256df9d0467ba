package fi.selbenix.common.appconfig;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import fi.selbenix.common.Log;
import fi.selbenix.common.rx.CurrentValueObservable;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

/**
 * Keeps the latest appconfig JSON in the given preferences, so the last one downloaded is there
 * at the next start, and gives it parsed. Listeners get each new appconfig.
 */
public class AppconfigStore {
    private static final String KEY_APPCONFIG_JSON = "appconfig_json";

    private final SharedPreferences preferences;
    private final BehaviorSubject<Appconfig> subject = BehaviorSubject.create();
    @Nullable
    private Appconfig appconfig;

    public AppconfigStore(SharedPreferences preferences) {
        this.preferences = preferences;
        String json = getAppconfigJsonString();
        if (json != null) {
            appconfig = parse(json);
            if (appconfig != null) {
                subject.onNext(appconfig);
            }
        }
    }

    @Nullable
    public synchronized Appconfig getAppconfig() {
        return appconfig;
    }

    @Nullable
    public String getAppconfigJsonString() {
        return preferences.getString(KEY_APPCONFIG_JSON, null);
    }

    /** Stores and publishes a downloaded appconfig; JSON that does not parse is not stored. */
    public boolean setAppconfigJsonString(String json) {
        Appconfig parsed = parse(json);
        if (parsed == null) {
            return false;
        }
        synchronized (this) {
            appconfig = parsed;
        }
        preferences.edit().putString(KEY_APPCONFIG_JSON, json).apply();
        subject.onNext(parsed);
        return true;
    }

    public CurrentValueObservable<Appconfig> getAppconfigListener() {
        return new CurrentValueObservable<>(subject);
    }

    @Nullable
    private static Appconfig parse(String json) {
        try {
            return GsonProvider.getDefaultGson().fromJson(json, Appconfig.class);
        } catch (Exception e) {
            Log.error("Could not parse appconfig", e);
            return null;
        }
    }
}
