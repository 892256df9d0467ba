package fi.fenravo.kit.sanomakit_glimr;

import android.content.Context;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Glimr geo tags of the user (keys such as "kvg103" for the city code, each with its values),
 * collected from the device's location or, with forceIpOnly, from its IP address only.
 * The first manager made, directly or through getInstance, is the shared instance.
 */
public class GlimrManager {

    /** Told when tags arrive, with all the tag values. */
    public interface GlimrCallback {
        void onTagsReceived(ArrayList<String> tags);
    }

    private static GlimrManager instance;

    private final List<GlimrCallback> callbacks = new CopyOnWriteArrayList<>();
    private final HashMap<String, ArrayList<String>> mapOfTags = new HashMap<>();
    private boolean forceIpOnly;
    private int cacheTimeoutSeconds;
    private int geoFixDecimals;

    public GlimrManager() {
        synchronized (GlimrManager.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static synchronized GlimrManager getInstance() {
        if (instance == null) {
            new GlimrManager();
        }
        return instance;
    }

    /**
     * Sets the manager up and starts collecting.
     *
     * @param cacheTimeoutSeconds how long received tags stay valid
     * @param callback            told when tags arrive
     */
    public synchronized void init(Context context, String apiToken, boolean forceIpOnly, int cacheTimeoutSeconds,
                                  GlimrCallback callback) throws GlimrException {
        if (TextUtils.isEmpty(apiToken)) {
            throw new GlimrException("Glimr API token is missing");
        }
        this.forceIpOnly = forceIpOnly;
        this.cacheTimeoutSeconds = cacheTimeoutSeconds;
        addGlimrCallback(callback);
        startCollectData(context);
    }

    public void addGlimrCallback(GlimrCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /** The number of decimals of the location passed on (fewer decimals, coarser location). */
    public synchronized void updateGeoFixDecimals(int decimals) {
        geoFixDecimals = decimals;
    }

    public synchronized void updateForceIpOnly(boolean forceIpOnly) {
        this.forceIpOnly = forceIpOnly;
    }

    /**
     * Starts collecting tags. The Glimr service has no address in this build, so no tags arrive
     * and the map stays as it is.
     */
    public synchronized void startCollectData(Context context) {
        SKLogger.log(SKLogger.LogType.DEBUG, "Glimr collecting (ip only: " + forceIpOnly + ", decimals: "
                + geoFixDecimals + ", cache " + cacheTimeoutSeconds + " s)");
    }

    /** Stops collecting tags until startCollectData is called again. */
    public synchronized void stopCollectData() {
        SKLogger.log(SKLogger.LogType.DEBUG, "Glimr collecting stopped");
    }

    /** A copy of the tags received so far. */
    public synchronized HashMap<String, ArrayList<String>> getMapOfTags() {
        return new HashMap<>(mapOfTags);
    }
}
