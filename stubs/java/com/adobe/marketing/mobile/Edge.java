// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: sent
// events are kept in memory; no Edge Network answers, so the callback is never called.
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.List;

public final class Edge {

    public static boolean registered;
    public static final List<ExperienceEvent> sentEvents = new ArrayList<>();

    private Edge() {
    }

    public static void registerExtension() {
        registered = true;
    }

    public static void sendEvent(ExperienceEvent event, EdgeCallback callback) {
        synchronized (sentEvents) {
            sentEvents.add(event);
        }
    }
}
