/*
 * Handles Firebase push messages and token refreshes for SPNS. Each received message is parsed
 * into an SPNSMessage. Its delivery is reported when it carries a request id, and quiet time may
 * drop it. Messages with a Firebase notification payload are left to the superclass. Data-only
 * messages are packed into WorkManager Data and handed to SPNSNotificationProcessingWorker, which
 * parses them again and posts the notification. A new token starts a synchronization-or-ping task
 * on the SPNS executor.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class SPNSNotificationProcessingService extends FirebaseMessagingService {

    /**
     * Packs the parsed message into WorkManager Data for the worker. Text fields go through
     * getEncodedValue, so null and empty become "" and other values are URL-encoded. Extra data
     * entries are written last under their own keys, so an extra key equal to a fixed key replaces
     * that value.
     */
    private Data createInputDataFromSPNSMessage(SPNSMessage spnsMessage) {
        Data.Builder builder = new Data.Builder();

        builder.putString("SPNS-Message-Title", getEncodedValue(spnsMessage.getTitle()));
        builder.putString("SPNS-Message-Subtitle", getEncodedValue(spnsMessage.getSubtitle()));
        builder.putString("SPNS-Message-Text", getEncodedValue(spnsMessage.getText()));
        builder.putString("SPNS-Image-URL", getEncodedValue(spnsMessage.getImageUrl()));
        // The numeric fields keep their types (ints, plus a long for the sent time) because the
        // worker casts them back with exactly these types.
        builder.putInt("SPNS-Original-Priority", spnsMessage.getOriginalPriority());
        builder.putInt("SPNS-Priority", spnsMessage.getPriority());
        builder.putLong("SPNS-Sent-Time", spnsMessage.getSentTime());
        builder.putInt("SPNS-Time-To-Live", spnsMessage.getTtl());

        // The request id is stored as a decimal string only when present, so a message without one
        // produces no request id key.
        if (spnsMessage.getRequestId() != null)
            builder.putString("SPNS-Request-Id", Long.toString(spnsMessage.getRequestId()));

        Map<String, String> extraData = spnsMessage.getExtraData();
        if (!extraData.isEmpty())
            for (Map.Entry<String, String> entry : spnsMessage.getExtraData().entrySet())
                builder.putString(entry.getKey(), getEncodedValue(entry.getValue()));

        return builder.build();
    }

    /**
     * Example: "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform must support, so
     * the catch is not expected to run.
     */
    private String getEncodedValue(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Counts the message as RECEIVED on the server; a message without a request id has nothing to
     * report.
     */
    private void sendDeliveryStatistics(final Context context, final SPNSPreferences prefs, final SPNSMessage spnsMessage) {
        if (spnsMessage.getRequestId() == null)
            return;
        SPNSDeliveryStatisticsApiCall.sendStatistics(context, prefs, spnsMessage.getRequestId(), SPNSDeliveryStatisticsEvent.RECEIVED);
    }


    /**
     * Steps run in this order: parse, report delivery, check quiet time, then dispatch. Because
     * the report comes before the quiet time check, a message silenced by quiet time is still
     * counted as received. A message that fails to parse returns before either step.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Gather data
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        if (SPNSLog.LOG_ENABLED)
            String.format("Received push message from %s: %s", from, data);

        // Log extra information
        Context context = getApplicationContext();
        int originalPriority = remoteMessage.getOriginalPriority();
        int priority = remoteMessage.getPriority();
        long sentTime = remoteMessage.getSentTime();
        int timeToLive = remoteMessage.getTtl();
        if (SPNSLog.LOG_ENABLED)
            String.format("Additional information of message:%nOriginal priority: %d%nPriority: %d%nSent time: %d %n" +
                            "TimeToLive: %d",
                    originalPriority, priority, sentTime, timeToLive);

        // Parse message
        SPNSMessage spnsMessage;
        try {
            spnsMessage = SPNSMessageParser.parseMessage(context, data, originalPriority, priority, sentTime, timeToLive);
        }
        catch (SPNSException e) {
            return;
        }

        // Show the notification if needed
        SPNSPreferences prefs = SPNSPreferences.getInstance(context);

        if (spnsMessage.getRequestId() != null)
            sendDeliveryStatistics(context, prefs, spnsMessage);

        // getQuietTime returns null when quiet time is disabled, so only an enabled window that
        // covers the current time drops the message.
        SPNSQuietTime quietTime = prefs.getQuietTime();
        if (quietTime != null && quietTime.isCurrentlyQuiet())
            return;

        // For this branch the last receive date is saved right after the superclass call. For
        // data-only messages the worker saves it in showNotification, and only once a notification
        // was built.
        if (remoteMessage.getNotification() != null) {
            super.onMessageReceived(remoteMessage);
            prefs.setLastReceiveDate();
        } else {
            Data notificationProcessingInput = createInputDataFromSPNSMessage(spnsMessage);
            OneTimeWorkRequest notificationProcessingWork =
                    new OneTimeWorkRequest.Builder(SPNSNotificationProcessingWorker.class)
                            .setInputData(notificationProcessingInput)
                            .build();
            WorkManager.getInstance(context)
                    .enqueue(notificationProcessingWork);
        }
    }

    /**
     * A refreshed Firebase token is reported to the server through the synchronization-or-ping
     * task, which is submitted to the shared SPNSExecutor.
     */
    @Override
    public void onNewToken(String token) {
        if (SPNSLog.LOG_ENABLED)
            String.format("New Firebase token available: %s", token);
        Context context = getApplicationContext();
        SPNSExecutor.getInstance().executeTask(new SPNSSynchronizationOrPingTask(context, SPNSPreferences.getInstance(context)), null);
    }
}
