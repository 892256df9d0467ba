// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: the
// consents given are dropped.
package com.adobe.marketing.mobile.edge.consent;

import java.util.Map;

public final class Consent {

    private Consent() {
    }

    public static void registerExtension() {
    }

    public static void update(Map<String, Object> newConsents) {
    }
}
