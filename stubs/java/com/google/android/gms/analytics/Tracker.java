// Stand-in for com.google.android.gms:play-services-analytics (not served by any registry): a
// tracker that keeps its id and logs what it would send.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    void sendException(String description, boolean fatal) {
        Log.i("GAv4", trackingId + " exception" + (fatal ? " (fatal): " : ": ") + description);
    }
}
