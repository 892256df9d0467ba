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
     * with request code 1. FLAG_CANCEL_CURRENT cancels an earlier intent with that code first.
     */
    public PendingIntent createLocationPendingIntent() {
        Context context = getContext();
        Intent intent = new Intent(context, SPNSLocationHandlerBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
