/*
 * Reports a location change by putting everything in the request path: the device secret, then
 * latitude and longitude, then one key=value segment for each non-empty geotag field. The call
 * neither sets nor clears the dirty data flag and accepts only HTTP 200.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class SPNSLocationChangedApiCall extends SPNSApiCall<Void> {
    public SPNSLocation location;

    public SPNSLocationChangedApiCall(Context context, SPNSLocationPreferences preferences, SPNSLocation location) throws SPNSConfigurationException {
        super(context, preferences);
        this.location = location;
    }

    public final void appendParam(Uri.Builder uriBuilder, String key, String value)
    {
        // Null or empty values add no segment, so absent geotag fields just shorten the path.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            // The value is URL-encoded as UTF-8 and the pair is added as a path segment, not a
            // query parameter; a country code DE becomes the segment cc=DE.
            uriBuilder.appendPath(String.format("%s=%s", key, URLEncoder.encode(value, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    public void buildUri(Uri.Builder uriBuilder) throws SPNSException {
        String deviceSecret = getDeviceSecret();
        // Without a device secret the request cannot be built, so an SPNSException is thrown.
        if (TextUtils.isEmpty(deviceSecret)) {
            throw new SPNSException("Device secret is not available in Location changed API call.");
        }

        uriBuilder.appendPath(deviceSecret);

        Location location = this.location.getLocation();

        // A missing location ends the path after the secret, and missing geotags end it after the
        // coordinates.
        if (location == null) {
            return;
        }

        // Coordinates use the default string form of a double, for example 52.52 and 13.405.
        uriBuilder.appendPath(String.valueOf(location.getLatitude()));
        uriBuilder.appendPath(String.valueOf(location.getLongitude()));

        SPNSGeotags geotags = this.location.getGeotags();

        if (geotags == null) {
            return;
        }

        appendParam(uriBuilder, "cc", geotags.getCountryCode());
        appendParam(uriBuilder, "adm1", geotags.getAdministrativeArea());
        appendParam(uriBuilder, "adm2", geotags.getSubAdministrativeArea());
        appendParam(uriBuilder, "loc1",  geotags.getLocality());
        appendParam(uriBuilder, "loc2", geotags.getSubLocality());
        appendParam(uriBuilder, "zip", geotags.getPostalCode());
    }

    @Override
    public Uri getBaseUri() {
        return Uri.parse(SPNSApiHelper.getInstance(getPreferences()).getPingUrl("location/"));
    }

    @Override
    public boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    public boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    public String getName() {
        return "Location changed";
    }
}
