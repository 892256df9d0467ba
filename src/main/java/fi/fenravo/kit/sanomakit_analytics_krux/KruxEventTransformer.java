package fi.fenravo.kit.sanomakit_analytics_krux;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

/**
 * Turns one kind of kit event into a Krux page view.
 */
public interface KruxEventTransformer<T extends Event> {

    void setUserId(String userId);

    void setFenravoAdId(String fenravoAdId);

    KruxAnalyticsEvent transform(T event);
}
