/*
 * Stops fused location updates for the broadcast PendingIntent built by
 * createLocationPendingIntent. The enable task registers the same intent, so the removal matches
 * that registration.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;

public class SPNSPlayServicesLocationDisableTask extends SPNSPlayServicesLocationTask {

    public SPNSPlayServicesLocationDisableTask(Context context, SPNSLocationPreferences prefs) {
        super(context, prefs);
    }

    @Override
    public Task<Void> performTask(FusedLocationProviderClient client) {
        return client.removeLocationUpdates(createLocationPendingIntent());
    }

    @Override
    public String getName() {
        return "Disable location updates";
    }
}
