// Stand-in for the Krux (Salesforce DMP) Android SDK, com.krux.androidsdk.aggregator (not served by
// any registry), written from fi.fenravo.kit.sanomakit_analytics_krux.Krux. It takes the calls and
// sends nothing anywhere, so no segments ever arrive.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

public class KruxEventAggregator {

    public static synchronized void initialize(Context context, String configId, KruxSegments segmentsCallback,
                                               boolean debug, KruxConsentCallback consentCallback) {
    }

    public static synchronized void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
    }
}
