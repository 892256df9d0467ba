/*
 * Ties inbox refreshing to lifecycle events. A resume forces an inbox refresh, a start enqueues a
 * periodic background worker under a fixed tag, and a stop cancels every request carrying that
 * tag.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public class SPNSInboxLifecycleCallback extends SPNSLifecycleCallback {
    private static final String INBOX_MESSAGE_WORK_NAME = "SPNS-Inbox-Message-Work";

    @Override
    public void onActivityResumed(Activity activity) {
        SPNSInboxMessageWork work = new SPNSInboxMessageWork(activity);
        work.refreshInbox(true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each start enqueues a new request rather than replacing an earlier one; the shared tag
        // is what lets the stop handler cancel all of them in one call.
        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(SPNSInboxMessageWorker.class, 15L, SPNSConstants.INBOX_MESSAGE_UPDATE_REPEAT_INTERVAL_TIME_UNIT)
                        .addTag(INBOX_MESSAGE_WORK_NAME)
                        .build();

        WorkManager.getInstance(activity).enqueue(periodicWorkRequest);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        WorkManager.getInstance(activity).cancelAllWorkByTag(INBOX_MESSAGE_WORK_NAME);
    }
}
