/*
 * Clears the device's stored location by calling "<device secret>/clear" under the ping service's
 * "location/" URL. Only HTTP 200 counts as success, and the dirty-data flag is neither set before
 * the call nor cleared after it.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * SPNS API Call for clearing the device location.
 */
public class SPNSClearLocationApiCall extends SPNSApiCall<Void> {

	public SPNSClearLocationApiCall(final Context context, final SPNSLocationPreferences preferences)
			throws SPNSConfigurationException {
		super(context, preferences);
	}

	@Override
	public void buildUri(final Uri.Builder uriBuilder) throws SPNSException {
		final String deviceSecret = getDeviceSecret();
		// The device secret is the path segment that identifies the device, so the call fails
		// before any URI is built when it is missing.
		if (TextUtils.isEmpty(deviceSecret)) {
			throw new SPNSException("Device secret is not available in clear location API call.");
		}
		uriBuilder.appendPath(deviceSecret);
		uriBuilder.appendPath("clear");
	}

	@Override
	public Uri getBaseUri() {
		return Uri.parse(SPNSApiHelper.getInstance(getPreferences()).getPingUrl("location/"));
	}

	@Override
	public String getName() {
		return "Clear location";
	}

	@Override
	public boolean isResponseCodeAcceptable(int responseCode) {
		return responseCode == HttpURLConnection.HTTP_OK;
	}

	@Override
	public boolean shouldSetDirtyDataFlag() {
		return false;
	}

	@Override
	public boolean shouldClearDirtyDataFlagOnSuccess() {
		return false;
	}
}
