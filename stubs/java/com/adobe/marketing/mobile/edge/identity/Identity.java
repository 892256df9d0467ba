// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: registering
// the identity extension does nothing.
package com.adobe.marketing.mobile.edge.identity;

public final class Identity {

    private Identity() {
    }

    public static void registerExtension() {
    }
}
