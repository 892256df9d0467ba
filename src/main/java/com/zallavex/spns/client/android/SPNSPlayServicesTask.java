/*
 * Base for Play Services location tasks. call obtains a FusedLocationProviderClient for the
 * context and lets the subclass start its request through performTask. It then attaches a
 * completion listener that logs the outcome and returns the Task without waiting for it.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

public abstract class SPNSPlayServicesTask extends SPNSBackgroundTask<Task<Void>> {

    public SPNSPlayServicesTask(Context context, SPNSLocationPreferences prefs) {
        super(context, prefs);
    }

    @Override
    public SPNSLocationPreferences getPreferences() {
        return (SPNSLocationPreferences) super.getPreferences();
    }

    @Override
    public Task<Void> call() throws SPNSException {
        // An SPNSException from performTask, such as missing permission in the enable task, leaves
        // call before any listener is attached.
        return performTask(LocationServices.getFusedLocationProviderClient(getContext()))
                .addOnCompleteListener(task -> {
                    if (SPNSLog.LOG_ENABLED)
                        Log.d("SPNSPlayServicesTask", String.format("Location task performed with the following result: %s", task.isSuccessful()));
                })
                .addOnFailureListener(e -> {
                });
    }

    public abstract Task<Void> performTask(FusedLocationProviderClient client) throws SPNSException;
}
