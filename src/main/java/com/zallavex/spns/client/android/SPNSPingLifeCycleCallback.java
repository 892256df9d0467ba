/*
 * Pings the server each time an activity starts; an SPNS configuration error skips the ping
 * silently.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;

public class SPNSPingLifeCycleCallback extends SPNSLifecycleCallback {

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            SPNS
                    .getInstance(activity)
                    .ping();
        } catch (SPNSConfigurationException e) {
            return;
        }
    }
}
