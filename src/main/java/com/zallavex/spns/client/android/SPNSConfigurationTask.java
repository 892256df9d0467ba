/*
 * Fetches the remote configuration through SPNSConfigurationApiCall and writes it into
 * SPNSGlobalPreferences. Location and delivery statistics take the remote value in either
 * direction. In-app can only be switched off. Encryption is disabled when the entry is absent.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

public class SPNSConfigurationTask extends SPNSBackgroundTask<Void> {

	/**
	 * Constructor, inherits parent behaviour.
	 *
	 * @see SPNSBackgroundTask#SPNSBackgroundTask(Context, SPNSGlobalPreferences)
	 */
	public SPNSConfigurationTask(Context context, SPNSGlobalPreferences preferences) {
		super(context, preferences);
	}

	public final void applyConfiguration(final SPNSRemoteConfiguration configuration,
									final SPNSGlobalPreferences preferences) {
		if (configuration == null) {
			return;
		}
		if (configuration.getLocationItem() != null) {
			preferences.setLocationSendingEnabled(configuration.getLocationItem().isEnabled());
		}
		if (configuration.getDeliveryStatisticsItem() != null) {
			preferences.setDeliveryStatisticsSendingEnabled(configuration.getDeliveryStatisticsItem().isEnabled());
		}
		// An enabled in-app entry leaves the stored preference as it was, so a remote true never
		// re-enables it.
		if (configuration.getInAppItem() != null && !configuration.getInAppItem().isEnabled()) {
			preferences.setInAppEnabled(false);
		}
		if (configuration.getEncryptionItem() != null) {
			preferences.setEncryptionEnabled(configuration.getEncryptionItem().isEnabled());
			preferences.setEncryptionRemotePublicKey(configuration.getEncryptionItem().getKey());
		} else {
			// An absent encryption entry disables encryption but keeps the earlier public key.
			preferences.setEncryptionEnabled(false);
		}
	}

	@Override
	public Void call() throws SPNSException {
		final Context context = getContext();
		final SPNSGlobalPreferences preferences = getPreferences();
		final SPNSConfigurationApiCall apiCall = new SPNSConfigurationApiCall(context, preferences);
		// A null result, from an empty body, leaves every preference unchanged.
		SPNSRemoteConfiguration result = apiCall.call();
		applyConfiguration(result, preferences);
		return null;
	}

	@Override
	public String getName() {
		return "Configuration";
	}
}
