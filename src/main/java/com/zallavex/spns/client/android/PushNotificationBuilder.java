package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Interface for providing user-defined builder methods for {@link Notification}s and/or {@link NotificationChannel}s.
 * Objects of classes implementing this interface are responsible for generating push notifications
 * in response to certain {@link SPNSMessage}s.
 */
public interface PushNotificationBuilder {
    /**
     * Builds and returns a {@link NotificationChannel} for the notification. In order to post a notification on Android 8+, a channel
     * instance must be registered with the system prior to building a notification.
     *
     * @param context           The application {@link Context} to be used in order to access application's resources.
     * @param message           The {@link SPNSMessage} associated with the push notification content.
     * @param notificationManager -> You must obtain this from the system.
     *
     * @return A {@link NotificationChannel} or null.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public @Nullable
    NotificationChannel buildNotificationChannel(@NonNull Context context,
                                                 @NonNull SPNSMessage message,
                                                 @NonNull NotificationManager notificationManager);

    /**
     * Builds and returns a {@link NotificationChannelGroup} for your notification channels to reside in based on parameters that are available in notification payload.
     *
     * @param context  The application {@link Context} to be used in order to access application's resources.
     * @param message  The {@link SPNSMessage} associated with the push notification content.
     * @param notificationManager -> You must obtain this from the system.
     *
     * @return The {@link NotificationChannelGroup} the payload represents, or null.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public @Nullable
    NotificationChannelGroup buildNotificationChannelGroup(@NonNull Context context,
                                                           @NonNull SPNSMessage message,
                                                           @NonNull NotificationManager notificationManager);

    /**
     * Gets the next notification ID that a created notification will use.
     *
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The notification ID ready for use. This should be unique if you are planning on having multiple notifications at the same time.
     */
    public int getNextId(@NonNull SPNSMessage message);

    /**
     * Builds and returns a {@link Notification} for the provided push notification content without showing it.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The push notification built from the provided push notification content or null to show no notification.
     */
    public @Nullable
    Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage message) throws InterruptedException;
}
