// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: the
// identity extension only records that it was registered.
package com.adobe.marketing.mobile.edge.identity;

public final class Identity {

    public static boolean registered;

    private Identity() {
    }

    public static void registerExtension() {
        registered = true;
    }
}
