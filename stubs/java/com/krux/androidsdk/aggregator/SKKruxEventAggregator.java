// Stand-in for the Krux (Salesforce DMP) Android SDK's consent call, com.krux.androidsdk.aggregator
// (not served by any registry), written from fi.fenravo.kit.sanomakit_analytics_krux.Krux. It takes
// the consent request and sends nothing anywhere.
package com.krux.androidsdk.aggregator;

import android.os.Bundle;

public class SKKruxEventAggregator extends KruxEventAggregator {

    public static synchronized void setConsentRequest(Bundle consentAttributes) {
    }
}
