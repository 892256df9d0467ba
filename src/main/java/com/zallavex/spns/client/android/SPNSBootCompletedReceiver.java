package com.zallavex.spns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a convenience class to subclass in order to receive the notification
 * when the device has completed boot sequence. On receipt, the SPNS instance is
 * initialized from the stored configuration.
 */
public abstract class SPNSBootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Without a valid stored configuration the SPNS instance cannot be created,
        // so the broadcast is ignored.
        final SPNSGlobalPreferences preferences = SPNSPreferences.getInstance(context);

        try {
            final SPNSConfiguration config = preferences.getSpnsConfiguration();
            // Given the application context, so the created instance does not hold the short-lived
            // receiver context.
            SPNS.getInstance(context.getApplicationContext(), config);
        } catch (SPNSConfigurationException e) {
            return;
        }

        // Read only for logging; the location setting is not changed here.
        final boolean isLocationSendingEnabled = preferences.isLocationSendingEnabled();

        if (SPNSLog.LOG_ENABLED) {
            String.format("Current state of location based push: %s",
                          isLocationSendingEnabled ? "enabled" : "disabled");
        }
    }
}
