/*
 * Runs in the background after a location has been queued as rounded latitude, longitude and
 * accuracy input data. doWork rebuilds the location with getLocation, creates a geotag provider,
 * strips geotag fields according to the privacy setting, and passes the result to
 * executeLocationChangedCall. That method hands the report to the shared executor, which runs it
 * only after a configuration update and only if its condition holds. The preferences singleton is
 * shared by all steps and is read again when the call is about to run.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Worker that adds geotags to a rounded location and reports it to SPNS.
 */
public class SPNSLocationProcessingWorker extends Worker {

    public SPNSLocationProcessingWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public final Location getLocation() {
        Location location = new Location("SPNS");
        location.setLatitude(getInputData().getDouble("com.zallavex.spns.client.android.location.latitude", 0.0));
        location.setLongitude(getInputData().getDouble("com.zallavex.spns.client.android.location.longitude", 0.0));
        location.setAccuracy(getInputData().getFloat("com.zallavex.spns.client.android.location.accuracy", 0.0f));

        // A missing key reads back as the 0.0 default, so a coordinate of exactly 0.0 counts as
        // absent. For example, latitude 0.0 with longitude 24.9 makes this return null.
        boolean valuesValid = Double.compare(location.getLatitude(), 0.0) != 0 && Double.compare(location.getLongitude(), 0.0) != 0;
        return valuesValid ? location : null;
    }

    @Override
    public Result doWork() {
        SPNSLocationPreferences preferences = SPNSLocationPreferences.getInstance(getApplicationContext());
        boolean locationSendingEnabled = preferences.isLocationSendingEnabled();

        Location location = getLocation();
        // Unreadable input is the only case that reports failure before any send is tried;
        // disabled sending below still returns success.
        if (location == null) {
            return Result.failure();
        }

        if (SPNSLog.LOG_ENABLED) {
            // The message is built but not output anywhere.
            new StringBuilder().append("Rounded location for worker lat: ").append(location.getLatitude())
                    .append(" - lng: ").append(location.getLongitude());
        }

        // Do not send location if location sending is not enabled.
        if (!locationSendingEnabled) {
            return Result.success();
        }

        // A null provider leaves geotags null, and the location is still sent, just without
        // geotags.
        SPNSGeotagProvider provider = createGeotagProvider(preferences);
        SPNSGeotags geotags = null;
        if (provider != null) {
            geotags = provider.getGeotags(getApplicationContext(), location);
            applyGeotagPrivacy(preferences.getLocationGeotagPrivacy(), geotags);
        }

        // Send location update to SPNS.
        try {
            SPNSLocationChangedApiCall call = new SPNSLocationChangedApiCall(getApplicationContext(), preferences, new SPNSLocation(location, geotags));
            // Returning success below only means the report was handed to the executor; errors
            // from the call itself do not reach doWork.
            executeLocationChangedCall(call, preferences);
        }
        catch (SPNSConfigurationException e) {
            return Result.failure();
        }
        return Result.success();
    }

    public final SPNSGeotagProvider createGeotagProvider(SPNSLocationPreferences preferences) {
        SPNSGeotagProvider geotagProvider = null;
        try {
            Class<? extends SPNSGeotagProvider> providerClass = preferences.getGeotagProvider();
            if (providerClass != null) {
                // Needs an accessible no-argument constructor; any instantiation error is
                // swallowed and the method returns null.
                geotagProvider = providerClass.newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | RuntimeException e) {}
        return geotagProvider;
    }

    public final void executeLocationChangedCall(final SPNSLocationChangedApiCall call, SPNSLocationPreferences preferences) {
        // Make configuration query to SPNS to check if location sending should be enabled and execute call
        SPNSExecutor.getInstance().executeTaskConditionallyAfterConfigUpdate(getApplicationContext(), preferences, () -> {
            try {
                // Communication errors stop only this report and are not rethrown.
                call.call();
            } catch (SPNSCommunicationException e) {
            }
        }, () -> {
            // Check if device secret is set, i.e. registration is done and configuration can be fetched
            String deviceSecret = preferences.getDeviceSecret();
            // An empty device secret means no registration yet, so configuration cannot be fetched
            // and the report is dropped.
            if (TextUtils.isEmpty(deviceSecret)) {
                return false;
            }

            // Make sure location sending is still enabled.
            if (!preferences.isLocationSendingEnabled()) {
                // Checked again because the configuration update may have disabled sending after
                // doWork read the flag.
                return false;
            }
            return true;
        }, null);
    }

    public final void applyGeotagPrivacy(SPNSGeotagPrivacy privacy, SPNSGeotags geotags) {
        if (geotags == null) {
            return;
        }
        // Each field is kept only when the privacy level's ordinal is at least that field's
        // ordinal. A level ordered before POSTAL_CODE clears the postal code, and lower levels
        // clear more fields.
        if (privacy.ordinal() < SPNSGeotagPrivacy.POSTAL_CODE.ordinal()) {
            geotags.setPostalCode(null);
        }
        if (privacy.ordinal() < SPNSGeotagPrivacy.ADMINISTRATIVE_AREA.ordinal()) {
            geotags.setAdministrativeArea(null);
        }
        if (privacy.ordinal() < SPNSGeotagPrivacy.SUB_ADMINISTRATIVE_AREA.ordinal()) {
            geotags.setSubAdministrativeArea(null);
        }
        if (privacy.ordinal() < SPNSGeotagPrivacy.LOCALITY.ordinal()) {
            geotags.setLocality(null);
        }
        if (privacy.ordinal() < SPNSGeotagPrivacy.SUB_LOCALITY.ordinal()) {
            geotags.setSubLocality(null);
        }
    }
}
