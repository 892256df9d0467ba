/*
 * Keeps the inbox list in sync with the server and with local storage in SPNSInboxPreferences.
 * Every read through getDownloadedInbox first prunes expired items and their files, and every
 * write goes through saveInbox. downloadInbox runs the download task on the shared executor and
 * adds only retained downloaded items to the stored list. It then records the update time and
 * reports both lists to the listener on the main thread. The single shared instance holds its
 * context weakly, so methods that need the context return quietly once it has been collected.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SPNSInboxManagerEngine implements SPNSInboxManager {
    public static SPNSInboxManagerEngine instance;
    public SPNSInboxPreferences preferences;
    public SPNSExecutor executor;
    /**
     * Weak so the long-lived singleton does not keep a context alive; getContext returns null once
     * it is cleared.
     */
    public WeakReference<Context> contextReference;

    public SPNSInboxManagerEngine(Context context) {
        this.preferences = SPNSInboxPreferences.getInstance(context);
        this.executor = SPNSExecutor.getInstance();
        this.contextReference = new WeakReference<>(context);

        removeExpiredItems();
    }

    /**
     * Only the first caller's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized SPNSInboxManagerEngine getInstance(Context context) {
        if (instance == null) {
            instance = new SPNSInboxManagerEngine(context);
        }

        return instance;
    }

    /**
     * Adds to allItems, in place, each new item flagged as retained that allItems does not already
     * contain by equals. Downloaded items that are not retained are never added here, and a null
     * or empty newItems leaves allItems unchanged.
     */
    public final void retainItems(List<SPNSInboxItem> newItems, List<SPNSInboxItem> allItems) {
        if (newItems == null || newItems.isEmpty())
            return;

        for (SPNSInboxItem item : newItems) {
            if (item.isRetain() && !allItems.contains(item))
                allItems.add(item);
        }
    }

    public final void updateInboxItem(SPNSInboxItem inboxItem) {
        // Copied because getDownloadedInbox returns an unmodifiable view that would reject set.
        List<SPNSInboxItem> inboxItems = new ArrayList<>(getDownloadedInbox());
        // Matching uses equals, so the stored copy is replaced by the passed item; an item that is
        // not found is ignored and nothing is saved.
        int index = inboxItems.indexOf(inboxItem);
        if (index == -1) {
            return;
        } else {
            inboxItems.set(index, inboxItem);
        }

        saveInbox(inboxItems);
    }

    @Override
    public void downloadInbox() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        removeExpiredItems();

        // With in-app disabled, nothing is downloaded. The listener is called synchronously on the
        // caller's thread with an empty new-items list and the current stored inbox.
        if (!preferences.isInAppEnabled()) {
            getInboxManagerListener()
                    .onInboxItemsUpdated(
                            context,
                            Collections.unmodifiableList(Collections.<SPNSInboxItem>emptyList()),
                            getDownloadedInbox());
            return;
        }

        SPNSDownloadInboxTask task = new SPNSDownloadInboxTask(context, preferences);
        // Both outcomes are posted to the main looper, so listener callbacks run on the main
        // thread whichever thread the executor uses.
        this.executor.executeTask(task, new SPNSListener<List<SPNSInboxItem>>() {
            @Override
            public void onFailure(final Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getInboxManagerListener().onError(context, throwable);
                    }
                });
            }

            @Override
            public void onSuccess(final List<SPNSInboxItem> downloadedInboxItems) {
                // A mutable copy, because retainItems adds to it.
                List<SPNSInboxItem> inboxItems = new ArrayList<>(getDownloadedInbox());
                // Make sure the "retained" inbox items exist until the app explicitly deletes them
                retainItems(downloadedInboxItems, inboxItems);

                saveInbox(inboxItems);
                // Recorded only on success; SPNSInboxMessageWork reads this time to throttle later
                // refreshes.
                preferences.recordInboxUpdateTime();

                // A null download result reaches the listener as an empty list.
                final List<SPNSInboxItem> unmodifiableDownloadedItems = downloadedInboxItems == null
                        ? Collections.<SPNSInboxItem>emptyList()
                        : downloadedInboxItems;
                final List<SPNSInboxItem> unmodifiableInboxItems = Collections.unmodifiableList(inboxItems);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getInboxManagerListener().onInboxItemsUpdated(
                                context,
                                Collections.unmodifiableList(unmodifiableDownloadedItems),
                                Collections.unmodifiableList(unmodifiableInboxItems));
                    }
                });
            }
        });
    }

    @Override
    public List<SPNSInboxItem> getDownloadedInbox() {
        removeExpiredItems();
        return Collections.unmodifiableList(preferences.getInboxItems());
    }

    @Override
    public SPNSInboxManagerListener getInboxManagerListener() {
        // Falls back to BasicInboxManagerListener when no listener class is stored or it cannot be
        // instantiated, so this never returns null.
        SPNSInboxManagerListener inboxManagerListener = preferences.loadInboxManagerListener();

        if (inboxManagerListener == null) {
            inboxManagerListener = new BasicInboxManagerListener();
        }

        return inboxManagerListener;
    }

    @Override
    public void markInboxItemAsRead(SPNSInboxItem inboxItem, boolean saveToDevice) {
        // Sets the read flag to the saveToDevice argument, then replaces the stored copy.
        inboxItem.setRead(saveToDevice);
        updateInboxItem(inboxItem);
    }

    public final void removeExpiredItems() {
        List<SPNSInboxItem> inboxItems = preferences.getInboxItems();
        if (inboxItems.isEmpty()) {
            return;
        }

        boolean hasModifiedList = false;
        Iterator<SPNSInboxItem> iterator = inboxItems.iterator();

        while (iterator.hasNext()) {
            SPNSInboxItem item = iterator.next();
            // Items marked keep-forever stay whatever their expiry. Any other item is dropped once
            // its expiry lies before the current time, and so is the file named after its request
            // id.
            if (!item.isKeepForever() && item.getExpiry().before(new Date())) {
                iterator.remove();
                deleteInboxItemFile(item);
                hasModifiedList = true;
            }
        }

        // Storage is rewritten only when at least one item was removed.
        if (hasModifiedList) {
            saveInbox(inboxItems);
        }
    }

    public final void saveInbox(List<SPNSInboxItem> inboxItems) {
        this.preferences.saveInboxItems(inboxItems);
    }

    public final void deleteInboxItemFile(SPNSInboxItem item) {
        Context context = getContext();

        if (context != null) {
            context.deleteFile(String.valueOf(item.getRequestId()));
        } else {
            if (SPNSLog.LOG_ENABLED) {
                new StringBuilder("Context not available, failed to delete file with id: ")
                        .append(item.getRequestId());
            }
        }
    }

    public final Context getContext() {
        WeakReference<Context> contextReference = this.contextReference;
        if (contextReference != null) {
            return contextReference.get();
        }

        return null;
    }
}
