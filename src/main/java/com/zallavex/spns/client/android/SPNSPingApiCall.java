/*
 * Pings the SPNS server with the device secret as the last path segment of the ping URL. Only HTTP
 * 200 is accepted, and the dirty data flag is left untouched either way.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

public class SPNSPingApiCall extends SPNSApiCall<Void> {

    public SPNSPingApiCall(Context context, SPNSPreferences prefs) throws SPNSConfigurationException {
        super(context, prefs);
    }

    @Override
    public void buildUri(Uri.Builder uriBuilder) throws SPNSException {
        // Without a device secret the call fails here, before any request is sent.
        String deviceSecret = getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret))
            throw new SPNSException("Device secret is not available in Ping API call.");
        uriBuilder.appendPath(deviceSecret);
    }

    @Override
    public Uri getBaseUri() {
        return Uri.parse(SPNSApiHelper.getInstance(getPreferences()).getPingUrl("ping/"));
    }

    @Override
    public String getName() {
        return "Ping";
    }

    @Override
    public boolean isResponseCodeAcceptable(int code) {
        // Only 200 counts; any other code, including other 2xx codes, is not accepted.
        return code == HttpURLConnection.HTTP_OK;
    }

    @Override
    public boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    public boolean shouldSetDirtyDataFlag() {
        return false;
    }
}
