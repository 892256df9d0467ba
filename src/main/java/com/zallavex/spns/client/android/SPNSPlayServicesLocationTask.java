package com.zallavex.spns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public abstract class SPNSPlayServicesLocationTask extends SPNSPlayServicesTask {

    public SPNSPlayServicesLocationTask(Context context, SPNSLocationPreferences prefs) {
        super(context, prefs);
    }

    /**
     * Enable and disable both build their intent here, so both address the same broadcast receiver
     * with request code 1. FLAG_UPDATE_CURRENT reuses an earlier intent with that code.
     */
    public PendingIntent createLocationPendingIntent() {
        Context context = getContext();
        Intent intent = new Intent(context, SPNSLocationHandlerBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
