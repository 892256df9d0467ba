/*
 * Asks a reverse-geocoding endpoint about one location and turns its JSON array reply into a map
 * from each entry's "type" to its "value". It fills in the hooks of SPNSApiCall: a base URI with a
 * fixed language, a "latlng" query parameter rounded to the user's privacy setting, acceptance of
 * HTTP 200 only, and parsing of the body. One entry less accurate than 2000 metres throws away the
 * whole reply. The call neither sets nor clears the dirty-data flag, unlike the sync calls.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPNSFenravoServicesApiCall extends SPNSApiCall<Map<String,String>> {

    public Location location;

    public SPNSFenravoServicesApiCall(Context context, SPNSLocationPreferences preferences,
                                     Location location) throws SPNSConfigurationException {
        super(context, preferences);
        this.location = location;
    }

    @Override
    public boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public void buildUri(Uri.Builder builder) {
        int decimals = ((SPNSLocationPreferences) getPreferences()).getLocationPrivacyDecimals();
        // With 2 decimals the format is "%.2f,%.2f", so 52.37403, 4.88969 becomes "52.37,4.89";
        // Locale.ROOT keeps "." as the decimal mark, so the comma between the two numbers stays
        // unambiguous.
        String format = "%." + decimals + "f,%." + decimals + "f";
        builder.appendQueryParameter("latlng",
                String.format(Locale.ROOT, format, location.getLatitude(), location.getLongitude()));
    }

    @Override
    public Uri getBaseUri() {
        return Uri.parse("http://geo.example/api/1.0/location/?language=en");
    }

    @Override
    public Map<String,String> getResultForSuccess(String responseBody) throws Exception {
        JSONArray array = new JSONArray(responseBody);
        Map<String,String> result = new HashMap<String, String>();
        JSONObject jsonObject;

        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an entry is not an object, and the exception leaves this
            // method.
            jsonObject = array.getJSONObject(i);

            // continue if value would be latlng string
            if (!TextUtils.isEmpty(jsonObject.optString("latlng", null)))
                continue;

            // check accuracy
            int accuracy = jsonObject.optInt("accuracy_in_m", -1);
            // A missing accuracy reads as -1 and passes; 2000 passes, 2001 rejects every entry,
            // including those already collected.
            if (accuracy > 2000L) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.d(getName(), String.format("Won't process the geotag information because the accuracy " +
                            "in response (%d) is larger then the currently used threshold (%d).",
                                                    accuracy, 2000L));
                }
                // return null, entire result should be discarded
                return null;
            }

            // check type and value, and add to result map
            String type = jsonObject.optString("type", null);
            String value = jsonObject.optString("value", null);

            // Entries without both a type and a value are skipped; a later entry with the same
            // type overwrites an earlier one.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value))
                result.put(type, value);
        }

        // An empty map becomes null, so "no usable entries" looks the same to callers as a
        // rejected reply.
        return result.isEmpty() ? null : result;
    }

    @Override
    public String getName() {
        return "Fenravo Services";
    }

    @Override
    public boolean shouldSetDirtyDataFlag() {
        // The location lookup leaves the dirty-data flag alone in both directions.
        return false;
    }

    @Override
    public boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

}
