/*
 * Relays inbox updates to the app. Every update or error sends a local broadcast with the number
 * of new items, and then each new item marked as popup opens its own message activity.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class BasicInboxManagerListener implements SPNSInboxManagerListener {

    /**
     * The count extra is 0 when the list is null, so an error and an update with no new items look
     * the same to receivers. Three new items give 3.
     */
    public final void broadcastInboxItemsUpdated(Context context, List<SPNSInboxItem> spnsInboxItems) {
        Intent intent = new Intent("com.zallavex.spns.client.android.ACTION_INBOX_ITEMS_UPDATED");
        intent.putExtra("com.zallavex.spns.client.android.inbox.newItemsNumber", (spnsInboxItems != null ? spnsInboxItems.size() : 0));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onError(Context context, Throwable t) {
        // Passing null makes the broadcast report 0 new items.
        broadcastInboxItemsUpdated(context, null);
    }

    @Override
    public void onInboxItemsUpdated(Context context, List<SPNSInboxItem> newSpnsInboxItems, List<SPNSInboxItem> allSpnsInboxItems) {
        // The broadcast is sent before the early returns below, so receivers hear about every
        // update, even one with nothing new.
        broadcastInboxItemsUpdated(context, newSpnsInboxItems);

        if (newSpnsInboxItems == null || newSpnsInboxItems.isEmpty())
            return;

        List<SPNSInboxItem> popupItems = new ArrayList<>();
        for (SPNSInboxItem item : newSpnsInboxItems) {
            if(item.isPopup()) {
                popupItems.add(item);
            }
        }

        if (popupItems.isEmpty()) {
            return;
        }

        // Each popup item starts its own activity, so two popup items open two message screens.
        for (SPNSInboxItem item : popupItems) {
            Intent intent = new Intent(context, SPNSInboxMessageActivity.class);
            // The context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
            // start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.zallavex.spns.client.android.spnsInboxItem", item);

            context.startActivity(intent);
        }
    }
}
