package com.zallavex.spns.client.android;

import android.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * This class is a generic implementation of a custom implementation of {@link PushNotificationBuilder}.
 * App developers MUST extend this class in order to implement a custom Notification display behavior.
 */
public abstract class CustomPushNotificationBuilder implements PushNotificationBuilder {

    /**
     * These extra keys are written into intents aimed at SPNSPushHandlerStatisticsIntentService
     * and SPNSProxyActivity. Whatever reads those extras must use exactly the same strings.
     */
    private static final String LAUNCH_INTENT_FIELD_PENDING_INTENT = "com.zallavex.spns.client.android.pendingIntent";
    private static final String LAUNCH_INTENT_FIELD_REQUEST_ID = "com.zallavex.spns.client.android.requestId";
    private static final String LAUNCH_INTENT_FIELD_STATISTICS_TYPE = "com.zallavex.spns.client.android.statisticsType";

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the title of the Notification for specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The title content for the Notification related with the provided push notification content.
     * @throws InterruptedException If the thread processing this method has been interrupted.
     */
    public abstract CharSequence getTitle(Context context, SPNSMessage message) throws InterruptedException;

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the content text of the Notification for specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The content text for the Notification related with the provided push notification content.
     */
    public abstract CharSequence getText(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the small icon (the small image shown by the status bar) of the Notification for specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The ID of the resource containing the small icon for the provided push notification content.
     */
    public abstract int getSmallIcon(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the id of the channel a Notification has been posted for specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The channel ID to post the notification with.
     */
    public abstract String getChannelId(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the name of the channel a Notification has been posted for specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The name of the channel to note in the settings and other places.
     */
    public abstract String getChannelName(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the importance of the channel for specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The importance of the channel. This controls how interruptive notifications posted to this channel are.
     */
    public abstract int getNotificationImportance(Context context, SPNSMessage message);

    /***
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Whether or not notifications posted to this channel can appear as application icon annotations other places.
     * For example, this might be used for badging a launcher icon.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return If the badge should be shown.
     */
    public abstract boolean isBadgeEnabled(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines a group that the channel should belong to.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The group's id or null.
     */
    public abstract String getChannelGroupId(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines a group that the channel should belong to.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The group's name or null.
     */
    public abstract CharSequence getChannelGroupName(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the description the channel should be known as.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The description to show the channel by or null if none is wanted.
     */
    public abstract String getChannelDescription(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the light color of the notification channel.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The color to use.
     */
    @ColorInt
    public abstract int getChannelColor(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification channel has a light.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return if the notification channel has a light.
     */
    public abstract boolean isChannelLightsEnabled(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the vibration pattern for the notification channel.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The vibration pattern for the notification channel, or null or an empty array to leave the pattern unset.
     */
    public abstract long[] getVibrationPattern(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification channel can vibrate.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return If the channel can vibrate.
     */
    public abstract boolean isVibrationEnabled(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the {@link Uri} of the sound to play.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The {@link Uri} of the sound to play or null to leave the channel's sound unset.
     */
    public abstract Uri getSound(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the attributes of channel sound.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The attributes of channel sound (passed to {@link NotificationChannel#setSound(Uri, AudioAttributes)}) or null to leave the channel's sound unset.
     */
    public abstract AudioAttributes getAudioAttributes(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the type of badge that can accompany the notification.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The type of badge that can accompany the notification. Use the badge-related constants in NotificationCompat (such as: {@link NotificationCompat#BADGE_ICON_NONE}, {@link NotificationCompat#BADGE_ICON_SMALL}, {@link NotificationCompat#BADGE_ICON_LARGE} ) to set the value, or null if a badge isn't applicable.
     */
    public abstract Integer getBadgeIconType(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the content {@link PendingIntent} for the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The {@link PendingIntent} to open when content clicked, defined by the provided push notification content.
     */
    public abstract @Nullable
    PendingIntent getContentIntent(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the large {@link Bitmap} content of the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The large {@link Bitmap} content for the Notification related with the provided push notification content.
     * @throws InterruptedException If the background thread loading the bitmap has been interrupted.
     */
    public abstract @Nullable
    Bitmap getLargeIcon(Context context, SPNSMessage message) throws InterruptedException;

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the custom sound to be played for the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The {@link Uri} of the custom sound to be played or null to play the default notification sound.
     */
    public abstract @Nullable
    Uri getCustomSound(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines a set of actions associated with the notification built for specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The {@link NotificationCompat.Action}s set to the notification or null to add no action buttons.
     */
    public abstract @Nullable
    List<NotificationCompat.Action> getActions(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the style of the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The collapsable {@link NotificationCompat.Style} of the notification or null to set the content text only.
     * @throws InterruptedException If the background thread loading the style has been interrupted.
     */
    public abstract @Nullable
    NotificationCompat.Style getStyle(Context context, SPNSMessage message) throws InterruptedException;

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the visibility of the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The visibility of the notification or null use default.
     */
    public abstract @Nullable
    Integer getVisibility(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the priority of the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The priority of the notification or null use default.
     */
    public abstract @Nullable
    Integer getPriority(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the category of the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The category of the notification or null.
     */
    public abstract @Nullable
    String getCategory(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the color of the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The accent color or null.
     */
    @ColorInt
    public abstract @Nullable
    Integer getColor(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification associated to specific {@link SPNSMessage} is ongoing.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return If the notification is ongoing or null.
     */
    public abstract @Nullable
    Boolean isOngoing(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines the group of the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The notification's group or null.
     */
    public abstract @Nullable
    String getGroup(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification associated to specific {@link SPNSMessage} is a group summary.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return If the notification is a group summary or null.
     */
    public abstract @Nullable
    Boolean isGroupSummary(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the small icon ({@link #getSmallIcon(Context, SPNSMessage)}) should be shown or not for the notification associated to specific {@link SPNSMessage}.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return If the small icon should be shown.
     */
    public abstract boolean shouldShowSmallIcon(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification associated to specific {@link SPNSMessage} should make sound, indicating a new alert.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return True if the default sound should be played.
     */
    public abstract boolean shouldPlaySound(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification associated to specific {@link SPNSMessage} should should flash the activated notification light(s), indicating a new alert.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return True if the light(s) should be flashed.
     */
    public abstract boolean shouldShowLights(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification associated to specific {@link SPNSMessage} should vibrate, indicating a new alert.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return True if the vibrator should be used or not.
     */
    public abstract boolean shouldVibrate(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification associated to specific {@link SPNSMessage} should use a custom view to be expanded instead of the simple content text.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The content view to be expanded or null.
     */
    public abstract @Nullable
    RemoteViews getCustomContentView(Context context, SPNSMessage message);

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification associated to specific {@link SPNSMessage} should use a custom big content view to be expanded instead of the simple content text.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The big content view to be expanded or null.
     * @throws InterruptedException If the background thread loading the big content view has been interrupted.
     */
    public abstract @Nullable
    RemoteViews getCustomBigContentView(Context context, SPNSMessage message) throws InterruptedException;

    /**
     * Method that MUST be implemented by specific classes extending {@link CustomPushNotificationBuilder}.
     * Defines if the notification associated to specific {@link SPNSMessage} should use a custom head-up content view to be expanded instead of the simple content text.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The head-up content view to be expanded or null.
     */
    public abstract @Nullable
    RemoteViews getCustomHeadsUpContentView(Context context, SPNSMessage message);

    /**
     * Builds a channel from values that were already fetched, but does not register it; the caller
     * registers it. Optional settings are applied only when a usable value is given, so null or
     * empty inputs keep the platform's channel defaults.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel buildChannel(@NonNull String id,
                                             @NonNull String name,
                                             int importance,
                                             @Nullable String description,
                                             @Nullable String groupId,
                                             boolean isBadgeEnabled,
                                             boolean isLightsEnabled,
                                             @ColorInt int lightColor,
                                             @Nullable Uri sound,
                                             @Nullable AudioAttributes audioAttributes,
                                             boolean isVibrationEnabled,
                                             long[] vibrationPattern) {
        // This runtime guard means a call below Android 8 returns null without touching
        // NotificationChannel, which only exists from Android 8 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        // A null or empty description or group id is skipped, so the channel is left without one.
        if (!TextUtils.isEmpty(description)) {
            notificationChannel.setDescription(description);
        }
        if (!TextUtils.isEmpty(groupId)) {
            notificationChannel.setGroup(groupId);
        }
        // Lights, light color and badge are always applied, whatever the subclass returns.
        notificationChannel.enableLights(isLightsEnabled);
        notificationChannel.setLightColor(lightColor);
        notificationChannel.setShowBadge(isBadgeEnabled);
        // The sound is set only when both the Uri and the attributes are present. If either is
        // null, the channel keeps its default sound rather than going silent.
        if ((sound != null) && (audioAttributes != null)) {
            notificationChannel.setSound(sound, audioAttributes);
        }
        notificationChannel.enableVibration(isVibrationEnabled);
        // A null or zero-length pattern leaves the pattern unset, so a channel with vibration
        // enabled uses the default vibration.
        if ((vibrationPattern != null) && (vibrationPattern.length > 0)) {
            notificationChannel.setVibrationPattern(vibrationPattern);
        }
        return notificationChannel;
    }

    /**
     * Gets the next notification ID that a created notification will use.
     *
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The notification ID ready for use. This should be unique if you are planning on having multiple notifications at the same time.
     */
    @Override
    public int getNextId(SPNSMessage message) {
        // The id comes from the message's hash code, so two messages with equal hash codes share
        // an id. buildNotification uses the same value as the content intent's request code. Any
        // int, including a negative one, may come out.
        return message.hashCode();
    }

    /**
     * Creates a measurable version of the supplied {@link NotificationCompat.Action}. This will add information on the underlying intent to enable measuring an action's click-throughs.
     *
     * @param context Application {@link Context} to be used in order to access application's resources.
     * @param index   The index of the action. Actions are indexed in the order in which the actions are added to the Notification, starting with zero.
     * @param action  The Action object that has to be measured.
     * @param tag     A tag identifying the push notification content the measurement is for.
     * @return A measurable version of the supplied action, or the supplied action itself if tag is null.
     */
    private static @Nullable
    NotificationCompat.Action createMeasurableAction(@NonNull Context context,
                                                     int index,
                                                     @NonNull NotificationCompat.Action action,
                                                     @Nullable Long tag) {
        // Without a request id no click can be attributed. The action is returned untouched, and
        // its own intent fires directly.
        if (tag == null) {
            return action;
        }
        SPNSDeliveryStatisticsEvent event;
        // Only the first two buttons get their own events: index 0 maps to ACTION_1, index 1 to
        // ACTION_2, and every later index shares ACTION_OTHER.
        switch (index) {
            case 0:
                event = SPNSDeliveryStatisticsEvent.ACTION_1;
                break;
            case 1:
                event = SPNSDeliveryStatisticsEvent.ACTION_2;
                break;
            default:
                event = SPNSDeliveryStatisticsEvent.ACTION_OTHER;
                break;
        }
        Intent statisticsIntent = new Intent(context, SPNSPushHandlerStatisticsIntentService.class);
        // Every statistics PendingIntent uses request code 0, so the action string is what keeps
        // them apart, because PendingIntents are matched on action and ignore extras. For tag 42
        // the action is "42 - " followed by the event's name. That string differs per message and
        // per event, so FLAG_UPDATE_CURRENT below does not overwrite another button's extras.
        statisticsIntent.setAction(tag + " - " + event.getName());
        statisticsIntent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, tag);
        // The event is stored by ordinal, so reordering SPNSDeliveryStatisticsEvent changes what
        // already posted notifications report.
        statisticsIntent.putExtra(LAUNCH_INTENT_FIELD_STATISTICS_TYPE, event.ordinal());
        // The button's original intent travels along as an extra, while the button itself now
        // fires the statistics service.
        statisticsIntent.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, action.actionIntent);
        // If a matching PendingIntent already exists, FLAG_UPDATE_CURRENT replaces its extras with
        // these.
        PendingIntent statisticsPendingIntent = PendingIntent.getService(context, 0, statisticsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only the icon, the title and the new intent go into the rebuilt action. Other settings
        // of the supplied action are not carried over.
        return new NotificationCompat.Action.Builder(action.icon, action.title, statisticsPendingIntent).build();
    }

    /**
     * Generate default Notification settings.
     *
     * @param context The application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return Default settings including {@link Notification#DEFAULT_SOUND}, {@link Notification#DEFAULT_VIBRATE} and {@link Notification#DEFAULT_LIGHTS}.
     */
    private int getDefaults(@NonNull Context context,
                            @NonNull SPNSMessage message) {
        // Collects the three per-alert flags into one bitmask. For example, sound and lights
        // without vibration give DEFAULT_SOUND | DEFAULT_LIGHTS, which is 1 | 4 = 5.
        int defaults = 0;
        if (shouldPlaySound(context, message)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (shouldVibrate(context, message)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (shouldShowLights(context, message)) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        return defaults;
    }

    /**
     * Gets the intent to be executed when the notification get deleted.
     *
     * @param context Application {@link Context} to be used in order to access application's resources.
     * @param tag     A tag identifying the push notification content the delete intent is for.
     * @return A pending intent to be executed when the notification gets deleted or null.
     */
    private static @Nullable
    PendingIntent getDeleteIntent(@NonNull Context context,
                                  @Nullable Long tag) {
        // With no request id there is nothing to report. Returning null leaves the notification
        // without a delete intent.
        if (tag == null) {
            return null;
        }
        Intent statisticsIntent = new Intent(context, SPNSPushHandlerStatisticsIntentService.class);
        // Uses the same action-string scheme as the action buttons, so each message's dismiss
        // intent stays separate under request code 0.
        statisticsIntent.setAction(tag + " - " + SPNSDeliveryStatisticsEvent.DISMISSED.getName());
        statisticsIntent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, tag);
        statisticsIntent.putExtra(LAUNCH_INTENT_FIELD_STATISTICS_TYPE, SPNSDeliveryStatisticsEvent.DISMISSED.ordinal());
        return PendingIntent.getService(context, 0, statisticsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Utility method to make the view with the given id invisible.
     *
     * @param remoteViews Remote views to hide the view in.
     * @param viewId      Internal resource ID of small icon, right_icon.
     */
    private static void hideIconOnView(final @Nullable RemoteViews remoteViews, final int viewId) {
        // A built notification may carry no view of the given kind, so null is accepted and
        // ignored.
        if (remoteViews == null) {
            return;
        }
        // INVISIBLE keeps the view's space in the layout, unlike GONE, so the surrounding views do
        // not shift.
        remoteViews.setViewVisibility(viewId, View.INVISIBLE);
    }

    /**
     * Utility method to hide the small notification icon on Android 6.0 and older.
     * It uses {@link CustomPushNotificationBuilder#hideIconOnView(RemoteViews, int)} on {@link RemoteViews} of the content view and the big content view.
     *
     * @param context Application {@link Context} to be used in order to access application's resources.
     * @param notification Built notification from {@link CustomPushNotificationBuilder#buildNotification(Context, SPNSMessage)}.
     */
    private static void hideNotificationSmallIcon(@NonNull Context context,
                                                  Notification notification) {
        // Acts only on Android 6.0 and older. On later versions it returns without changes, so
        // shouldShowSmallIcon has no effect there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) return;

        // Looks up the "right_icon" view id by name in the framework's package. getIdentifier
        // returns 0 when no such id exists, and then nothing is hidden.
        int rightIconId = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
        if (rightIconId == 0) {
            return;
        }
        hideIconOnView(notification.contentView, rightIconId);
        // bigContentView is only read from Android 4.1 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hideIconOnView(notification.bigContentView, rightIconId);
        }
    }

    /**
     * Returns the {@link NotificationChannel} for the notification. If a channel with the id is already registered
     * with the system, that channel is returned, otherwise a new one is built and registered.
     *
     * @param context           Application {@link Context} to be used in order to access application's resources.
     * @param message           The {@link SPNSMessage} associated with the push notification content.
     * @param notificationManager -> You must obtain this from the system.
     *
     * @return The {@link NotificationChannel}, or null if it could not be built (below Android 8 or if a getter failed).
     */
    @Override
    public @Nullable
    NotificationChannel buildNotificationChannel(@NonNull Context context,
                                                 @NonNull SPNSMessage message,
                                                 @NonNull NotificationManager notificationManager) {
        // All values are gathered before any system call, so a failing subclass getter aborts the
        // method before anything is registered. The getters run even when the channel already
        // exists. An existing channel is then returned unchanged, so their values take effect only
        // the first time an id is registered, and changing them later requires a new channel id.
        String id;
        String name;
        int importance;
        boolean isLightsEnabled;
        int lightColor;
        String desc;
        boolean isBadgeEnabled;
        String groupId;
        boolean isVibrationEnabled;
        long[] vibrationPattern;
        Uri sound;
        AudioAttributes audioAttributes;
        try {
            id = getChannelId(context, message);
            name = getChannelName(context, message);
            importance = getNotificationImportance(context, message);
            isLightsEnabled = isChannelLightsEnabled(context, message);
            lightColor = getChannelColor(context, message);
            desc = getChannelDescription(context, message);
            isBadgeEnabled = isBadgeEnabled(context, message);
            groupId = getChannelGroupId(context, message);
            isVibrationEnabled = isVibrationEnabled(context, message);
            vibrationPattern = getVibrationPattern(context, message);
            sound = getSound(context, message);
            audioAttributes = getAudioAttributes(context, message);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; the getters used here declare no checked
            // exceptions.
            return null;
        }

        //If a channel is not found using this id, getNotificationChannel returns null.
        NotificationChannel channel = notificationManager.getNotificationChannel(id);

        //If we found a channel for this id already registered, return it.
        if (channel != null) return channel;

        //Otherwise build a new channel.
        channel = buildChannel(id, name, importance, desc, groupId, isBadgeEnabled,
                isLightsEnabled, lightColor, sound, audioAttributes, isVibrationEnabled, vibrationPattern);

        // buildChannel returns null only below Android 8.
        if (channel == null)return null;

        //Register the channel
        notificationManager.createNotificationChannel(channel);

        return channel;
    }

    /**
     * Builds and returns a {@link NotificationChannelGroup} for your notification channels to reside in based on parameters that are available in notification payload.
     *
     * @param context  Application {@link Context} to be used in order to access application's resources.
     * @param message  The {@link SPNSMessage} associated with the push notification content.
     * @param notificationManager -> You must obtain this from the system.
     *
     * @return The registered {@link NotificationChannelGroup} with the group id, a newly created one, or null if the group id or name is empty.
     */
    @Override
    public @Nullable
    NotificationChannelGroup buildNotificationChannelGroup(@NonNull Context context,
                                                           @NonNull SPNSMessage message,
                                                           @NonNull NotificationManager notificationManager) {
        // Both values are required; a RuntimeException from either getter yields null.
        final String groupId;
        final CharSequence groupName;
        try {
            groupId = getChannelGroupId(context, message);
            groupName = getChannelGroupName(context, message);
        } catch (RuntimeException e) {
            return null;
        }

        //Without a group id and name (null/empty string) no group can be built.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupName)) return null;

        // Stays null unless a registered group with the same id is found below.
        NotificationChannelGroup group = null;

        //Look for an already registered group with this id.
        if ((notificationManager.getNotificationChannelGroups() != null) && !notificationManager.getNotificationChannelGroups().isEmpty()) {
            // The lookup is by id only. A group registered earlier is returned with its existing
            // name, even if getChannelGroupName now gives another one. The manager's group list is
            // queried up to three times here.
            for (NotificationChannelGroup g : notificationManager.getNotificationChannelGroups()) {
                if (groupId.equals(g.getId())) {
                    group = g;
                    break;
                }
            }
        }

        // If none was found, create and register the group.
        if (group == null) {
            // Only ids that are not yet registered reach this point, so this method never
            // registers the same group twice.
            group = new NotificationChannelGroup(groupId, groupName);
            notificationManager.createNotificationChannelGroup(group);
        }

        // Either the registered group or the new one, never null at this point.
        return group;
    }

    /**
     * Main protected code that will generate the Notification from the parameters obtained from specific {@link SPNSMessage} push notification content.
     *
     * @param context                       Application {@link Context} to be used in order to access application's resources.
     * @param id                            The id of channel that the notification should be shown on.
     * @param title                         The content title, or null.
     * @param text                          The content text and ticker, or null.
     * @param smallIconRes                  The small icon resource or 0 for no small icon.
     * @param largeIcon                     The large icon or null for no large icon.
     * @param actions                       The {@link NotificationCompat.Action}s set to the notification or null to add no action buttons.
     * @param shouldPlaySound               If set, the supplied sound is used.
     * @param sound                         The sound to set, or null.
     * @param visibility                    If set, {@link NotificationCompat.Builder#setVisibility(int)}.
     * @param category                      If set, {@link NotificationCompat.Builder#setCategory(String)}.
     * @param color                         If set, {@link NotificationCompat.Builder#setColor(int)}.
     * @param group                         If set, sets the group.
     * @param groupSummary                  If set, sets if the notification is a group summary.
     * @param priority                      If set, sets {@link NotificationCompat.Builder#setPriority(int)}.
     * @param ongoing                       If set, sets {@link NotificationCompat.Builder#setOngoing(boolean)}.
     * @param defaults                      Sets {@link Notification#defaults}.
     * @param contentIntent                 A {@link PendingIntent} that will be launched when the user clicks on the notification or null.
     * @param style                         The collapsable {@link NotificationCompat.Style} of the notification or null to set the content text only.
     * @param requestId                     A tag identifying the push notification content the notification is to be shown for.
     * @param requestCode                   The request code of the content {@link PendingIntent}.
     * @param shouldShowSmallIcon           If not set, the small notification icon is hidden.
     * @param customContentView             If set, {@link NotificationCompat.Builder#setCustomContentView(RemoteViews)}.
     * @param customBigContentView          If set, {@link NotificationCompat.Builder#setCustomBigContentView(RemoteViews)}.
     * @param customHeadsUpContentView      If set, {@link NotificationCompat.Builder#setCustomHeadsUpContentView(RemoteViews)}.
     * @param badgeIconType                 If set, {@link NotificationCompat.Builder#setBadgeIconType(int)}.
     *
     * @return The {@link Notification} generated with the provided parameters.
     */
    private static Notification buildNotification(@NonNull Context context,
                                                  @Nullable String id,
                                                  @Nullable CharSequence title,
                                                  @Nullable CharSequence text,
                                                  int smallIconRes,
                                                  @Nullable Bitmap largeIcon,
                                                  @Nullable List<NotificationCompat.Action> actions,
                                                  boolean shouldPlaySound,
                                                  @Nullable Uri sound,
                                                  @Nullable Integer visibility,
                                                  @Nullable String category,
                                                  @Nullable Integer color,
                                                  @Nullable String group,
                                                  @Nullable Boolean groupSummary,
                                                  @Nullable Integer priority,
                                                  @Nullable Boolean ongoing,
                                                  int defaults,
                                                  @Nullable PendingIntent contentIntent,
                                                  @Nullable NotificationCompat.Style style,
                                                  @Nullable Long requestId,
                                                  int requestCode,
                                                  boolean shouldShowSmallIcon,
                                                  @Nullable RemoteViews customContentView,
                                                  @Nullable RemoteViews customBigContentView,
                                                  @Nullable RemoteViews customHeadsUpContentView,
                                                  @Nullable Integer badgeIconType) {
        NotificationCompat.Builder builder;
        // The id may be null. On Android 8 and later the channel must already be registered for
        // the notification to appear, which is why buildNotificationChannel exists as a separate
        // step.
        builder = new NotificationCompat.Builder(context, id);

        if (title != null) builder.setContentTitle(title);
        // The same text doubles as the ticker.
        if (text != null) {
            builder.setContentText(text);
            builder.setTicker(text);
        }
        // A resource id of 0 means no small icon, so the builder's icon stays unset.
        if (smallIconRes != 0) builder.setSmallIcon(smallIconRes);
        if (largeIcon != null) builder.setLargeIcon(largeIcon);
        // Actions are wrapped in list order, and a button's position decides which statistics
        // event it reports.
        if ((actions != null) && !actions.isEmpty()) {
            for (int i = 0; i < actions.size(); i++) {
                builder.addAction(createMeasurableAction(context, i, actions.get(i), requestId));
            }
        }
        // The custom sound is used only when shouldPlaySound is true; otherwise the Uri is
        // ignored.
        if (shouldPlaySound && (sound != null)) {
            builder.setSound(sound);
            defaults &= ~Notification.DEFAULT_SOUND;
        }

        if (visibility != null) {
            builder.setVisibility(visibility);
        }

        // An empty category is treated like null.
        if (!TextUtils.isEmpty(category)) {
            builder.setCategory(category);
        }

        if (color != null) {
            builder.setColor(color);
        }

        // An empty group is treated like null.
        if (!TextUtils.isEmpty(group)) {
            builder.setGroup(group);
        }

        if (groupSummary != null) {
            builder.setGroupSummary(groupSummary);
        }

        if (priority != null) {
            builder.setPriority(priority);
        }

        if (ongoing != null) {
            builder.setOngoing(ongoing);
        }

        // Every notification is dismissed when its content is tapped, whatever isOngoing returned.
        builder.setAutoCancel(true);

        if (customContentView != null) {
            builder.setCustomContentView(customContentView);
        }

        if (customBigContentView != null) {
            builder.setCustomBigContentView(customBigContentView);
        }

        if (customHeadsUpContentView != null) {
            builder.setCustomHeadsUpContentView(customHeadsUpContentView);
        }

        if (badgeIconType != null) {
            builder.setBadgeIconType(badgeIconType);
        }

        // The app's intent is not set directly. Tapping opens SPNSProxyActivity, which receives
        // the app's PendingIntent and the request id as extras.
        if (contentIntent != null) {
            Intent launchIntent = new Intent(context, SPNSProxyActivity.class);
            // NEW_TASK lets the activity start from a non-activity context. CLEAR_TOP brings an
            // existing SPNSProxyActivity to the top instead of stacking another one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, contentIntent);
            if (requestId != null) launchIntent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);

            PendingIntent launchPendingIntent;
            // The request code is the message's hash, so each message gets its own PendingIntent.
            // FLAG_ONE_SHOT allows a single send, and FLAG_UPDATE_CURRENT refreshes the extras
            // when a match already exists. Messages with equal hash codes share one PendingIntent,
            // and the later message's extras win.
            launchPendingIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(launchPendingIntent);
        }

        // On Android 8 and later, the channel's sound, vibration and lights apply instead of these
        // per-notification defaults.
        builder.setDefaults(defaults);

        if (style != null) {
            builder.setStyle(style);
        }

        // Always called; with a null request id this passes null, and no dismiss statistics are
        // sent.
        builder.setDeleteIntent(getDeleteIntent(context, requestId));

        Notification notification = builder.build();

        // The icon is hidden in the views of the already built Notification, so this must come
        // after build().
        if (!shouldShowSmallIcon) {
            hideNotificationSmallIcon(context, notification);
        }

        return notification;
    }

    /**
     * Main code that will generate the Notification.
     * The different notification parameters are obtained from specific {@link SPNSMessage} push notification content.
     *
     * @param context Application {@link Context} to be used in order to access application's resources.
     * @param message The {@link SPNSMessage} associated with the push notification content.
     * @return The {@link Notification} generated with the provided parameters, or null if a getter failed.
     */
    @Override
    public final @Nullable
    Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage message) throws InterruptedException {
        // Null when the message has no request id; then no statistics intents are attached to
        // actions, taps or dismissal.
        Long tag = message.getRequestId();
        // Same value as getNextId's default, derived from the message's hash code.
        int requestCode = message.hashCode();
        String id;
        CharSequence title;
        CharSequence text;
        int smallIcon;
        int defaults;
        PendingIntent contentIntent;
        Bitmap largeIcon;
        List<NotificationCompat.Action> actions;
        boolean shouldPlaySound;
        Uri sound;
        Integer visibility;
        String category;
        Integer color;
        String group;
        Boolean groupSummary;
        Integer priority;
        Boolean ongoing;
        boolean shouldShowSmallIcon;
        RemoteViews customContentView;
        RemoteViews customBigContentView;
        RemoteViews customHeadsUpContentView;
        Integer badgeIconType;
        NotificationCompat.Style style;
        // Every getter runs before anything is built, in this order. getDefaults calls
        // shouldPlaySound, shouldVibrate and shouldShowLights itself, so shouldPlaySound runs
        // twice per notification.
        try {
            id = getChannelId(context, message);
            title = getTitle(context, message);
            text = getText(context, message);
            smallIcon = getSmallIcon(context, message);
            defaults = getDefaults(context, message);
            contentIntent = getContentIntent(context, message);
            largeIcon = getLargeIcon(context, message);
            actions = getActions(context, message);
            shouldPlaySound = shouldPlaySound(context, message);
            sound = getCustomSound(context, message);
            visibility = getVisibility(context, message);
            category = getCategory(context, message);
            color = getColor(context, message);
            group = getGroup(context, message);
            groupSummary = isGroupSummary(context, message);
            priority = getPriority(context, message);
            ongoing = isOngoing(context, message);
            shouldShowSmallIcon = shouldShowSmallIcon(context, message);
            customContentView = getCustomContentView(context, message);
            customBigContentView = getCustomBigContentView(context, message);
            customHeadsUpContentView = getCustomHeadsUpContentView(context, message);
            badgeIconType = getBadgeIconType(context, message);
            // getStyle is only consulted on Android 4.1 and later; below that the notification
            // gets no style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                style = getStyle(context, message);
            } else {
                style = null;
            }
        } catch (RuntimeException e) {
            // A RuntimeException from any getter drops the notification. InterruptedException is
            // not caught and reaches the caller.
            return null;
        }
        return buildNotification(context, id, title, text, smallIcon, largeIcon, actions,
                                 shouldPlaySound, sound, visibility, category, color, group,
                                 groupSummary, priority, ongoing, defaults, contentIntent, style,
                                 tag, requestCode, shouldShowSmallIcon,
                                 customContentView, customBigContentView, customHeadsUpContentView,
                                 badgeIconType);
    }
}
