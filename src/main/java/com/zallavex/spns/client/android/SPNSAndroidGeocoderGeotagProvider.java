/*
 * Turns a location into one SPNSGeotags value by reverse geocoding with Android's Geocoder under
 * the root locale. getGeotags asks for up to five addresses and hands them to
 * createGeotagInformation, which folds them in list order through updateInformation. A field is
 * filled only while it is still empty, so for each field the first address with a non-empty value
 * supplies it. When the lookup throws an IOException or finds no addresses, the result is null.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Provides {@link SPNSGeotags} for a location using Android's {@link Geocoder} with the root locale.
 */
public class SPNSAndroidGeocoderGeotagProvider implements SPNSGeotagProvider {

    private SPNSGeotags createGeotagInformation(List<Address> addresses) {
        SPNSGeotags geotagInformation = new SPNSGeotags();

        for (Address address : addresses) {
            updateInformation(geotagInformation, address);
        }

        return geotagInformation;
    }

    /**
     * Fields are merged one by one. For example, if address 1 has a country code but no postal
     * code, and address 2 has both, the country code comes from address 1 and the postal code from
     * address 2.
     */
    private void updateInformation(SPNSGeotags info, Address address) {
        if (TextUtils.isEmpty(info.getCountryCode()) && !TextUtils.isEmpty(address.getCountryCode())) {
            info.setCountryCode(address.getCountryCode());
        }
        if (TextUtils.isEmpty(info.getPostalCode()) && !TextUtils.isEmpty(address.getPostalCode())) {
            info.setPostalCode(address.getPostalCode());
        }
        if (TextUtils.isEmpty(info.getAdministrativeArea()) && !TextUtils.isEmpty(address.getAdminArea())) {
            info.setAdministrativeArea(address.getAdminArea());
        }
        if (TextUtils.isEmpty(info.getSubAdministrativeArea()) && !TextUtils.isEmpty(address.getSubAdminArea())) {
            info.setSubAdministrativeArea(address.getSubAdminArea());
        }
        if (TextUtils.isEmpty(info.getLocality()) && !TextUtils.isEmpty(address.getLocality())) {
            info.setLocality(address.getLocality());
        }
        if (TextUtils.isEmpty(info.getSubLocality()) && !TextUtils.isEmpty(address.getSubLocality())) {
            info.setSubLocality(address.getSubLocality());
        }
    }

    @Nullable
    @Override
    public SPNSGeotags getGeotags(Context context, Location location) {
        Geocoder geocoder = new Geocoder(context, Locale.ROOT);
        SPNSGeotags geotags = null;
        try {
            // Asking for up to five candidates gives later addresses a chance to fill fields the
            // first one lacks.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            // A null or empty list leaves geotags null rather than returning an empty SPNSGeotags.
            if ((addresses != null) && !addresses.isEmpty()) {
                geotags = createGeotagInformation(addresses);
            }
        } catch (IOException ignore) {
            //geotags stay null when the lookup fails
        }
        return geotags;
    }
}
