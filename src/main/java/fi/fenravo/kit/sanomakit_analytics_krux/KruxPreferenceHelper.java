package fi.fenravo.kit.sanomakit_analytics_krux;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stores the Krux segments last received, so they are known again after a restart.
 */
public final class KruxPreferenceHelper {

    static final String PREFERENCES = "sanomakit_krux";
    static final String SEGMENTS = "segments";

    private static final KruxPreferenceHelper INSTANCE = new KruxPreferenceHelper();

    private SharedPreferences preferences;

    private KruxPreferenceHelper() {
    }

    public static KruxPreferenceHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public synchronized void setSegments(String[] segments) {
        preferences.edit().putString(SEGMENTS, TextUtils.join(",", segments)).apply();
    }

    /** The stored segments, or null when none were stored. */
    public synchronized String[] getSegments() {
        String segments = preferences == null ? null : preferences.getString(SEGMENTS, null);
        return TextUtils.isEmpty(segments) ? null : segments.split(",");
    }
}
