/*
 * Looks up geotags for a location by running SPNSFenravoServicesApiCall and copying the returned
 * type/value pairs onto an SPNSGeotags object. createGeotagInformation pairs each geotag key with
 * a response type, and addItemInfo routes the value to the matching setter through a switch on the
 * geotag key. Configuration and communication failures, a null result and an empty map all yield
 * null.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.util.Map;

public class SPNSFenravoServicesGeotagProvider implements SPNSGeotagProvider {

    /**
     * A missing or empty value leaves the setter uncalled, and an unknown geotagKey matches no
     * case, so the field keeps its default.
     */
    private void addItemInfo(Map<String, String> info, SPNSGeotags geotags, String geotagKey, String fenravoServicesKey) {
        if (!TextUtils.isEmpty(fenravoServicesKey) && info.containsKey(fenravoServicesKey))
        {
            String value = info.get(fenravoServicesKey);
            if (TextUtils.isEmpty(value)) return;

            switch (geotagKey)
            {
                case "adm1": geotags.setAdministrativeArea(value);
                    break;
                case "adm2": geotags.setSubAdministrativeArea(value);
                    break;
                case "loc1": geotags.setLocality(value);
                    break;
                case "loc2": geotags.setSubLocality(value);
                    break;
                case "zip": geotags.setPostalCode(value);
                    break;
                case "cc": geotags.setCountryCode(value);
                    break;
            }
        }
    }

    private SPNSGeotags createGeotagInformation(Map<String,String> info) {
        // Returning null here means callers never get an SPNSGeotags with nothing set from an
        // empty reply.
        if (info == null || info.isEmpty())
            return null;

        SPNSGeotags geotags = new SPNSGeotags();

        // Each call pairs a geotag key with a response type; for example a "postal_code" entry
        // ends up in setPostalCode.
        addItemInfo(info, geotags, "cc",   "country_code");
        addItemInfo(info, geotags, "zip",  "postal_code");
        addItemInfo(info, geotags, "adm1", "country");
        addItemInfo(info, geotags, "adm2", "province");
        addItemInfo(info, geotags, "loc1", "municipality");
        addItemInfo(info, geotags, "loc2", "locality");

        return geotags;
    }

    @Override
    public SPNSGeotags getGeotags(Context context, Location location) {
        SPNSFenravoServicesApiCall apiCall;

        try {
            apiCall = new SPNSFenravoServicesApiCall(context, SPNSLocationPreferences.getInstance(context), location);
            // A null result from a rejected reply goes to createGeotagInformation, which returns
            // null; runtime exceptions are not caught.
            Map<String,String> info = apiCall.call();
            return createGeotagInformation(info);
        } catch (SPNSConfigurationException e) {
            return null;
        } catch (SPNSCommunicationException e) {
            return null;
        }
    }

}
