/*
 * Acts as a pass-through screen: when started with extras it reports an OPENED delivery statistic
 * for a request id, if one is present, then fires a wrapped PendingIntent, if present, and
 * finishes. The statistic is sent before the intent fires.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SPNSProxyActivity extends Activity
{
	public SPNSProxyActivity()
	{
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras it returns here without calling finish().
		if (extras == null)
			return;

		if (extras.containsKey("com.zallavex.spns.client.android.requestId"))
		{
			Long requestId = extras.getLong("com.zallavex.spns.client.android.requestId");
			Context context = getApplicationContext();
			SPNSDeliveryStatisticsApiCall.sendStatistics(context,
					SPNSPreferences.getInstance(context),
					requestId,
					SPNSDeliveryStatisticsEvent.OPENED);
		}

		if (extras.containsKey("com.zallavex.spns.client.android.pendingIntent"))
		{
			PendingIntent notificationIntent = (PendingIntent) extras.getParcelable("com.zallavex.spns.client.android.pendingIntent");
			if (notificationIntent != null)
			{
				try
				{
					// A cancelled PendingIntent is ignored so the activity still reaches finish().
					notificationIntent.send();
				}
				catch (PendingIntent.CanceledException e) {
					// do nothing
				}
			}
		}

		finish();
	}

}
