/*
 * Sends analytics events to the Krux SDK as page views and keeps the audience segments Krux
 * returns. initializeSelf, called directly or through initializeFromConfigFile, has to run before
 * sendData or onTagsReceived, because it builds the transformer map, registers the segment
 * callback and initializes the aggregator. sendData looks up a transformer by the event's exact
 * class, gives it the current login and ad IDs, transforms the event and tracks the result.
 * Segments are held in a field and also persisted, and getSegmentArray falls back to the persisted
 * copy. When Glimr is enabled and loadable, its tags are passed to the transformers each time
 * Glimr reports new data.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import static fi.fenravo.kit.sanomakit_base.SKLogger.LogType.DEBUG;
import static fi.fenravo.kit.sanomakit_base.SKLogger.LogType.ERROR;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.krux.androidsdk.aggregator.KruxConsentCallback;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;
import com.krux.androidsdk.aggregator.SKKruxEventAggregator;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ApplyJobEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContactSellerEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_base.events.SearchView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_glimr.GlimrManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;

public class Krux extends BackendBase {

    /**
     * Assigned in initializeSelf and handed to the aggregator, which calls it with the segment
     * string.
     */
    public KruxSegments kruxSegmentsCallback;

    // Event class -> transformer for that event
    public Map<Class<? extends Event>, KruxEventTransformer<? extends Event>> eventTransformers;

    // Segments received from Krux
    public String[] segments;

    /**
     * Read from the "useGlimr" property by initializeFromConfigFile, and set back to false by
     * initializeSelf when the Glimr classes cannot be loaded.
     */
    public boolean useGlimr = false;

    public Krux() {
        super(BackendType.KRUX.getDefaultPropertyName());
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.KRUX;
    }

    /**
     * The preference helper is set up before the callback can store segments, and the transformer
     * map is built before anything reads it. kruxConsentCallback may be null, as it is when called
     * from initializeFromConfigFile.
     */
    public final void initializeSelf(Context applicationContext, String configId, KruxConsentCallback kruxConsentCallback, boolean strictModeEnabled) {

        // Initialize PreferenceHelper
        KruxPreferenceHelper.getInstance().init(applicationContext);

        // Initialize the event transform map.
        prepareEventTransformers(strictModeEnabled);

        // Example: "a,b" gives ["a","b"]. String.split drops trailing empty entries, so "a,b,"
        // also gives two, and spaces are kept, so "a, b" gives "a" and " b".
        kruxSegmentsCallback = commaSeparatedSegments -> {
            if (TextUtils.isEmpty(commaSeparatedSegments)) {
                SKLogger.log(DEBUG, "Krux callback got response but value is empty.");
            } else {

                // Segments arrive as a comma separated list.
                segments = commaSeparatedSegments.split(",");

                KruxPreferenceHelper.getInstance().setSegments(segments);
            }
        };

        // Initialize KruxEventAggregator here.
        KruxEventAggregator.initialize(applicationContext, configId, kruxSegmentsCallback, FenravoKit.DEBUG, kruxConsentCallback);

        setStrictMode(strictModeEnabled);

        if (useGlimr) {
            try {
                // Referencing GlimrManager.class can itself throw NoClassDefFoundError when the
                // library is absent, which is why that error is caught alongside
                // ClassNotFoundException.
                Class glimrMgrClass = Class.forName(GlimrManager.class.getName());
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                SKLogger.log(ERROR, "Sanomakit Glimr cannot be found on path. Add it to your dependencies", e);
                useGlimr = false;
            }
        }

        // Checks the flag again because the block above may have switched it off.
        if (useGlimr) {
            // Tags are handled when the Glimr callback fires.
            GlimrManager glimrManager = GlimrManager.getInstance();
            // The list passed to the callback is ignored; onTagsReceived reads the current tags
            // from the manager.
            glimrManager.addGlimrCallback(stringArrayList -> onTagsReceived());
            glimrManager.startCollectData(applicationContext);
        }

        log("KIT.Krux", "Krux initialized successfully with:");
        log("KIT.Krux", "\tConfigId: " + configId);
        log("KIT.Krux", "\tStrict mode: " + strictModeEnabled);
    }

    /**
     * Maps each supported event class to its transformer.
     */
    public final void prepareEventTransformers(boolean strictModeEnabled) {

        // Each call builds a new map and so replaces the previous transformers, along with any
        // Glimr tags set on them. Keys are exact classes, and sendData looks up event.getClass(),
        // so a subclass of one of these event types has no entry of its own.
        eventTransformers = new HashMap<>();
        eventTransformers.put(ArticleView.class, new KruxArticleEventTransformer(strictModeEnabled));
        eventTransformers.put(SectionView.class, new KruxSectionEventTransformer(strictModeEnabled));
        eventTransformers.put(SearchView.class, new KruxSearchEventTransformer(strictModeEnabled));
        eventTransformers.put(ContactSellerEvent.class, new KruxContactSellerEventTransformer(strictModeEnabled));
        eventTransformers.put(ApplyJobEvent.class, new KruxApplyJobEventTransformer(strictModeEnabled));
    }

    @Override
    public Backend initializeFromConfigFile(Context context) throws BackEndInitializationException {
        Properties properties = getProperties(context);

        if (properties == null) {
            // getProperties gives null when the properties file cannot be read.
            throw new BackEndInitializationException(propertiesFileName + " could not be found.");
        }

        String krux_config_id = properties.getProperty("configId");
        if (TextUtils.isEmpty(krux_config_id)) {
            throw new BackEndInitializationException("configId not set in assets/krux.properties");
        }

        // Boolean.valueOf accepts "true" in any letter case; anything else, including a missing
        // property, gives false.
        this.useGlimr = Boolean.valueOf(properties.getProperty("useGlimr", "false"));
        this.initializeSelf(context, krux_config_id, null, false);

        return this;
    }

    public String[] getSegmentArray() {

        // If array is not set, try from shared preferences
        if (segments == null || this.segments.length == 0) {
            // Covers the time before the first callback in this process by reading the segments
            // persisted earlier.
            segments = KruxPreferenceHelper.getInstance().getSegments();
        }

        return segments;
    }

    // Passes consent information to the Krux SDK.
    public void setConsentRequest(Bundle bundle) {
        SKKruxEventAggregator.setConsentRequest(bundle);
    }

    public final void onTagsReceived() {

        HashMap<String, ArrayList<String>> glimrTags = GlimrManager.getInstance().getMapOfTags();

        if(glimrTags == null) {
            // No tags from Glimr means the transformers keep whatever tags they already had.
            return;
        }

        // Strip the "kv" prefix from the tag keys.
        HashMap<String, ArrayList<String>> transformedGlimrTags = new HashMap<>();

        for(Map.Entry<String, ArrayList<String>> entry : glimrTags.entrySet()) {
            String key = entry.getKey();
            if(key.startsWith("kv")) {
                // Only the leading "kv" is removed, e.g. "kvsport" becomes "sport".
                key = key.substring("kv".length());
            }
            // Keys without the prefix are kept as they are. If "kvsport" and "sport" both exist,
            // both map to "sport", and the value iterated last wins, in unspecified HashMap order.
            transformedGlimrTags.put(key, entry.getValue());
        }


        for (KruxEventTransformer<? extends Event> transformer : eventTransformers.values()) {
            // Only transformers of this type take tags, and they keep them for every later
            // sendData call.
            if (transformer instanceof KruxBaseEventTransformer) {
                ((KruxBaseEventTransformer) transformer).setGlimrTags(transformedGlimrTags);
            }
        }
    }

    @Override
    public void sendData(Event event) throws JSONException {

        // Make sure that the event can be accepted by Krux.
        if (!shouldSendEventToBackend(event)) {
            return;
        }

        // Resolve which transformer is responsible for this event.
        KruxEventTransformer eventTransformer = eventTransformers.get(event.getClass());
        // Also reached for any event class that prepareEventTransformers did not register.
        if (eventTransformer == null) {
            SKLogger.log(ERROR, "The provided event is not supported by Krux: " + event.getClass());
            return;
        }
        // The transformers are shared, so the IDs are set again before each transform to pick up
        // the latest values.
        eventTransformer.setUserId(mLoginId);
        eventTransformer.setFenravoAdId(fenravoAdId);

        // Transform the event and track it as a page view.
        KruxAnalyticsEvent analyticsEvent = eventTransformer.transform(event);
        // The transformed event provides the page name plus separate page and user attribute maps
        // for the SDK.
        KruxEventAggregator.trackPageView(analyticsEvent.getPageName(), analyticsEvent.getPageAttributes(),
                analyticsEvent.getUserAttributes());
    }
}
