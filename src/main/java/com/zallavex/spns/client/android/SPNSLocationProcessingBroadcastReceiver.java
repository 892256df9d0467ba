package com.zallavex.spns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

/**
 * {@link BroadcastReceiver} for location processing. It is recommended that {@link SPNSLocationManager#sendLocationUpdate} is used on receiving intents enqueued by Fused Location API.
 */
public abstract class SPNSLocationProcessingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Location location = null;
        // Only check for result if intent was initiated from a location update
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            // Only the latest location of a batched result is forwarded, and earlier ones are
            // dropped.
            location = locationResult.getLastLocation();
        }
        // Skip report if the location is not set.
        if (location == null) {
            return;
        }
        if (SPNSLog.LOG_ENABLED) {
            // The message is built but not output anywhere.
            new StringBuilder().append("Received location lat:").append(location.getLatitude()).append(" - lng: ")
                    .append(location.getLongitude());
        }
        // sendLocationUpdate checks the sending preference and does the rounding, so this receiver
        // does neither.
        SPNSLocationManager.getInstance(context).sendLocationUpdate(context, location);
    }
}
