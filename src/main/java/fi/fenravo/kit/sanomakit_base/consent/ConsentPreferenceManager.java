/*
 * Reads and writes consent state in two SharedPreferences stores and passes consent-string changes
 * on to registered OnConsentChangedListeners. A change listener registered on the default store in
 * the constructor receives every key change, filters for the consent-string key, and calls each
 * registered listener with the current value. Every setter writes through apply, so it returns
 * before the value reaches disk.
 */
package fi.fenravo.kit.sanomakit_base.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fi.fenravo.kit.sanomakit_base.OnConsentChangedListener;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the consent state. The IAB values live in the default shared preferences under the IAB
 * CMP keys, where ad SDKs read them; the kit's own settings live in a preferences file of its own.
 */
public class ConsentPreferenceManager {

    static final String IAB_CMP_PRESENT = "IABConsent_CMPPresent";
    static final String IAB_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";
    static final String IAB_CONSENT_STRING = "IABConsent_ConsentString";

    static final String KIT_PREFERENCES = "sanomakit_consent";
    static final String USE_IAB = "useIAB";
    static final String USER_UNDER_CONSENT = "userUnderConsent";
    static final String LAST_UPDATE_TIME = "lastUpdateTime";

    private final SharedPreferences iabPreferences;
    private final SharedPreferences kitPreferences;
    /**
     * Copy-on-write set: a duplicate add is ignored, and the notification loop walks a snapshot,
     * so a listener may register during a callback.
     */
    private final Set<OnConsentChangedListener> listeners = new CopyOnWriteArraySet<>();

    // Held here: SharedPreferences keeps its listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener consentStringListener =
            (preferences, key) -> {
                // Other IAB keys and the kit's own keys are ignored; the value is re-read through
                // getConsentString, so a removed key is passed on as null.
                if (IAB_CONSENT_STRING.equals(key)) {
                    String consentString = getConsentString();
                    for (OnConsentChangedListener listener : listeners) {
                        listener.onConsentChanged(consentString);
                    }
                }
            };

    public ConsentPreferenceManager(Context context) {
        iabPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        kitPreferences = context.getSharedPreferences(KIT_PREFERENCES, Context.MODE_PRIVATE);
        // Notifications start as soon as the manager is built, and this class never unregisters
        // the listener.
        iabPreferences.registerOnSharedPreferenceChangeListener(consentStringListener);
    }

    public boolean isUseIAB() {
        return kitPreferences.getBoolean(USE_IAB, false);
    }

    public void setUseIAB(boolean useIAB) {
        kitPreferences.edit().putBoolean(USE_IAB, useIAB).apply();
    }

    public boolean isUserUnderConsent() {
        return kitPreferences.getBoolean(USER_UNDER_CONSENT, false);
    }

    public Date getLastUpdateTime() {
        // A missing key yields -1, so no stored time reads as null; any negative stored value
        // reads as null too.
        long time = kitPreferences.getLong(LAST_UPDATE_TIME, -1);
        return time < 0 ? null : new Date(time);
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        // A null date throws NullPointerException before anything is written.
        kitPreferences.edit().putLong(LAST_UPDATE_TIME, lastUpdateTime.getTime()).apply();
    }

    public void setCMPPresent(boolean cmpPresent) {
        iabPreferences.edit().putBoolean(IAB_CMP_PRESENT, cmpPresent).apply();
    }

    public String getConsentString() {
        return iabPreferences.getString(IAB_CONSENT_STRING, null);
    }

    public void setConsentString(String consentString) {
        // This write to the default store is the change that consentStringListener watches for.
        iabPreferences.edit().putString(IAB_CONSENT_STRING, consentString).apply();
    }

    public void setSubjectToGdpr(String subjectToGdpr) {
        iabPreferences.edit().putString(IAB_SUBJECT_TO_GDPR, subjectToGdpr).apply();
    }

    /**
     * @return true if the listener was not registered before
     */
    public boolean registerConsentChangedListener(OnConsentChangedListener listener) {
        // With set semantics, adding the same listener twice keeps one entry and returns false.
        return listeners.add(listener);
    }
}
