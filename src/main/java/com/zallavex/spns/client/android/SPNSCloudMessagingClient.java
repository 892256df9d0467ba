package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Implements Firebase Cloud Messaging registration flow.
 */
public class SPNSCloudMessagingClient {

	private final Context context;

	private final SPNSPreferences preferences;

	private final String senderId;

	public SPNSCloudMessagingClient(final Context context,
									final SPNSPreferences preferences)
			throws SPNSCloudMessagingException, SPNSConfigurationException {
		this.context = context;
		this.preferences = preferences;
		this.senderId = preferences.getGCMSender();
		// The constructor fails early when Play Services is unusable, so a built instance means it
		// was available at creation.
		checkPlayServices();
	}

	/**
	 * Checks if Google Play Services is available on the device.
	 */
	public void checkPlayServices() throws SPNSCloudMessagingException {
		int resultCode;
		try {
			resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		} catch (NoClassDefFoundError e) {
			throw createAndLogException("The Google Play Services SDK is not linked with the application.", e);
		}
		if (resultCode != ConnectionResult.SUCCESS) {
			throw new SPNSPlayServicesUnavailableException(resultCode);
		}
	}

	/**
	 * Requests a registration token from Firebase Cloud Messaging and stores it in the preferences.
	 * <p/>
	 * Returns an empty string if the received token is not valid.
	 */
	public synchronized String register() throws SPNSCloudMessagingException {
		// Synchronized so that concurrent calls do not interleave fetching and persisting the
		// token.
		String regid;
		try {
			regid = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
		} catch (IOException e) {
			throw createAndLogException("Failed to get Instance ID token for Firebase Cloud Messaging.", e);
		}

		// Tokens listed in INVALID_REGISTRATION_IDS are never persisted. The empty string tells
		// callers that no usable token was obtained.
		if (SPNSConstants.INVALID_REGISTRATION_IDS.contains(regid)) {
			if (SPNSLog.LOG_ENABLED) {
				String.format("New registration id (%s) is not valid.", regid);
			}
			return "";
		}

		try {
			// persist the registration ID
			preferences.setRegistrationId(regid);
		} catch (RuntimeException e) {
			// A runtime failure while persisting is wrapped, so callers only handle
			// SPNSCloudMessagingException.
			throw createAndLogException("Failed to perform book-keeping after registration.", e);
		}

		return regid;
	}

	private static SPNSCloudMessagingException createAndLogException(final String message, final Throwable cause) {
		return new SPNSCloudMessagingException(message, cause);
	}
}
