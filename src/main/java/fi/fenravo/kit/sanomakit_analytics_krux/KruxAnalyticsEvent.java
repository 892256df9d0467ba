package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;

/**
 * An event in the form Krux tracks it: a page view with page and user attributes.
 */
public class KruxAnalyticsEvent {

    private final String pageName;
    private final Bundle pageAttributes;
    private final Bundle userAttributes;

    public KruxAnalyticsEvent(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        this.pageName = pageName;
        this.pageAttributes = pageAttributes;
        this.userAttributes = userAttributes;
    }

    public String getPageName() {
        return pageName;
    }

    public Bundle getPageAttributes() {
        return pageAttributes;
    }

    public Bundle getUserAttributes() {
        return userAttributes;
    }
}
