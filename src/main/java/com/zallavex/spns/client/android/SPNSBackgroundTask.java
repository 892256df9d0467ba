package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * SPNSBackgroundTask provides a base for preparing data on background thread and
 * performing requests to server based on generated data.
 *
 */
public abstract class SPNSBackgroundTask<ResultType> implements Callable<ResultType> {

    private final Context context;
    private final SPNSGlobalPreferences preferences;

    public SPNSBackgroundTask(final Context context, final SPNSGlobalPreferences preferences) {
        // Keeps the application context instead of the caller's, so a task cannot keep an Activity
        // alive.
        this.context = context.getApplicationContext();
        this.preferences = preferences;
    }

    /**
     * @return the stored application context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return the global shared preferences.
     */
    public SPNSGlobalPreferences getPreferences() {
        // Shared with the caller, so changes made here are visible to other users of the same
        // instance.
        return preferences;
    }

    /**
     * Performs the background task.
     */
    @Override
    public abstract ResultType call() throws SPNSException;

    public abstract String getName();
}
