/*
 * Decides whether to start an inbox download, based on how long ago the last successful one was
 * recorded.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

public class SPNSInboxMessageWork {
    public Context context;

    public SPNSInboxMessageWork(Context context) {
        this.context = context;
    }

    /**
     * forceUpdate matters only when no update was ever recorded: a forced call then downloads and
     * an unforced one skips. Once a time exists, a call is skipped, forced or not, whenever fewer
     * than INBOX_MESSAGE_UPDATE_AGE milliseconds have passed.
     */
    public void refreshInbox(boolean forceUpdate) {
        SPNSInboxPreferences preferences = SPNSInboxPreferences.getInstance(this.context);
        Long timeSinceLastUpdate = preferences.getTimeSinceLastUpdate();

        if (timeSinceLastUpdate == null && !forceUpdate) {
            return;
        }

        if (timeSinceLastUpdate != null && timeSinceLastUpdate < SPNSConstants.INBOX_MESSAGE_UPDATE_AGE) {
            return;
        }

        SPNSInboxManagerEngine engine = SPNSInboxManagerEngine
                .getInstance(this.context);

        engine.downloadInbox();
    }
}
