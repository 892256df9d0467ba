/*
 * Handles intents sent to this background service. When both the request id and statistics type
 * extras are present, it reports that delivery statistics event for the request and then fires an
 * optional PendingIntent carried in the extras. When either extra is missing, it only fires that
 * PendingIntent.
 */
package com.zallavex.spns.client.android;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public abstract class SPNSDeliveryStatisticsIntentService extends IntentService
{
    private static final String SERVICE_NAME = "SPNS - Notification Action Service";

    public SPNSDeliveryStatisticsIntentService()
    {
        super(SERVICE_NAME);
    }

    /**
     * The caller has already checked that the extras bundle is non-null. A missing or null
     * PendingIntent does nothing, and a cancelled one is ignored.
     */
    private void executePendingIntentIfAvailable(Intent intent)
    {
        if(!intent.getExtras().containsKey("com.zallavex.spns.client.android.pendingIntent"))
        {
            return;
        }

        PendingIntent pendingIntent = intent.getExtras().getParcelable("com.zallavex.spns.client.android.pendingIntent");

        if(pendingIntent == null)
        {
            return;
        }

        try
        {
            pendingIntent.send();
        }
        catch(PendingIntent.CanceledException e){ /* Pending intent was cancelled */ }
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        if(intent != null && intent.getExtras() != null)
        {
            // Missing either key means no statistics are sent, but the wrapped PendingIntent is
            // still fired.
            if(!intent.getExtras().containsKey("com.zallavex.spns.client.android.requestId") || !intent.getExtras().containsKey("com.zallavex.spns.client.android.statisticsType"))
            {
                executePendingIntentIfAvailable(intent);
                return;
            }

            Long requestId = intent.getExtras().getLong("com.zallavex.spns.client.android.requestId");
            int type = intent.getExtras().getInt("com.zallavex.spns.client.android.statisticsType");
            // The extra is an ordinal index into SPNSDeliveryStatisticsEvent.values(), so 0 maps
            // to the first declared constant. The sender must use the same constant order.
            SPNSDeliveryStatisticsEvent event = SPNSDeliveryStatisticsEvent.values()[type];
            Context context = getApplicationContext();
            SPNSDeliveryStatisticsApiCall.sendStatistics(context, SPNSPreferences.getInstance(context), requestId, event);
            // The statistics call is made before the PendingIntent is fired.
            executePendingIntentIfAvailable(intent);
        }
    }
}
