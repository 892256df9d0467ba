// Stand-in for the Krux (Salesforce DMP) Android SDK, com.krux.androidsdk.aggregator (not served by
// any registry), written from fi.fenravo.kit.sanomakit_analytics_krux.Krux. It records the calls in
// memory and sends nothing anywhere, so no segments ever arrive.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class KruxEventAggregator {

    /** One trackPageView call. */
    public static final class PageView {
        public final String pageName;
        public final Bundle pageAttributes;
        public final Bundle userAttributes;

        PageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
            this.pageName = pageName;
            this.pageAttributes = pageAttributes;
            this.userAttributes = userAttributes;
        }
    }

    public static String configId;
    public static KruxSegments segmentsCallback;
    public static KruxConsentCallback consentCallback;
    public static boolean debug;
    public static final List<PageView> pageViews = new ArrayList<>();

    public static synchronized void initialize(Context context, String configId, KruxSegments segmentsCallback,
                                               boolean debug, KruxConsentCallback consentCallback) {
        KruxEventAggregator.configId = configId;
        KruxEventAggregator.segmentsCallback = segmentsCallback;
        KruxEventAggregator.debug = debug;
        KruxEventAggregator.consentCallback = consentCallback;
    }

    public static synchronized void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        pageViews.add(new PageView(pageName, pageAttributes, userAttributes));
    }
}
