/*
 * Starts fused location updates, delivered to SPNSLocationHandlerBroadcastReceiver through the
 * shared PendingIntent. The caller supplies the priority, the smallest displacement in meters and
 * the interval in milliseconds, while SPNSConstants fixes the fastest interval.
 */
package com.zallavex.spns.client.android;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;

public class SPNSPlayServicesLocationEnableTask extends SPNSPlayServicesLocationTask {

    public final int priority;
    public final float smallestDisplacement;
    public final long interval;
    public final long fastestInterval;

    public SPNSPlayServicesLocationEnableTask(Context context, SPNSLocationPreferences prefs, int priority, float smallestDisplacement, long interval) {
        super(context, prefs);
        this.priority = priority;
        this.smallestDisplacement = smallestDisplacement;
        this.interval = interval;
        // The fastest interval caps how often updates arrive when other apps request location more
        // often; it is not a constructor argument.
        this.fastestInterval = SPNSConstants.LOCATION_FASTEST_INTERVAL_MILLISECONDS;
    }

    @Override
    public Task<Void> performTask(FusedLocationProviderClient client) throws SPNSException {
        LocationRequest request = LocationRequest.create()
                .setPriority(priority)
                .setSmallestDisplacement(smallestDisplacement)
                .setInterval(interval)
                .setFastestInterval(fastestInterval);

        Context context = getContext();
        PendingIntent pendingIntent = createLocationPendingIntent();

        // Either location permission is enough. The task throws only when both fine and coarse are
        // denied, and it does so before requesting updates.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SPNSException("The app has no location permissions");

        // Returns at once with a pending Task; SPNSPlayServicesTask attaches listeners to it.
        return client.requestLocationUpdates(request, pendingIntent);
    }

    @Override
    public String getName() {
        return "Enable location updates";
    }
}
