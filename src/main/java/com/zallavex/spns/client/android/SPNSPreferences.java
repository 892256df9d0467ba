package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A collection of SPNS preferences using Android's {@code SharedPreferences} storage.
 */
public class SPNSPreferences extends SPNSGlobalPreferences {

    private static final String KEY_LAST_FULL_SYNC_DATE = "lastFullSyncDate";
    private static final String KEY_LAST_PING_DATE = "lastPingDate";
    private static final String KEY_LAST_RECEIVE_DATE = "lastReceiveDate";
    private static final String KEY_NOTIFICATION_BUILDER = "notificationBuilder";
    private static final String KEY_QUIET_ENABLED = "quietTimeEnabled";
    private static final String KEY_QUIET_START = "quietStartTime";
    private static final String KEY_QUIET_END = "quietEndTime";
    private static final String KEY_QUIET_ZONE = "quietTimeZone";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_ADVERTISING_ID = "advertisingId";

    /**
     * A holder for a {@code SPNSPreferences} instance.
     */
    private static SPNSPreferences sInstance;

    /**
     * Returns a {@code SPNSPreferences} instance. Subsequent calls will return the same instance.
     *
     * @param context the application context
     * @return a {@code SPNSPreferences} instance
     */
    public synchronized static SPNSPreferences getInstance(Context context) {
        // The first caller's context builds the single instance. Contexts passed on later calls
        // are ignored.
        if (sInstance == null) {
            sInstance = new SPNSPreferences(context);
        }
        return sInstance;
    }

    /**
     * Constructor.
     *
     * @param context the application context
     */
    private SPNSPreferences(Context context) {
        super(context);

    }

    /**
     * Migrates quiet time preferences to the new format from the legacy format.
     */
    private synchronized void migratePreferencesQuietTime() {

        // Legacy quiet time stored start and end as epoch milliseconds in longs. The current
        // format stores minutes of the day as ints.
        boolean log = isDebugEnabled();
        boolean quietEnabled = getBoolean(KEY_QUIET_ENABLED, false);

        // Test if quiet time fields are in the legacy format
        if (quietEnabled) {
            try {
                // getLong on a stored int throws ClassCastException, which is how values already
                // in the new format are recognised.
                long quietStart = getLong(KEY_QUIET_START, 0);
                long quietEnd = getLong(KEY_QUIET_END, 0);

                // A day has 1440 minutes, so a larger value cannot be a minute of the day and is
                // read as legacy milliseconds. For example, 1441 or a full timestamp gets
                // converted, while 1440 is left alone.
                if (quietStart > 1440L || quietEnd > 1440L) {
                    // Values are invalid in the new format, so probably have the old format

                    // Try to convert the values to the new format
                    Calendar calendar = Calendar.getInstance();

                    // Calendar.getInstance uses the default time zone, which decides the clock
                    // time taken from each timestamp.
                    calendar.setTimeInMillis(quietStart);
                    SPNSClockTime quietStartTime = new SPNSClockTime(calendar);

                    calendar.setTimeInMillis(quietEnd);
                    SPNSClockTime quietEndTime = new SPNSClockTime(calendar);

                    SPNSQuietTime quietTime = new SPNSQuietTime(quietStartTime, quietEndTime);

                    if (log)
                        String.format("Migrating quiet time: the device won't receive push messages from %s " +
                                "to %s.", quietStartTime, quietEndTime);

                    // Save the new value
                    setQuietTime(quietTime);
                    apply();
                }
            } catch (ClassCastException e) {
                // If cast failed, the values are already in new format => Do nothing
            }
        }

        // Remove quiet time zone setting
        migratePreferencesRemoveKeys(new String[]{KEY_QUIET_ZONE});
    }

    /**
     * Migrates too long tag names by removing tags with too long names.
     */
    private synchronized void migratePreferencesRemoveTooLongTags() {
        // getTags returns a copy, so removing through the iterator leaves the stored set unchanged
        // until setTags.
        Set<String> tags = getTags();

        boolean changed = false;

        for (Iterator<String> iterator = tags.iterator(); iterator.hasNext(); ) {

            String tag = iterator.next();

            try {
                SPNSRegistrationEditorImplementation.validateTag(tag);
            } catch (SPNSTagNameTooLongException e) {
                if (SPNSLog.LOG_ENABLED)
                    String.format("Migrating tag names: tag name exceeds %d characters, removing: %s", e.getTagNameLengthLimit(), tag);
                iterator.remove();
                changed = true;
            }
        }

        // Save the filtered tags if any of them were removed
        if (changed) {
            // The set is rewritten and data marked dirty only when a tag was actually removed.
            setTags(tags);
            setDirtyData(true);
        }
    }

    /**
     * Validates whether the given class can be used as a push notification builder.
     *
     * @param clazz the class to check
     * @return the class, if it passes the check, else {@code null}
     */
    private Class<? extends PushNotificationBuilder> validatePushNotificationBuilder(Class<?> clazz) {
        // Accepts only concrete PushNotificationBuilder subtypes, so later newInstance calls never
        // meet an abstract class. The unchecked cast holds because of the isAssignableFrom check.
        if (PushNotificationBuilder.class.isAssignableFrom(clazz) &&
                !Modifier.isAbstract(clazz.getModifiers()))
            return (Class<? extends PushNotificationBuilder>) clazz;
        return null;
    }

    /**
     * Disables quiet time.
     */
    public void disableQuietTime() {
        // Start and end are removed, not kept, so enabling again requires new values through
        // setQuietTime.
        putBoolean(KEY_QUIET_ENABLED, false);
        remove(KEY_QUIET_START);
        remove(KEY_QUIET_END);
        apply();
    }

    /**
     * Returns the advertising identifier.
     *
     * @return the advertising id or {@code null} if not set
     */
    public String getAdvertisingId() {
        return getString(KEY_ADVERTISING_ID, null);
    }

    /**
     * @return the last successful full synchronization date or {@code null}
     */
    public Date getLastFullSyncDate() {
        return getDate(KEY_LAST_FULL_SYNC_DATE, null);
    }

    /**
     * @return the last successful ping date or {@code null}
     */
    public Date getLastPingDate() {
        return getDate(KEY_LAST_PING_DATE, null);
    }

    /**
     * @return the last push message receive date or {@code null}
     */
    public Date getLastReceiveDate() {
        return getDate(KEY_LAST_RECEIVE_DATE, null);
    }

    @Override
    public ClassLoader getMigrationClassLoader() {
        return new SPNSMigrationClassLoader();
    }

    /**
     * Returns the class used for building push notifications.
     */
    public Class<? extends PushNotificationBuilder> getPushNotificationBuilder() {
        // The builder is stored as a class name. A missing, unloadable or non-concrete class gives
        // BasicPushNotificationBuilder, so this never returns null.
        String klassName = getString(KEY_NOTIFICATION_BUILDER, null);
        if (klassName == null)
            return BasicPushNotificationBuilder.class;

        Class<? extends PushNotificationBuilder> klass;
        try {
            klass = validatePushNotificationBuilder(Class.forName(klassName));
            if (klass != null)
                return klass;

            if (SPNSLog.LOG_ENABLED)
                String.format("Push notification builder class is invalid: %s", klassName);
        } catch (ClassNotFoundException e) {
            if (SPNSLog.LOG_ENABLED)
                String.format("Push notification builder class not found: %s", klassName);
        }

        return BasicPushNotificationBuilder.class;
    }

    /**
     * Returns the quiet time saved on the device.
     */
    public SPNSQuietTime getQuietTime() {

        // Values are read as ints in minutes of the day. Legacy long values must be migrated
        // before this runs.
        if (getBoolean(KEY_QUIET_ENABLED, false)) {

            int quietStartMinutes = getInt(KEY_QUIET_START, 0);
            int quietEndMinutes = getInt(KEY_QUIET_END, 0);

            SPNSClockTime quietStartTime = new SPNSClockTime(quietStartMinutes);
            SPNSClockTime quietEndTime = new SPNSClockTime(quietEndMinutes);

            return new SPNSQuietTime(quietStartTime, quietEndTime);

        } else {
            return null;
        }
    }

    /**
     * @return all the tags saved on the device
     */
    public Set<String> getTags() {
        // A copy is returned so callers can modify it freely. A missing key gives an empty set,
        // never null.
        Set<String> set = getStringSet(KEY_TAGS, null);
        if (set != null)
            return new HashSet<>(set);
        else
            return new HashSet<>(0);
    }

    @Override
    public void migratePreferences(String key, Bundle preferences) {
        Object value;

        // Called once per key of the legacy Bundle. Keys not listed here are skipped.
        switch (key) {
            case KEY_TAGS:
                // Legacy tags were a string array, and duplicates collapse into one entry in the
                // set.
                value = preferences.getStringArray(key);
                if (value != null)
                    putStringSet(key, new HashSet<>(Arrays.asList((String[]) value)));
                break;
            case KEY_NOTIFICATION_BUILDER:
                // Copy builder class from special parcel set by our custom class loader
                Class<? extends PushNotificationBuilder> klass = SPNSMigrationParcelable.migratedPushNotificationBuilderClass;
                String oldName = SPNSMigrationParcelable.originalPushNotificationBuilderClassName;
                if (oldName == null)
                    oldName = "unknown class";
                if (klass != null) {
                    if (isDebugEnabled()) {
                        String newName = klass.getName();
                        if (!newName.equals(oldName)) {
                            String.format("The push notification builder class has been changed from %s to %s.", oldName, newName);
                        }
                    }
                    setPushNotificationBuilder(klass);
                } else {
                    if (isDebugEnabled())
                        String.format("Failed to migrate the push notification builder class from the old-style preferences file: %s", oldName);
                }
                break;
            case KEY_QUIET_START:
            case KEY_QUIET_END:
                // Legacy quiet times are copied unchanged as longs. migratePreferencesQuietTime
                // later converts them to minutes of the day.
                @SuppressWarnings("deprecation") long longValue = preferences.getLong(key);
                putLong(key, longValue);
                break;
            default:
                break;
        }
    }

    @Override
    public void migrateTask() {
        migratePreferencesQuietTime();
        migratePreferencesRemoveTooLongTags();
    }

    /**
     * Saves the advertising identifier.
     *
     * @param advertisingId the first advertising id
     */
    public void setAdvertisingId(String advertisingId) {
        putString(KEY_ADVERTISING_ID, advertisingId);
        apply();
    }

    /**
     * Saves the current date as the most recent full synchronization date.
     */
    public void setLastFullSyncDate() {
        putCurrentDate(KEY_LAST_FULL_SYNC_DATE);
        apply();
    }

    /**
     * Saves the current date as the most recent ping date.
     */
    public void setLastPingDate() {
        putCurrentDate(KEY_LAST_PING_DATE);
        apply();
    }

    /**
     * Saves the current date as the most recent push message receive date.
     */
    public void setLastReceiveDate() {
        putCurrentDate(KEY_LAST_RECEIVE_DATE);
        apply();
    }

    /**
     * Sets the push notification builder.
     *
     * @param klass the class to use as the push notification builder
     */
    public void setPushNotificationBuilder(Class<? extends PushNotificationBuilder> klass) {
        // Null stores NoPushNotificationBuilder rather than clearing the key, so
        // getPushNotificationBuilder will not fall back to the basic builder.
        if (klass == null)
            klass = NoPushNotificationBuilder.class;
        putString(KEY_NOTIFICATION_BUILDER, klass.getName());
        apply();
    }

    /**
     * Set a quiet time on the device to which no push messages are received.
     */
    public void setQuietTime(SPNSQuietTime quietTime) {
        // Stored as minutes of the day in ints, the format getQuietTime reads.
        int quietStart = quietTime.getStart().toMinutesOfDay();
        int quietEnd = quietTime.getEnd().toMinutesOfDay();

        putInt(KEY_QUIET_START, quietStart);
        putInt(KEY_QUIET_END, quietEnd);
        putBoolean(KEY_QUIET_ENABLED, true);
        apply();
    }

    /**
     * Saves all the tags on the device.
     *
     * @param tags the tags to save
     */
    public void setTags(Set<String> tags) {
        putStringSet(KEY_TAGS, tags);
        apply();
    }

    /**
     * A class that can handle any parcel data and does not keep a reference to the data.
     */
    public static class SPNSMigrationParcelable implements Parcelable {

        public static final Parcelable.Creator<SPNSMigrationParcelable> CREATOR =
                new Parcelable.Creator<SPNSMigrationParcelable>() {

                    @Override
                    public SPNSMigrationParcelable createFromParcel(Parcel source) {
                        // The parcel contents are ignored, so every legacy parcelable in the
                        // Bundle unparcels to an empty placeholder.
                        return new SPNSMigrationParcelable();
                    }

                    @Override
                    public SPNSMigrationParcelable[] newArray(int size) {
                        return new SPNSMigrationParcelable[0];
                    }

                };


        /**
         * A holder for get build class for {@code SPNSMigrationParcelable} instances in the readParcelable call.
         */
        public static Class<? extends PushNotificationBuilder> migratedPushNotificationBuilderClass;
        /**
         * A holder for name of class on {@code SPNSMigrationParcelable} instances in the readParcelable call.
         */
        public static String originalPushNotificationBuilderClassName;

        private SPNSMigrationParcelable() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only used to read legacy data; writing one back is refused.
            throw new UnsupportedOperationException("Writing is not supported.");
        }

    }

    /**
     * A class loader specifically constructed to keep track of any push notification builder classes loaded and replace them with
     * {@link SPNSMigrationParcelable}.
     */
    public class SPNSMigrationClassLoader extends ClassLoader {

        public SPNSMigrationClassLoader() {
            // Delegates to the loader of the SDK classes so builder classes can still be resolved.
            super(PushNotificationBuilder.class.getClassLoader());
        }

        @Override
        public Class<SPNSMigrationParcelable> loadClass(String name, boolean resolve) {
            Class<?> loaded = null;

            // Store the old class name for logging and for parsing into Class<PushNotificationBuilder>
            SPNSMigrationParcelable.originalPushNotificationBuilderClassName = name;

            // First attempt to load the original class. This is problematic if the SPNS SDK has been updated and the class no longer exist.
            try {
                loaded = super.loadClass(name, resolve);
            } catch (ClassNotFoundException e) {
                // Well, that was expected
            }

            // If no luck loading original and class name starts with hu.sanomamedia...
            if (loaded == null) {
                String sdkPackage = PushNotificationBuilder.class.getPackage().getName() + ".";

                // The legacy prefix is 32 characters long, so substring(32) keeps what follows it:
                // prefix + "X" becomes sdkPackage + "X".
                if (name.startsWith("hu.sanomamedia.spns.android.gcm.")) {
                    // if so, try to replace it with current package
                    String otherName = sdkPackage + name.substring(32);
                    try {
                        loaded = super.loadClass(otherName, false);
                    } catch (ClassNotFoundException e) {
                        // Well, that was expected
                    }
                }
            }

            // At this point loaded either contains the push notification builder for failed/successful load
            if (loaded != null) {
                // Only a concrete builder class is recorded. Any other class loaded here leaves
                // the field as it was.
                Class<? extends PushNotificationBuilder> builder = validatePushNotificationBuilder(loaded);
                if (builder != null)
                    SPNSMigrationParcelable.migratedPushNotificationBuilderClass = builder;
            }

            return SPNSMigrationParcelable.class;
        }
    }
}
