package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * Base for the calls that sync the device with the server. Each sends a PUT to "sync/<device
 * secret>", or to "sync/android" before a secret exists, accepts only HTTP 200 unless a subclass
 * widens that, and both sets and clears the dirty-data flag.
 */
public abstract class SPNSSynchronizationApiCall<ResultType> extends SPNSApiCall<ResultType> {

    public SPNSSynchronizationApiCall(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    public String getRequestMethod()
    {
        return "PUT";
    }

    @Override
    public void buildUri(Uri.Builder builder) throws SPNSException
    {
        // The fixed segments are appended as already encoded, but the secret goes through
        // appendPath, which percent-encodes it, so "a/b" becomes "a%2Fb" rather than two segments.
        builder.appendEncodedPath("sync");

        String deviceSecret = getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret))
            builder.appendEncodedPath("android");
        else
            builder.appendPath(deviceSecret);
    }

    @Override
    public boolean isResponseCodeAcceptable(final int responseCode)
    {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public boolean shouldClearDirtyDataFlagOnSuccess() {
        return true;
    }

    @Override
    public boolean shouldSetDirtyDataFlag() {
        return true;
    }

}
