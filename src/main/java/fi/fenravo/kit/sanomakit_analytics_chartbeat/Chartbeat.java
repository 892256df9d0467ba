/*
 * Forwards analytics events to the Chartbeat Tracker. Setup reads accountId and hostDomain from
 * the backend's properties file, stores the context and starts the tracker. sendData then filters
 * events by backend type, maps the login state to the tracker's user type, and routes article,
 * section and user-interaction events to their handlers. The view id is sent as the url. Sections,
 * authors, zones and load time are pushed only after a non-empty id has been tracked, taken from
 * the view's own fields first and from the event's Chartbeat custom parameters otherwise.
 */
package fi.fenravo.kit.sanomakit_analytics_chartbeat;

import android.content.Context;
import android.text.TextUtils;

import com.chartbeat.androidsdk.Tracker;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_chartbeat.events.ChartbeatView;
import fi.fenravo.kit.sanomakit_analytics_chartbeat.events.UserInteractionEvent;
import fi.fenravo.kit.sanomakit_analytics_chartbeat.events.UserInteractionEventType;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;

/**
 * This class is the binder class of the generic backend client implementation wrapped around the Chartbeat library.
 * Each backend client should have an implementation of their own.
 */
public class Chartbeat extends BackendBase {

    /**
     * Set in initializeFromConfigFile and passed to every Tracker.trackView call, so it is null
     * until configuration has succeeded.
     */
    public Context mContext;

    public Chartbeat() {
        super(BackendType.CHARTBEAT.getDefaultPropertyName());
    }

    public final void initializeSelf(final Context context, final String accountId, final String hostDomain) {
        if (Engine.DEBUG) {
            log("SKit_Chartbeat", "Create Chartbeat backend with the following data:\n" +
                    "\tAccountId: " + accountId + "\n" +
                    "\tHost domain: " + hostDomain);
        }
        Tracker.setupTracker(accountId, hostDomain, context);
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.CHARTBEAT;
    }

    @Override
    public Backend initializeFromConfigFile(Context context) throws BackEndInitializationException {
        // Properties are read once and cached in the base class, so later calls return the same
        // object.
        Properties backendConfiguration = getProperties(context);

        // A missing file fails setup with an exception instead of starting the tracker without an
        // account.
        if (backendConfiguration == null) {
            throw new BackEndInitializationException(getPropertiesFileName() + " could not be found.");
        }

        mContext = context;

        initializeSelf(
                context,
                backendConfiguration.getProperty("accountId"),
                backendConfiguration.getProperty("hostDomain"));

        return this;
    }

    @Override
    public void sendData(Event event) throws JSONException {
        if (!shouldSendEventToBackend(event)) {
            return;
        }

        // All three subscribed variants map to the paid user type; an event with no info leaves
        // the tracker's user type unchanged.
        if (event.getInfo() != null) {
            switch (event.getInfo()) {
                case LOGGED_IN:
                    Tracker.setUserLoggedIn();
                    break;
                case LOGGED_IN_AND_SUBSCRIBED:
                case LOGGED_IN_AND_SUBSCRIBED_COMBO:
                case LOGGED_IN_AND_SUBSCRIBED_EXTRA:
                    Tracker.setUserPaid();
                    break;
                case NOT_LOGGED_IN:
                    Tracker.setUserAnonymous();
                default:
                    break;
            }
        }

        // This check runs independently of the chain below, so an event matching both ArticleView
        // and SectionView would be tracked twice.
        if (event instanceof ArticleView) {
            trackArticleView((ArticleView) event);
        }
        // Only an event that is not a SectionView can reach trackUserInteraction.
        if (event instanceof SectionView) {
            trackSectionView((SectionView) event);
            // dont track UserInteractionEvent if we are here
        } else if (event instanceof UserInteractionEvent) {
            trackUserInteraction((UserInteractionEvent) event);
        }
    }

    public final void trackArticleView(ArticleView articleView) {
        // A ChartbeatView carries explicit sections, authors, zones, referrer and load time, so it
        // takes the richer handleChartBeatView path.
        if (articleView instanceof ChartbeatView) {
            ChartbeatView chartbeatView = (ChartbeatView) articleView;
            // A Disappear event only tells the tracker the view with this id was left; every other
            // event type (re)tracks the view.
            if (chartbeatView.getEventType() == ContentView.ViewEventType.Disappear) {
                Tracker.userLeftView(chartbeatView.getId());
            } else {
                // send any additional/updated data
                handleChartBeatView(chartbeatView);
            }
        }
        else {
            if (articleView.getEventType() == ContentView.ViewEventType.Disappear) {
                Tracker.userLeftView(articleView.getId());
            } else {
                handleView(articleView);
            }
        }
    }

    public final void trackSectionView(SectionView sectionView) {
        if (sectionView.getEventType() == ContentView.ViewEventType.Disappear) {
            Tracker.userLeftView(sectionView.getId());
        } else {
            handleView(sectionView);
        }

    }

    public final void trackUserInteraction(UserInteractionEvent event) {
        if (event.getType() == UserInteractionEventType.USER_INTERACTED) {
            Tracker.userInteracted();
        }
        else if (event.getType() == UserInteractionEventType.USER_TYPED) {
            Tracker.userTyped();
        }
    }

    public final void handleChartBeatView(ChartbeatView chartbeatView) {
        if (chartbeatView == null) {
            return;
        }

        // May be null when the view has no Chartbeat custom parameters; each setter below returns
        // early on a null map.
        Map<String, String> customParameters = getParametersFromEvent(chartbeatView);

        // The referrer is set before trackView, so it is in place when the view is reported.
        setReferrer(chartbeatView, customParameters);
        ChartbeatView.Position position = chartbeatView.getPosition();

        // The four position values are each -1 whatever the position holds, so the scroll and size
        // arguments are always -1.
        if (trackView(
                chartbeatView.getId(),
                chartbeatView.getTitle(),
                getTopScrollPosition(position),
                getScrollWindowHeight(position),
                getTotalContentHeight(position),
                getFullyRenderedDocumentWidth(position))) {
            // Reached only when the id is non-empty, so nothing is attached to an untracked view.
            setSections(chartbeatView, customParameters);
            setAuthors(chartbeatView, customParameters);
            setZones(chartbeatView, customParameters);
            setViewLoadTime(chartbeatView);
        }
    }

    public final void setReferrer(ChartbeatView chartbeatView, Map<String, String> customParameters) {
        if (!TextUtils.isEmpty(chartbeatView.getReferrer())) {
            setReferrer(chartbeatView.getReferrer());
        } else {
            setReferrerIfAvailable(customParameters);
        }
    }

    public final void setSections(ChartbeatView chartbeatView, Map<String, String> customParameters) {
        // A non-empty list on the view wins; the comma-separated custom parameter is only a
        // fallback, and the same rule holds for authors and zones.
        if (chartbeatView.getSections() != null && !chartbeatView.getSections().isEmpty()) {
            setParameter(chartbeatView.getSections(), ChartbeatParameters.SECTIONS);
        } else {
            setParameterIfAvailable(customParameters, ChartbeatParameters.SECTIONS);
        }
    }

    public final void setAuthors(ChartbeatView chartbeatView, Map<String, String> customParameters) {
        if (chartbeatView.getAuthors() != null && !chartbeatView.getAuthors().isEmpty()) {
            setParameter(chartbeatView.getAuthors(), ChartbeatParameters.AUTHORS);
        } else {
            setParameterIfAvailable(customParameters, ChartbeatParameters.AUTHORS);
        }
    }

    public final void setZones(ChartbeatView chartbeatView, Map<String, String> customParameters) {
        if (chartbeatView.getZones() != null && !chartbeatView.getZones().isEmpty()) {
            setParameter(chartbeatView.getZones(), ChartbeatParameters.ZONES);
        } else {
            setParameterIfAvailable(customParameters, ChartbeatParameters.ZONES);
        }
    }

    public final void setViewLoadTime(ChartbeatView chartbeatView) {
        // A load time of 0 is treated as not set and is not sent.
        if (chartbeatView.getViewLoadTime() == 0) {
            return;
        }
        Tracker.setViewLoadTime(chartbeatView.getViewLoadTime());
    }

    /**
     * Returns null for a null event as well as whenever the event has no Chartbeat parameters.
     */
    public final Map<String, String> getParametersFromEvent(Event event) {
        Map<String, String> customParameters = null;
        if (event != null) {
            customParameters = event.getCustomParameters(BackendType.CHARTBEAT);
        }
        return customParameters;
    }

    // Section hierarchy of the view takes precedence over the sections custom parameter
    public final void handleView(ContentView contentView) {
        if (contentView == null) {
            return;
        }

        Map<String, String> customParameters = getParametersFromEvent(contentView);

        setReferrerIfAvailable(customParameters);

        if (trackView(
                contentView.getId(),
                contentView.getTitle())) {
            // A hierarchy such as {"news", "sports"} is sent as "news,sports"; an empty or null
            // hierarchy falls back to the sections custom parameter.
            if (canSendSectionHierarchy(contentView)) {
                Tracker.setSections(TextUtils.join(",", contentView.getSectionHierarchy()));
            } else {
                setParameterIfAvailable(customParameters, ChartbeatParameters.SECTIONS);
            }
            setParameterIfAvailable(customParameters, ChartbeatParameters.AUTHORS);
            setParameterIfAvailable(customParameters, ChartbeatParameters.ZONES);
        }
    }

    public final boolean canSendSectionHierarchy(ContentView contentView) {
        return contentView != null &&
                contentView.getSectionHierarchy() != null &&
                contentView.getSectionHierarchy().length != 0;
    }

    public final void setReferrerIfAvailable(Map<String, String> customParameters) {
        // A null or empty map returns early, so callers can pass getParametersFromEvent results
        // without a null check.
        if (customParameters == null || customParameters.isEmpty()) {
            return;
        }
        if (customParameters.containsKey(ChartbeatParameters.REFERRER.getKey())) {
            setReferrer(customParameters.get(ChartbeatParameters.REFERRER.getKey()));
        }
    }

    public final void setReferrer(String referrer) {
        // Empty or null referrers are dropped, so an existing app referrer is never overwritten
        // with an empty value.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        Tracker.setAppReferrer(referrer);
    }

    public final boolean trackView(String url, String title, int topScrollPosition, int scrollWindowHeight, int totalContentHeight, int fullyRenderedDocumentWidth) {
        // A view without an id is not tracked, and the false return tells the caller to skip
        // setting sections, authors and zones.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Tracker.trackView(mContext, url, title, topScrollPosition, scrollWindowHeight, totalContentHeight, fullyRenderedDocumentWidth);
        return true;
    }

    public final boolean trackView(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Tracker.trackView(mContext, url, title);
        return true;
    }

    /**
     * Each of these four position getters returns -1 without reading the position passed in.
     */
    public final int getFullyRenderedDocumentWidth(ChartbeatView.Position position) {
        return -1;
    }

    public final int getScrollWindowHeight(ChartbeatView.Position position) {
        return -1;
    }

    public final int getTopScrollPosition(ChartbeatView.Position position) {
        return -1;
    }

    public final int getTotalContentHeight(ChartbeatView.Position position) {
        return -1;
    }

    /*
        sections, authors and zones should be given as comma separated strings
     */
    public final void setParameterIfAvailable(final Map<String, String> customParameters,
                                         final ChartbeatParameters parameter) {
        // The value is sent as a single string, e.g. "sports,local", while setParameter below
        // sends a list.
        if (customParameters == null || customParameters.isEmpty()) {
            return;
        }

        if (customParameters.containsKey(parameter.getKey())) {
            String parametersAsCommaSeparatedString = customParameters.get(parameter.getKey());
            // A key present with an empty value is skipped just like a missing key.
            if (TextUtils.isEmpty(parametersAsCommaSeparatedString)) {
                return;
            }

            if (parameter == ChartbeatParameters.SECTIONS) {
                Tracker.setSections(parametersAsCommaSeparatedString);
            } else if (parameter == ChartbeatParameters.AUTHORS) {
                Tracker.setAuthors(parametersAsCommaSeparatedString);
            } else if (parameter == ChartbeatParameters.ZONES) {
                Tracker.setZones(parametersAsCommaSeparatedString);
            }
        }
    }

    public final void setParameter(final List<String> parameterAsList, final ChartbeatParameters parameter) {
        // A null or empty list leaves the tracker's current values untouched.
        if (parameterAsList == null || parameterAsList.isEmpty()) {
            return;
        }

        if (parameter == ChartbeatParameters.SECTIONS) {
            Tracker.setSections(parameterAsList);
        } else if (parameter == ChartbeatParameters.AUTHORS) {
            Tracker.setAuthors(parameterAsList);
        } else if (parameter == ChartbeatParameters.ZONES) {
            Tracker.setZones(parameterAsList);
        }
    }

    @Override
    public void shutdown() {
        // Stops the Chartbeat tracker when the backend is shut down, overriding the base class
        // no-op.
        Tracker.stopTracker();
    }

    /**
     * Each key names an entry in the event's Chartbeat custom parameter map that the lookups above
     * read.
     */
    public enum ChartbeatParameters {
        REFERRER("referrer"), SECTIONS("sections"), AUTHORS("authors"), ZONES("zones");
        public String key;

        ChartbeatParameters(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
