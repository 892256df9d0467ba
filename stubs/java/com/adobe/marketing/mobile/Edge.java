// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: sent
// events are dropped; no Edge Network answers, so the callback is never called.
package com.adobe.marketing.mobile;

public final class Edge {

    private Edge() {
    }

    public static void registerExtension() {
    }

    public static void sendEvent(ExperienceEvent event, EdgeCallback callback) {
    }
}
