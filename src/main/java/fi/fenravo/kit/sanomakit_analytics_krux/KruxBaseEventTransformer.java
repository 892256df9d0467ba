package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The common part of the Krux transformers. The page name is the view's custom title or title
 * (the event's kind for events that are not views); the page attributes are the event's Krux parameters, the section
 * hierarchy and the Glimr tags; the user attributes are the login id and the Fenravo ad id, left
 * out in strict mode.
 */
public class KruxBaseEventTransformer<T extends Event> implements KruxEventTransformer<T> {

    static final String SECTIONS = "sections";
    static final String USER_ID = "userId";
    static final String FENRAVO_AD_ID = "fenravoAdId";

    private final boolean strictModeEnabled;
    private String userId;
    private String fenravoAdId;
    private HashMap<String, ArrayList<String>> glimrTags;

    public KruxBaseEventTransformer(boolean strictModeEnabled) {
        this.strictModeEnabled = strictModeEnabled;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setFenravoAdId(String fenravoAdId) {
        this.fenravoAdId = fenravoAdId;
    }

    public void setGlimrTags(HashMap<String, ArrayList<String>> glimrTags) {
        this.glimrTags = glimrTags;
    }

    @Override
    public KruxAnalyticsEvent transform(T event) {
        Bundle pageAttributes = new Bundle();
        for (Map.Entry<String, String> parameter : event.getCustomParameters(BackendType.KRUX).entrySet()) {
            pageAttributes.putString(parameter.getKey(), parameter.getValue());
        }
        String pageName = event.getClass().getSimpleName();
        if (event instanceof ContentView) {
            ContentView view = (ContentView) event;
            if (!TextUtils.isEmpty(view.getCustomTitle())) {
                pageName = view.getCustomTitle();
            } else if (!TextUtils.isEmpty(view.getTitle())) {
                pageName = view.getTitle();
            }
            if (view.getSectionHierarchy() != null && view.getSectionHierarchy().length != 0) {
                pageAttributes.putString(SECTIONS, TextUtils.join(",", view.getSectionHierarchy()));
            }
        }
        if (glimrTags != null) {
            for (Map.Entry<String, ArrayList<String>> tag : glimrTags.entrySet()) {
                pageAttributes.putString(tag.getKey(), TextUtils.join(",", tag.getValue()));
            }
        }
        addPageAttributes(event, pageAttributes);

        Bundle userAttributes = new Bundle();
        if (!strictModeEnabled) {
            if (!TextUtils.isEmpty(userId)) {
                userAttributes.putString(USER_ID, userId);
            }
            if (!TextUtils.isEmpty(fenravoAdId)) {
                userAttributes.putString(FENRAVO_AD_ID, fenravoAdId);
            }
        }
        return new KruxAnalyticsEvent(pageName, pageAttributes, userAttributes);
    }

    /** Adds what is particular to one kind of event. */
    protected void addPageAttributes(T event, Bundle pageAttributes) {
    }
}
