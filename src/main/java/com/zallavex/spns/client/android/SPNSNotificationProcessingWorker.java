/*
 * Runs as the WorkManager job that SPNSNotificationProcessingService queues for data-only pushes.
 * doWork rebuilds the SPNSMessage from the input Data by parsing its string entries together with
 * the four numeric fields. showNotification then builds the notification with the builder class
 * stored in SPNSPreferences and creates the notification channel and group on Android O and later.
 * Finally it posts the notification.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;

public class SPNSNotificationProcessingWorker extends Worker {

    public SPNSNotificationProcessingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Gets an instance of {@link PushNotificationBuilder} based on {@code prefs}.
     *
     * @param prefs the shared preferences
     * @return the push notification builder to use
     */
    public static PushNotificationBuilder getNotificationBuilder(SPNSPreferences prefs) {
        // newInstance needs an accessible no-argument constructor. If it fails, or the constructor
        // throws a RuntimeException, BasicPushNotificationBuilder is used instead.
        try {
            return prefs.getPushNotificationBuilder().newInstance();
        } catch (InstantiationException | IllegalAccessException | RuntimeException e) {
            return new BasicPushNotificationBuilder();
        }
    }

    /**
     * Returns without posting when building throws, when the builder returns null, or when no
     * NotificationManager is available. The last receive date is saved only after all three checks
     * pass.
     */
    public static void showNotification(final Context context, final SPNSPreferences prefs, final SPNSMessage spnsMessage) {

        PushNotificationBuilder notificationBuilder = getNotificationBuilder(prefs);
        Notification notification;
        int notificationId;

        try {
            notification = notificationBuilder.buildNotification(context, spnsMessage);
            notificationId = notificationBuilder.getNextId(spnsMessage);

            if (notification == null) {
                return;
            }

        } catch (Exception e) {
            return;
        }

        // Show the built notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        prefs.setLastReceiveDate();

        // On Android O and later a notification must name an existing channel to be shown, so the
        // group and channel are created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.buildNotificationChannelGroup(context, spnsMessage, notificationManager);
            notificationBuilder.buildNotificationChannel(context, spnsMessage, notificationManager);
        }

        // Posting again with an id already on screen replaces that notification, so getNextId
        // decides whether messages stack or overwrite.
        notificationManager.notify(notificationId, notification);
    }

    @Nullable
    public final SPNSMessage getMessageFromInputData() throws SPNSException {
        Map<String, Object> inputDataMap = getInputData().getKeyValueMap();
        // Empty input yields null, which doWork turns into a failure.
        if (inputDataMap.isEmpty())
            return null;
        Map<String, String> messageDataMap = new HashMap<>();
        // Only String values are kept for the parser: the encoded text fields, the request id and
        // the extra data. The numeric entries are passed separately below.
        for (Map.Entry<String, Object> entry : inputDataMap.entrySet()) {
            if (entry.getValue() instanceof String)
                messageDataMap.put(entry.getKey(), (String) entry.getValue());
        }
        // These casts expect the keys written by the service, with these exact types: ints for the
        // priorities and time to live, and a long for the sent time.
        int originalPriority = (int) inputDataMap.get("SPNS-Original-Priority");
        int priority = (int) inputDataMap.get("SPNS-Priority");
        long sentTime = (long) inputDataMap.get("SPNS-Sent-Time");
        int timeToLive = (int) inputDataMap.get("SPNS-Time-To-Live");
        return SPNSMessageParser.parseMessage(getApplicationContext(), messageDataMap, originalPriority, priority, sentTime, timeToLive);
    }

    @NonNull
    @Override
    public Result doWork() {
        SPNSMessage spnsMessage;

        try {
            spnsMessage = getMessageFromInputData();
            if (spnsMessage == null)
                throw new SPNSException("Failed to get message from input data, message is null");
        } catch (SPNSException e) {
            return Result.failure();
        }

        SPNSPreferences prefs = SPNSPreferences.getInstance(getApplicationContext());
        showNotification(getApplicationContext(), prefs, spnsMessage);
        return Result.success();
    }
}
