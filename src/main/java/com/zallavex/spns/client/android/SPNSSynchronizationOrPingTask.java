/*
 * Sync task whose fallback, used when neither the token nor needsSynchronization calls for a
 * registration, is a ping sent only while push is enabled and isPingDue holds; otherwise nothing
 * is sent.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

public class SPNSSynchronizationOrPingTask extends SPNSSynchronizationTask
{

	public SPNSSynchronizationOrPingTask(Context context, SPNSPreferences preferences) {
		super(context, preferences);
	}

	@Override
	public SPNSApiCall<?> createApiCall(Context context, SPNSPreferences preferences) throws SPNSConfigurationException
	{
		if (preferences.isPushEnabled() && isPingDue())
			return new SPNSPingApiCall(context, preferences);
		return null;
	}

	@Override
	public String getName()
	{
		return "Ping or synchronization due to unsaved data";
	}

}
