/*
 * Starts location monitoring on every resume event and stops it on a stop event, unless the app
 * holds background location permission.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;

public class SPNSLocationLifeCycleCallback extends SPNSLifecycleCallback {
    public SPNSLocationManager locationManager;

    public SPNSLocationLifeCycleCallback(SPNSLocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        locationManager.startLocationMonitoring(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // With background permission, monitoring keeps running after the stop event.
        boolean hasBackgroundPermission = SPNSLocationPermissionHandler.hasBackgroundPermission(activity);

        if (!hasBackgroundPermission) {
            locationManager.stopLocationMonitoring(activity);
        }
    }
}
