package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;

/**
 * SPNS API Call for sending the feedback on message delivery.
 * <p/>
 */
public class SPNSDeliveryStatisticsApiCall extends SPNSApiCall<Void> {
	public final Long messageId;
	public final SPNSDeliveryStatisticsEvent event;

	public SPNSDeliveryStatisticsApiCall(
			final Context context, final SPNSGlobalPreferences preferences,
			final Long messageId, final SPNSDeliveryStatisticsEvent event
	) throws SPNSConfigurationException {
		super(context, preferences);
		this.messageId = messageId;
		this.event = event;
	}

	/**
	 * Launches an asynchronous task to send statistics event to SPNS backend.
	 *
	 * @param context   the context.
	 * @param messageId the ID of the message relating to which the statistics should be sent
	 * @param event     the statistics event type
	 */
	public static void sendStatistics(
			final Context context, final SPNSGlobalPreferences preferences, final Long messageId,
			final SPNSDeliveryStatisticsEvent event) {
		SPNSExecutor.getInstance().executeTaskConditionallyAfterConfigUpdate(context, preferences, () -> {
			try {
				new SPNSDeliveryStatisticsApiCall(
						context,
						preferences,
						messageId,
						event).call();
			} catch (SPNSConfigurationException | SPNSCommunicationException e) {
				if (SPNSLog.LOG_ENABLED) {
					Log.e(SPNSDeliveryStatisticsApiCall.class.getSimpleName(),
							String.format("Failed to send push %s statistics.", event.getName()), e);
				}
			}
		}, () -> {
			// cancel the task if there is no need to send data
			if (TextUtils.isEmpty(preferences.getDeviceSecret())) {
				return false;
			}
			// SPNSConfigurationTask sets this flag from the deliveryStatistics entry of the remote
			// configuration.
			if (!preferences.isDeliveryStatisticsSendingEnabled()) {
				return false;
			}
			return true;
		}, null);
	}

	@Override
	public void buildUri(Uri.Builder uriBuilder) throws SPNSException {
		// Builds <base>/<deviceSecret>/<messageId>/<event name>. A null messageId is appended as
		// "null".
		final String deviceSecret = getDeviceSecret();
		if (TextUtils.isEmpty(deviceSecret)) {
			throw new SPNSException("Device secret is not available in Delivery statistics API call.");
		}
		uriBuilder.appendPath(deviceSecret);
		uriBuilder.appendPath(String.valueOf(messageId));
		uriBuilder.appendPath(event.getName());
	}

	@Override
	public Uri getBaseUri() {
		return Uri.parse(SPNSApiHelper.getInstance(getPreferences()).getPingUrl("delivery/"));
	}

	@Override
	public String getName() {
		// Uses the event's toString, while the URI path uses getName.
		return String.format("Delivery statistics: %s", event);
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
