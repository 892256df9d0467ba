/*
 * Periodic WorkManager job that runs an unforced inbox refresh with the application context.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SPNSInboxMessageWorker extends Worker {

    public SPNSInboxMessageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        SPNSInboxMessageWork work = new SPNSInboxMessageWork(context);
        work.refreshInbox(false);

        // Reports success even when the refresh was skipped; downloadInbox also hands the download
        // to an executor, so success does not mean new data arrived.
        return Result.success();
    }
}
