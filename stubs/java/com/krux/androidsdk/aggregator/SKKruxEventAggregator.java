// Stand-in for the Krux (Salesforce DMP) Android SDK's consent call, com.krux.androidsdk.aggregator
// (not served by any registry), written from fi.fenravo.kit.sanomakit_analytics_krux.Krux. It keeps
// the last consent request in memory and sends nothing anywhere.
package com.krux.androidsdk.aggregator;

import android.os.Bundle;

public class SKKruxEventAggregator extends KruxEventAggregator {

    public static Bundle consentRequest;

    public static synchronized void setConsentRequest(Bundle consentAttributes) {
        consentRequest = consentAttributes;
    }
}
