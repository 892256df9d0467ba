package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This class is a implementation of {@link PushNotificationBuilder}.
 * It returns null for {@link NotificationChannel}, {@link NotificationChannelGroup} and {@link Notification} always.
 */
public class NoPushNotificationBuilder implements PushNotificationBuilder {

    /**
     * Every method returns null, so no channel, group or notification is ever created, and
     * messages handled by this builder are not displayed.
     */
    @Override
    public @Nullable
    NotificationChannel buildNotificationChannel(@NonNull Context context, @NonNull SPNSMessage message, @NonNull NotificationManager notificationManager) {
        return null;
    }

    @Override
    public @Nullable
    NotificationChannelGroup buildNotificationChannelGroup(@NonNull Context context, @NonNull SPNSMessage message, @NonNull NotificationManager notificationManager) { return null; }

    @Override
    public int getNextId(@NonNull SPNSMessage message) {
        return 0; // no notification is built, so the id is not used.
    }

    @Override
    public @Nullable
    Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage message) {
        return null;
    }
}
