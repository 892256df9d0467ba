/*
 * Supplies default notification settings by answering the base builder's property callbacks from
 * an SPNSMessage and the app's own package metadata. Channel id and name both come from the app
 * label. The small icon prefers a drawable named ic_stat_notify and falls back to the launcher
 * icon. Sound is on, while lights, vibration and badge are off, and many optional properties
 * return null. The expanded style is a big picture when the message has an image URL and big text
 * otherwise. A tap opens the app's launch activity with the message fields copied into extras
 * under the LAUNCH_INTENT_FIELD keys.
 */
package com.zallavex.spns.client.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.Map;

public class BasicPushNotificationBuilder extends CustomPushNotificationBuilder {
    /**
     * These are the extra keys under which getContentIntent copies message fields into the launch
     * intent; the opened activity reads them back by these names.
     */
    public static final String LAUNCH_INTENT_FIELD_REQUEST_ID = "SPNS-Request-Id";
    public static final String LAUNCH_INTENT_FIELD_TEXT = "com.zallavex.spns.client.android.text";
    public static final String LAUNCH_INTENT_FIELD_TITLE = "com.zallavex.spns.client.android.title";
    public static final String LAUNCH_INTENT_FIELD_SUBTITLE = "com.zallavex.spns.client.android.subtitle";
    public static final String LAUNCH_INTENT_FIELD_IMAGE_URL = "com.zallavex.spns.client.android.imageUrl";
    public static final String LAUNCH_INTENT_FIELD_ORIGINAL_PRIORITY = "com.zallavex.spns.client.android.originalPriority";
    public static final String LAUNCH_INTENT_FIELD_PRIORITY = "com.zallavex.spns.client.android.priority";
    public static final String LAUNCH_INTENT_FIELD_SENT_TIME = "com.zallavex.spns.client.android.sentTime";
    public static final String LAUNCH_INTENT_FIELD_TIME_TO_LIVE = "com.zallavex.spns.client.android.ttl";
    public static final String LAUNCH_INTENT_FIELD_ENCRYPTED = "com.zallavex.spns.client.android.encryption";
    public static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = "com.zallavex.spns.client.android.extra";

    /**
     * getSmallIcon looks up a drawable with this name in the app's own package; if the app ships
     * one, it replaces the launcher icon as the small icon.
     */
    public static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";

    /**
     * Looks up the app's own ApplicationInfo with no extra flags and returns null if the package
     * lookup throws NameNotFoundException.
     */
    private ApplicationInfo getApplicationInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (SPNSLog.LOG_ENABLED) {
                String.format("Failed to get application info for package %s", packageName);
            }
        }

        return null;
    }

    /**
     * The app label serves as the channel id, the channel name and the fallback title.
     */
    private CharSequence getApplicationLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();

        return packageManager.getApplicationLabel(getApplicationInfo(context));
    }

    /**
     * The icon resource id from the app's metadata is used as the small-icon fallback and is
     * decoded for the large icon.
     */
    private int getLauncherIcon(Context context) {
        return getApplicationInfo(context).icon;
    }

    /**
     * A subtitle is returned only when the message has a non-empty title. A message with title ""
     * and subtitle "Sale" therefore gets no summary text in the big-picture style.
     */
    private CharSequence getSubtitle(Context context, SPNSMessage spnsMessage) {
        String subtitle = null;
        if (!TextUtils.isEmpty(spnsMessage.getTitle())) {
            subtitle = spnsMessage.getSubtitle();
        }
        return subtitle;
    }

    /**
     * The id depends only on the app label and not on the message, so every message built here
     * shares one channel.
     */
    @Override
    public String getChannelId(Context context, SPNSMessage spnsMessage) {
        return String.valueOf(getApplicationLabel(context));
    }

    @Override
    public String getChannelName(Context context, SPNSMessage spnsMessage) {
        return String.valueOf(getApplicationLabel(context));
    }

    @Override
    public String getChannelDescription(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public int getChannelColor(Context context, SPNSMessage spnsMessage) {
        return 0;
    }

    @Override
    public int getNotificationImportance(Context context, SPNSMessage spnsMessage) {
        // NotificationManager.IMPORTANCE_DEFAULT is returned from API level 24 (N) onward; older
        // versions get 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManager.IMPORTANCE_DEFAULT;
        }

        return 0;
    }

    @Override
    public boolean shouldShowLights(Context context, SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    public boolean isChannelLightsEnabled(Context context, SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    public boolean shouldVibrate(Context context, SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    public long[] getVibrationPattern(Context context, SPNSMessage spnsMessage) {
        // The empty pattern matches shouldVibrate and isVibrationEnabled, which both return false.
        return new long[0];
    }

    @Override
    public boolean isVibrationEnabled(Context context, SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    public boolean shouldPlaySound(Context context, SPNSMessage spnsMessage) {
        // Sound is the only alert switched on here, yet getSound and getCustomSound both return
        // null.
        return true;
    }

    @Override
    public String getCategory(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public boolean shouldShowSmallIcon(Context context, SPNSMessage spnsMessage) {
        return true;
    }

    @Override
    public int getSmallIcon(Context context, SPNSMessage spnsMessage) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when the package has no drawable of that name, and that 0
        // triggers the launcher-icon fallback.
        int smallIcon = resources.getIdentifier(NOTIFICATION_ICON_RESOURCE_NAME, "drawable", packageName);
        if (smallIcon != 0) {
            return smallIcon;
        }

        return getLauncherIcon(context);
    }

    @Override
    public Integer getBadgeIconType(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public CharSequence getTitle(Context context, SPNSMessage spnsMessage) throws InterruptedException {
        // A null or empty title falls back to the app label, so a message with title "" shows the
        // app's name.
        if (!TextUtils.isEmpty(spnsMessage.getTitle())) {
            return spnsMessage.getTitle();
        }
        return getApplicationLabel(context);
    }

    @Override
    public CharSequence getText(Context context, SPNSMessage spnsMessage) {
        // An empty text is turned into null rather than passed on as "".
        if (!TextUtils.isEmpty(spnsMessage.getText())) {
            return spnsMessage.getText();
        }
        return null;
    }

    @Override
    public List<NotificationCompat.Action> getActions(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public Integer getColor(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public Integer getVisibility(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public Integer getPriority(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public String getGroup(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public Boolean isGroupSummary(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public String getChannelGroupId(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public CharSequence getChannelGroupName(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public boolean isBadgeEnabled(Context context, SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    public Boolean isOngoing(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public AudioAttributes getAudioAttributes(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public Uri getSound(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public Uri getCustomSound(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public Bitmap getLargeIcon(Context context, SPNSMessage spnsMessage) throws InterruptedException {
        // The launcher icon resource is decoded into a new bitmap on every call.
        int launcherIcon = getLauncherIcon(context);
        return BitmapFactory.decodeResource(context.getResources(), launcherIcon);
    }

    /**
     * Fetches the big picture from the message's image URL. It is reached only through
     * createBigPictureStyle, which getStyle calls only when that URL is non-empty.
     */
    public Bitmap getNotificationImage(final Context context, SPNSMessage spnsMessage) {
        return SPNSImageUtil.getBigPictureBitmapFromUrl(context, spnsMessage.getImageUrl());
    }

    /**
     * The expanded view holds the title, the summary line from getSubtitle (present only when a
     * title exists) and the downloaded image.
     */
    private NotificationCompat.Style createBigPictureStyle(final Context context, SPNSMessage spnsMessage) throws InterruptedException {
        return new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(getTitle(context, spnsMessage))
                .setSummaryText(getSubtitle(context, spnsMessage))
                .bigPicture(getNotificationImage(context, spnsMessage));
    }

    private NotificationCompat.Style createBigTextStyle(final Context context, SPNSMessage spnsMessage) throws InterruptedException {
        // The expanded text is the subtitle, a newline, then the text. Subtitle "Sale" and text
        // "50% off" give "Sale\n50% off".
        StringBuilder text = new StringBuilder();

        if (!TextUtils.isEmpty(spnsMessage.getSubtitle())) {
            text.append(spnsMessage.getSubtitle());
            text.append("\n");
        }

        // Unlike the subtitle, the text is checked only for null, so an empty text still yields
        // the subtitle followed by a bare newline.
        if (spnsMessage.getText() != null) {
            text.append(spnsMessage.getText());
        }

        return new NotificationCompat.BigTextStyle()
                .setBigContentTitle(getTitle(context, spnsMessage))
                .bigText(text.toString());
    }

    @Override
    public NotificationCompat.Style getStyle(Context context, SPNSMessage spnsMessage) throws InterruptedException {
        // Any non-empty image URL selects the picture style, even if the image then fails to load.
        if (!TextUtils.isEmpty(spnsMessage.getImageUrl())) {
            return createBigPictureStyle(context, spnsMessage);
        }
        return createBigTextStyle(context, spnsMessage);
    }

    @Override
    public RemoteViews getCustomContentView(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public RemoteViews getCustomBigContentView(Context context, SPNSMessage spnsMessage) throws InterruptedException {
        return null;
    }

    @Override
    public RemoteViews getCustomHeadsUpContentView(Context context, SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public PendingIntent getContentIntent(Context context, SPNSMessage spnsMessage) {
        // Uses the app's launcher activity; if the package declares none, no PendingIntent is
        // built and null is returned.
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());

        if (launchIntent == null) {
            return null;
        }

        // Setting the message's data URI makes intents for different messages differ under
        // Intent.filterEquals, which PendingIntent uses to match existing entries.
        launchIntent.setData(spnsMessage.toDataUri());

        String text = spnsMessage.getText();
        if(text != null){
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_TEXT, text);
        }

        String title = spnsMessage.getTitle();
        if(title != null){
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_TITLE, title);
        }

        String subtitle = spnsMessage.getSubtitle();
        if(subtitle != null){
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_SUBTITLE, subtitle);
        }

        String imageUrl = spnsMessage.getImageUrl();
        if(imageUrl != null){
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_IMAGE_URL, imageUrl);
        }

        // The text fields and the boxed request id are added only when non-null, while the
        // priority, time, TTL and encryption values below are always added.
        Long requestId = spnsMessage.getRequestId();
        if (requestId != null) {
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
        }

        launchIntent.putExtra(LAUNCH_INTENT_FIELD_ORIGINAL_PRIORITY, spnsMessage.getOriginalPriority());
        launchIntent.putExtra(LAUNCH_INTENT_FIELD_PRIORITY, spnsMessage.getPriority());
        launchIntent.putExtra(LAUNCH_INTENT_FIELD_SENT_TIME, spnsMessage.getSentTime());
        launchIntent.putExtra(LAUNCH_INTENT_FIELD_TIME_TO_LIVE, spnsMessage.getTtl());
        launchIntent.putExtra(LAUNCH_INTENT_FIELD_ENCRYPTED, spnsMessage.isEncrypted());

        // Extra data is copied entry by entry into a nested Bundle of strings, and the bundle is
        // attached only when the map is non-empty, so readers must handle its absence.
        Map<String, String> extraData = spnsMessage.getExtraData();
        if(!extraData.isEmpty()) {
            Bundle extras = new Bundle();

            for(Map.Entry<String,String> entry : extraData.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }

            launchIntent.putExtra(LAUNCH_INTENT_FIELD_EXTRA_DATA, extras);
        }

        // The message's hashCode is the request code, giving each message its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching entry, FLAG_ONE_SHOT lets it fire
        // once, and FLAG_IMMUTABLE stops the sender's side from altering the intent.
        return PendingIntent.getActivity(context,
                spnsMessage.hashCode(),
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
