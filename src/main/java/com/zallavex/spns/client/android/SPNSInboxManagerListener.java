package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.List;

/**
 * Told about inbox downloads. Implementations need a public no-argument constructor, they are
 * created by class name.
 */
public interface SPNSInboxManagerListener {
    void onError(Context context, Throwable t);

    void onInboxItemsUpdated(Context context, List<SPNSInboxItem> newSpnsInboxItems, List<SPNSInboxItem> allSpnsInboxItems);
}
