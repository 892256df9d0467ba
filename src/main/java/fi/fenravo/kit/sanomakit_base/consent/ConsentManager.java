/*
 * Keeps IAB consent values in preferences up to date by downloading a JSON consent description and
 * checking again on a timer. initialize must run first, since every other method uses the
 * preference manager it creates. fetchIABConsent downloads on a background thread unless the
 * stored string is under three days old, stores the result, then queryUpdateAfterTime posts a
 * delayed recheck to the main looper. That recheck keeps repeating for as long as IAB use stays
 * switched on. Turning IAB off clears the stored CMP flag, consent string and GDPR value.
 */
package fi.fenravo.kit.sanomakit_base.consent;

import static fi.fenravo.kit.sanomakit_base.SKLogger.LogType.ERROR;
import static fi.fenravo.kit.sanomakit_base.SKLogger.LogType.INFO;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import fi.fenravo.kit.sanomakit_base.OnConsentChangedListener;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.service.HttpClient;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConsentManager {

    /**
     * Three days, or 259,200,000 ms.
     */
    public static final long CONSENT_UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(3);

    public static ConsentManager instance;

    public static ConsentManager getInstance() {

        if (instance == null) {
            instance = new ConsentManager();
        }

        return instance;
    }

    /**
     * Created by initialize and null before that, so every other call that uses it depends on
     * initialize having run.
     */
    public ConsentPreferenceManager consentPreferenceManager;

    public void initialize(Context applicationContext) {

        consentPreferenceManager = new ConsentPreferenceManager(applicationContext);

        if (consentPreferenceManager.isUseIAB()) {
            fetchIABConsent(false);
        } else {
            clearIABPreferences();
        }
    }

    public final void clearIABPreferences() {
        consentPreferenceManager.setCMPPresent(false);
        consentPreferenceManager.setConsentString(null);
        // "Nil" is stored as the subject-to-GDPR value whenever IAB data is cleared.
        consentPreferenceManager.setSubjectToGdpr("Nil");
    }

    public void setUseIABConsent(boolean useIABConsent) {

        // The flag is stored first because the scheduled rechecks read it to decide whether to
        // keep going.
        consentPreferenceManager.setUseIAB(useIABConsent);

        if (useIABConsent) {
            fetchIABConsent(false);
        } else {
            clearIABPreferences();
        }
    }

    public boolean isUserUnderConsent() {
        return consentPreferenceManager.isUserUnderConsent();
    }

    public String getLatestIABConsentString() {
        return consentPreferenceManager.getConsentString();
    }

    public void setLatestIABConsentString(String latestIABConsentString) {
        consentPreferenceManager.setConsentString(latestIABConsentString);
    }

    public final void fetchIABConsent(boolean forceUpdate) {

        // forceUpdate skips the freshness check. When the fetch is skipped, the next check is
        // still scheduled so the cycle continues.
        if (!forceUpdate && skipConsentUpdate()) {
            queryUpdateAfterTime();
            return;
        }

        Runnable consentFetchTask = new Runnable() {
            @Override
            public void run() {
                try {

                    // Runs off the main thread because the download is a blocking network call. An
                    // IOException is logged and the next update is still scheduled.
                    ConsentInfo consentInfo = downloadConsentInfo();
                    updateConsentInfo(consentInfo);

                    queryUpdateAfterTime();

                } catch (IOException e) {
                    SKLogger.log(ERROR, "Failed to download consent information", e);
                    queryUpdateAfterTime();
                }
            }
        };

        // AsyncTask.execute runs the task on AsyncTask's shared serial executor, away from the
        // main thread.
        AsyncTask.execute(consentFetchTask);
    }

    public final void queryUpdateAfterTime() {

        long differenceBetweenLastConsentUpdateAndNow = getDifferenceBetweenLastConsentUpdateAndNow();
        // Example: last update one day ago gives 3 − 1 = 2 days, logged as 172,800 seconds. With
        // no stored time the difference equals the interval, so this is 0.
        long consentUpdateTime = CONSENT_UPDATE_INTERVAL - differenceBetweenLastConsentUpdateAndNow;

        SKLogger.log(INFO, "Next update will be in " + TimeUnit.MILLISECONDS.toSeconds(consentUpdateTime) + " seconds.");

        // The log line runs before this clamp, so it can show zero or a negative count when the
        // update is overdue.
        if (consentUpdateTime <= 0) {
            // Update is already due; retry in 5 seconds.
            consentUpdateTime = TimeUnit.SECONDS.toMillis(5);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable fires, so switching IAB off stops the cycle;
                // fetchIABConsent itself decides whether an update is due.
                if (consentPreferenceManager.isUseIAB()) {
                    fetchIABConsent(false);
                }
            }
        };

        new Handler(Looper.getMainLooper()).postDelayed(runnable, consentUpdateTime);
    }

    public final boolean skipConsentUpdate() {

        boolean skipConsentUpdate = false;

        // Force consent update always on first download.
        if (TextUtils.isEmpty(getLatestIABConsentString())) {
            return skipConsentUpdate;
        }

        long differenceBetweenLastConsentUpdateAndNow = getDifferenceBetweenLastConsentUpdateAndNow();
        // Example: updated two days ago skips the fetch; three days or more fetches again.
        if (differenceBetweenLastConsentUpdateAndNow < CONSENT_UPDATE_INTERVAL) {
            skipConsentUpdate = true;
        }

        return skipConsentUpdate;
    }

    public final long getDifferenceBetweenLastConsentUpdateAndNow() {

        long differenceBetweenLastConsentUpdateAndNow;

        Date lastUpdateTime = consentPreferenceManager.getLastUpdateTime();
        if (lastUpdateTime == null) {
            // A missing time counts as exactly one interval, so skipConsentUpdate lets the fetch
            // run and queryUpdateAfterTime gets zero and retries after 5 seconds.
            differenceBetweenLastConsentUpdateAndNow = CONSENT_UPDATE_INTERVAL;
        } else {
            // If the clock is set back past the stored time, this is negative, so the update is
            // skipped and the next delay is longer than the interval.
            differenceBetweenLastConsentUpdateAndNow = new Date().getTime() - lastUpdateTime.getTime();
        }

        return differenceBetweenLastConsentUpdateAndNow;
    }

    public final ConsentInfo downloadConsentInfo() throws IOException {

        // The file is chosen by the stored under-consent flag at the moment of the call.
        String consentInfoUrl = isUserUnderConsent() ? "https://consent.example/html/consent/consent_yes.json"
                : "https://consent.example/html/consent/consent_no.json";

        Request request = new Request.Builder().url(consentInfoUrl).build();
        OkHttpClient okHttpClient = HttpClient.getHttpClient();

        // A blocking call; an IOException it throws goes up to the fetch task, which logs it and
        // reschedules.
        Response response = okHttpClient.newCall(request).execute();
        ConsentInfo consentInfo = null;

        // A null or unsuccessful response, or a missing or unparsable body, gives null, which
        // updateConsentInfo logs and ignores.
        if (response != null && response.isSuccessful() && response.body() != null) {
            String json = response.body().string();
            SKLogger.log(INFO, "Consent info downloaded: " + json);
            try {
                consentInfo = new Gson().fromJson(json, ConsentInfo.class);
            } catch (JsonParseException e) {
                SKLogger.log(ERROR, "Failed to parse consent information", e);
            }
        }

        return consentInfo;
    }

    public final void updateConsentInfo(ConsentInfo consentInfo) {

        if (consentInfo == null) {
            SKLogger.log(ERROR, "ConsentInfo is not available.");
            return;
        }

        // The time is stored before the checks below, so an empty string or a missing CMP still
        // counts as an update and the next fetch waits a full interval.
        consentPreferenceManager.setLastUpdateTime(new Date());

        // Do not reset current consent string if the downloaded one is empty for whatever reasons.
        if (TextUtils.isEmpty(consentInfo.getConsentString())) {
            SKLogger.log(ERROR, "Consent string is not available in ConsentInfo.");
            return;
        }

        // A valid string with no CMP present clears all three stored values instead of storing the
        // string.
        if (!consentInfo.isCmpPresent()) {
            clearIABPreferences();
            return;
        }

        // Update the preferences with the latest consent info.
        consentPreferenceManager.setCMPPresent(consentInfo.isCmpPresent());
        consentPreferenceManager.setConsentString(consentInfo.getConsentString());
        consentPreferenceManager.setSubjectToGdpr(consentInfo.getSubjectToGDPR());
    }

    public boolean registerConsentChangedListener(OnConsentChangedListener onConsentChangedListener) {
        // Returns whatever the preference manager reports for the registration.
        return consentPreferenceManager.registerConsentChangedListener(onConsentChangedListener);
    }
}
