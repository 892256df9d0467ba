/*
 * Contract for the inbox: a download call, the downloaded items, the listener told about
 * downloads, and marking one item read.
 */
package com.zallavex.spns.client.android;

import java.util.List;

/**
 * Access to the in-app message inbox.
 */
public interface SPNSInboxManager {
    void downloadInbox();

    List<SPNSInboxItem> getDownloadedInbox();

    SPNSInboxManagerListener getInboxManagerListener();

    void markInboxItemAsRead(SPNSInboxItem inboxItem, boolean saveToDevice);
}
