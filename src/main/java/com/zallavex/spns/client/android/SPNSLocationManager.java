package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages Google Play services location services.
 */
public class SPNSLocationManager {

    /**
     * Created lazily on first use. getInstance is synchronized so concurrent first callers still
     * share one instance.
     */
    private static SPNSLocationManager instance;

    private static String ERROR_LOC_NOT_ENABLED = "Location sending is not enabled for this application.";
    private static String ERROR_LOC_UPDATE_NOT_ENABLED = "Location update is not enabled, won't start location monitoring.";

    private SPNSExecutor taskExecutor;
    private SPNSLocationPreferences preferences;
    /**
     * Kept in memory only, so it starts false again after a process restart. It keeps start and
     * stop from submitting duplicate enable or disable tasks.
     */
    private final AtomicBoolean isLocationMonitoringRunning = new AtomicBoolean(false);

    private SPNSLocationManager(Context context, SPNSExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
        preferences = SPNSLocationPreferences.getInstance(context);
    }

    public static synchronized SPNSLocationManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's Context reaches the preferences, and later calls ignore
            // their context argument.
            instance = new SPNSLocationManager(context, SPNSExecutor.getInstance());
        }
        return instance;
    }

    /**
     * Rounds coordinate to supplied number of decimal points
     * @param decimalPoints Number of decimal points
     * @param value Coordinate to round
     * @return Rounded coordinate
     */
    private double roundCoordinateToDecimalPoints(int decimalPoints, double value) {
        // For example, 3 decimals gives factor 1000, so 60.16987 becomes round(60169.87) / 1000 =
        // 60.17. Math.round rounds halves toward positive infinity.
        double factor = Math.pow(10, decimalPoints);
        return Math.round(value * factor) / factor;
    }

    /**
     * Clears (deletes) any locations for the current device.
     * @param context Context
     */
    public void clearUserLocationOnServer(Context context) {
        try {
            SPNSClearLocationApiCall call = new SPNSClearLocationApiCall(context, preferences);
            // If building the call throws SPNSConfigurationException, nothing is submitted and the
            // clear request is dropped.
            taskExecutor.executeTask(call, null);
        }
        catch (SPNSConfigurationException e) {
            Log.e("SPNSLocationManager", "Could not clear user location, SDK configuration is incomplete.", e);
        }
    }

    public Class<? extends SPNSGeotagProvider> getGeotagProvider() {
        return preferences.getGeotagProvider();
    }

    /**
     * Rounds location to supplied number of decimal points and submits to SPNS if location
     * sending is enabled.
     * @param context Context
     * @param location Location
     */
    public void sendLocationUpdate(Context context, Location location) {
        // Do not send location if location sending is not enabled.
        if (!preferences.isLocationSendingEnabled()) {
            return;
        }
        // Round latitude and longitude to supplied number of decimal points.
        int roundingInt = preferences.getLocationPrivacyDecimals();
        // Only rounded coordinates leave this method. The keys must match the ones read back in
        // SPNSLocationProcessingWorker.getLocation.
        Data inputData = new Data.Builder()
                .putDouble("com.zallavex.spns.client.android.location.latitude", roundCoordinateToDecimalPoints(roundingInt, location.getLatitude()))
                .putDouble("com.zallavex.spns.client.android.location.longitude", roundCoordinateToDecimalPoints(roundingInt, location.getLongitude()))
                .putFloat("com.zallavex.spns.client.android.location.accuracy", location.getAccuracy())
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SPNSLocationProcessingWorker.class)
                .setInputData(inputData)
                .build();
        // Handing the work to WorkManager lets processing continue after the receiver that
        // delivered the location has returned.
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    /**
     * Set the default geotag provider to be used.
     * @param geotagProvider Geotag provider, must extend {@link SPNSGeotagProvider}, and must
     *                       not be abstract. A non-abstract subclass with a no-arg constructor
     *                       is used to extract the geo data from the location.
     */
    public void setGeotagProvider(Class<? extends SPNSGeotagProvider> geotagProvider) {
        preferences.setGeotagProvider(geotagProvider);
    }

    /**
     * Sets location accuracy, choose between balanced, high, or low power priority.
     * @param accuracy Location request priority.
     */
    public void setLocationAccuracy(int accuracy) {
        preferences.setLocationAccuracy(accuracy);
    }

    /**
     * Set the level that geo data will be used to update location information.
     * @param geotagPrivacy Geotag privacy level
     */
    public void setLocationGeotagPrivacy(SPNSGeotagPrivacy geotagPrivacy) {
        preferences.setLocationGeotagPrivacy(geotagPrivacy);
    }

    /**
     * Set the privacy level for location, this is the number of decimals latitude and longitude are rounded to.
     * @param decimalReducement Number of decimals
     */
    public void setLocationPrivacyDecimals(int decimalReducement) {
        preferences.setLocationPrivacyDecimals(decimalReducement);
    }

    /**
     * Starts monitoring location.
     * @param context Application context
     */
    public void startLocationMonitoring(Context context) {
        boolean locationSendingEnabled = preferences.isLocationSendingEnabled();
        boolean automaticLocationUpdateEnabled = preferences.isAutomaticLocationUpdatesEnabled();

        // Start monitoring only if location sending and automatic location updates are enabled.
        if (locationSendingEnabled && automaticLocationUpdateEnabled) {
            // compareAndSet turns repeated starts into no-ops until stopLocationMonitoring clears
            // the flag.
            if (isLocationMonitoringRunning.compareAndSet(false, true)) {
                // Accuracy comes from stored preferences, which default to 102. The 500 and the
                // long interval are passed unchanged to the enable task.
                SPNSPlayServicesLocationEnableTask task = new SPNSPlayServicesLocationEnableTask(
                        context, preferences, preferences.getLocationAccuracy(), 500, SPNSConstants.LOCATION_LONG_INTERVAL_MILLISECONDS);
                taskExecutor.executeTask(task, null);
            }
        }
    }

    /**
     * Stops monitoring location.
     * @param context Application context
     */
    public void stopLocationMonitoring(Context context) {
        // A disable task is sent only if this instance marked monitoring as running. After a
        // process restart the flag is false, so stop submits nothing.
        if (isLocationMonitoringRunning.compareAndSet(true, false)) {
            SPNSPlayServicesLocationDisableTask task = new SPNSPlayServicesLocationDisableTask(context, preferences);
            taskExecutor.executeTask(task, null);
        }
    }
}
