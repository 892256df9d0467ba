package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

/**
 * The preferences set for the application
 */
@SuppressWarnings("CharsetObjectCanBeUsed")
public abstract class SPNSGlobalPreferences extends SPNSBasePreferences {
    /**
     * The configuration key for the debug mode.
     */
    private static final String CONFIG_KEY_DEBUG = "debug";
    /**
     * The configuration key for the GCM Sender ID.
     */
    private static final String CONFIG_KEY_GCM_SENDER_ID = "gcmSender";
    /**
     * The configuration key for the SPNS application secret.
     */
    private static final String CONFIG_KEY_SPNS_APP_SECRET = "spnsSecret";
    /**
     * The key for the application version.
     */
    private static final String KEY_APP_VERSION = "appVersion";
    /**
     * The key for connection cache list
     */
    private static final String KEY_CONNECTION_CACHE_LIST = "connectionCacheList";
    /**
     * The key for the custom ping server.
     */
    private static final String KEY_CUSTOM_PING_SERVER = "customPingServer";
    /**
     * The key for the custom server.
     */
    private static final String KEY_CUSTOM_SERVER = "customServer";
    /**
     * The preference key for delivery statistics sending enabled
     */
    private static final String KEY_DELIVERY_STATISTICS_SENDING_ENABLED = "deliveryStatisticsSendingEnabled";
    /**
     * The key for the device secret.
     */
    private static final String KEY_DEVICE_SECRET = "deviceSecret";
    /**
     * The key to check if there is dirty data to be sent to SPNS server.
     */
    private static final String KEY_DIRTY_DATA = "dirty_data";
    /**
     * The key for the enabled flag.
     */
    private static final String KEY_ENABLED = "enabled";
    /**
     * The preference key for encryption
     */
    private static final String KEY_ENCRYPTION_ENABLED = "encryptionEnabled";
    /**
     * The preference key for the public key provided by SPNS server to be used for message encryption.
     */
    private static final String KEY_ENCRYPTION_REMOTE_PUBLIC_KEY = "encryptionRemotePublicKey";
    /**
     * The preference key for In App Messaging
     */
    private static final String KEY_IN_APP_ENABLED = "inAppEnabled";
    /**
     * The notification lights.
     */
    private static final String KEY_LIGHTS = "lights";
    /**
     * The preference key for location sending.
     */
    private static final String KEY_LOCATION_SENDING_ENABLED = "locationSendingEnabled";
    /**
     * The preference key for location updates.
     */
    private static final String KEY_LOCATION_UPDATES_ENABLED = "locationEnabled";
    /**
     * The quiet time enabled key.
     */
    private static final String KEY_QUIET_ENABLED = "quietTimeEnabled";
    /**
     * The registration id.
     */
    private static final String KEY_REGISTRATION_ID = "registrationId";
    /**
     * The registered sender IDs.
     */
    private static final String KEY_SENDER_IDS = "senderIds";
    /**
     * The notification sound.
     */
    private static final String KEY_SOUND = "sound";
    /**
     * The notification vibrate.
     */
    private static final String KEY_VIBRATE = "vibrate";
    /**
     * The name of the shared preferences.
     */
    private static final String SHARED_PREFERENCES_NAME = "SPNS client SDK for Android";
    /**
     * The legacy parcel file name.
     */
    private static final String OLD_FILE_NAME = "push.prefs";

    /**
     * Instantiates a new push preferences.
     *
     * @param context the context
     */
    public SPNSGlobalPreferences(@NonNull Context context) {
        // Migration runs inside the constructor, so subclass overrides of getMigrationClassLoader,
        // migratePreferences and migrateTask run before the subclass's own fields are initialized.
        super(context, SHARED_PREFERENCES_NAME);
        migrate(context);
    }

    /**
     * Null and empty stored values are both rejected; name is used only in the message, e.g. "The
     * GCM sender ID is not configured properly".
     */
    @NonNull
    private String getNonNullStringPreference(@NonNull String key, @NonNull String name) throws SPNSConfigurationException {
        String val = getString(key, null);
        if (val == null || val.length() == 0) {
            String message = String.format("The %s is not configured properly", name);
            throw new SPNSConfigurationException(message);
        }
        return val;
    }

    /**
     * Never returns null: a missing key yields the default empty list.
     */
    @NonNull
    private SPNSHTTPHeaderCacheList getSPNSHTTPHeaderCacheList() {
        Serializable serializable = getSerializable(KEY_CONNECTION_CACHE_LIST, new SPNSHTTPHeaderCacheList());
        // A stored value of another type is replaced with an empty list.
        if (serializable != null && serializable instanceof SPNSHTTPHeaderCacheList) {
            return (SPNSHTTPHeaderCacheList) serializable;
        }
        else {
            return new SPNSHTTPHeaderCacheList();
        }
    }

    /**
     * Order matters: keys imported from the legacy file are then cleaned by the removal steps, and
     * migrateTask sees the cleaned result. An exception in one step skips every later step,
     * including migrateTask.
     */
    private void migrate(@NonNull Context context) {
        try {
            migratePreferencesFromParcel(context);
            migratePreferencesRemoveBuilderParameters();
            migratePreferencesRemoveRegisteredSenderIds();
            migratePreferencesRemoveInvalidRegistrationId();
            migrateTask();
        }
        catch (Exception ignored) {
            // The migration hack, if failing, should do that silently.
        }
    }

    /**
     * A missing legacy file throws FileNotFoundException, which is an IOException, so this does
     * nothing once the file has been deleted after a successful import.
     */
    private synchronized void migratePreferencesFromParcel(@NonNull Context context) {
        boolean debug = isDebugEnabled();

        try (FileInputStream inputStream = context.openFileInput(OLD_FILE_NAME)) {
            byte[] data = SPNSIOUtil.getBytesFromStream(inputStream);
            parseAndProcessParcelData(context, data, debug);
        }
        catch (IOException ignored) {
        }
    }

    /**
     * Runs on every construction. It is harmless when the keys are already gone, because only
     * present keys are removed.
     */
    private synchronized void migratePreferencesRemoveBuilderParameters() {
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        final String[] preferences = new String[]{KEY_VIBRATE, KEY_SOUND, KEY_LIGHTS};
        migratePreferencesRemoveKeys(preferences);
    }

    /**
     * Only a stored id listed in SPNSConstants.INVALID_REGISTRATION_IDS is removed. A null or
     * empty id is left as it is.
     */
    private synchronized void migratePreferencesRemoveInvalidRegistrationId() {
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        final String[] obsolete = new String[]{KEY_REGISTRATION_ID};
        String registrationId = getRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            return;
        }
        else if (SPNSConstants.INVALID_REGISTRATION_IDS.contains(registrationId)) {
            migratePreferencesRemoveKeys(obsolete);
        }
    }

    /**
     * Sender ids are dropped unconditionally each time the preferences are created.
     */
    private synchronized void migratePreferencesRemoveRegisteredSenderIds() {
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        final String[] obsolete = new String[]{KEY_SENDER_IDS};
        migratePreferencesRemoveKeys(obsolete);
    }

    /**
     * The bundle uses the migration class loader so that values of custom types in the legacy data
     * can be resolved while reading.
     */
    private void parseAndProcessParcelData(@NonNull Context context, @NonNull byte[] data, boolean debug) {
        Parcel parcel = Parcel.obtain();
        try {
            ClassLoader classLoader = getMigrationClassLoader();
            Bundle bundle = new Bundle(classLoader);
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the data position at the end, so it must be reset before the
            // bundle can read anything.
            parcel.setDataPosition(0);
            bundle.readFromParcel(parcel);

            Set<String> keys = bundle.keySet();

            for (String key : keys) {
                if (key == null) continue;
                // Only these two flags are handled here (the dirty flag as setDirtyData keeps it). Any other key goes to
                // migratePreferences, which does nothing by default, so those values are lost
                // unless a subclass handles them.
                switch (key) {
                    case KEY_QUIET_ENABLED:
                        putBoolean(key, bundle.getBoolean(key));
                        break;
                    case KEY_DIRTY_DATA:
                        setDirtyData(bundle.getBoolean(key));
                        break;
                    default:
                        migratePreferences(key, bundle);
                }
            }
            // The file is deleted only after every key was handled and applied. A
            // RuntimeException, including one from a subclass callback, leaves the file for
            // another attempt.
            apply();
            context.deleteFile(OLD_FILE_NAME);
        }
        catch (RuntimeException ignored) {
            // Legacy data that cannot be read is skipped and the old file is kept.
        }
        finally {
            // Runs on success and on failure, so the obtained Parcel is always returned to the
            // pool.
            parcel.recycle();
        }
    }

    /**
     * A serialization failure is swallowed and the previously stored list stays in place.
     */
    private void setConnectionCacheList(@NonNull ArrayList<SPNSHTTPHeaderCache> value) {
        try {
            putSerializable(KEY_CONNECTION_CACHE_LIST, value);
            apply();
        }
        catch (IOException ignored) {
        }
    }

    /**
     * Get application version.
     *
     * @return the application version.
     */
    public long getAppVersion() {
        try {
            return getLong(KEY_APP_VERSION, 0L);
        }
        catch (ClassCastException e) {
            // The value may have been stored as an int, so try reading it that way.
            try {
                return getInt(KEY_APP_VERSION, 0);
            }
            catch (ClassCastException e2) {
                // Kind of nothing, we can't do anything about it.
                return 0;
            }
        }
    }

    /**
     * Get custom ping server.
     *
     * @return the custom ping server.
     */
    @Nullable
    public String getCustomPingServer() {
        return getString(KEY_CUSTOM_PING_SERVER, null);
    }

    /**
     * Get custom server.
     *
     * @return the custom server.
     */
    @Nullable
    public String getCustomServer() {
        return getString(KEY_CUSTOM_SERVER, null);
    }

    /**
     * Gets the device secret.
     *
     * @return the device secret.
     */
    @Nullable
    public String getDeviceSecret() {
        return getString(KEY_DEVICE_SECRET, null);
    }

    /**
     * @return the public key for encrypting messaging when talking with SPNS server.
     */
    @Nullable
    public String getEncryptionRemotePublicKey() {
        return getString(KEY_ENCRYPTION_REMOTE_PUBLIC_KEY, null);
    }

    /**
     * @return the GCM sender ID
     * @throws SPNSConfigurationException if missing
     */
    @NonNull
    public String getGCMSender() throws SPNSConfigurationException {
        return getNonNullStringPreference(CONFIG_KEY_GCM_SENDER_ID, "GCM sender ID");
    }

    /**
     * The class loader for migration. Override only if other than the system class loader is supposed to be used. Only
     * used when migration of parcelled data is needed.
     *
     * @return the class loader used in migration
     */
    public ClassLoader getMigrationClassLoader() {
        // Called from the constructor, so an override must not depend on subclass fields.
        return ClassLoader.getSystemClassLoader();
    }

    /**
     * The stored registration id. This may be null.
     *
     * @return the registration id
     */
    @Nullable
    public String getRegistrationId() {
        return getString(KEY_REGISTRATION_ID, null);
    }

    /**
     * Gets the connection header fields cache.
     *
     * @param url the URL.
     * @return the header fields for url.
     */
    @Nullable
    public SPNSHTTPHeaderCache getSPNSHTTPHeaderCache(@NonNull String url) {
        SPNSHTTPHeaderCacheList cacheList = getSPNSHTTPHeaderCacheList();
        // Returns null both for an empty cache and for a URL with no entry.
        if (cacheList.isEmpty()) {
            return null;
        }
        else {
            SPNSHTTPHeaderCache result = null;
            // A probe carrying only the URL is enough, because SPNSHTTPHeaderCache equality
            // compares URLs only.
            SPNSHTTPHeaderCache cache = new SPNSHTTPHeaderCache();
            cache.setUrl(url);
            int index = cacheList.indexOf(cache);
            if (index != -1) {
                result = cacheList.get(index);
            }
            else {
                result = null;
            }
            return result;
        }
    }

    /**
     * Gets the SPNS secret.
     *
     * @return the SPNS secret.
     * @throws SPNSConfigurationException when the SPNS protocol has not been configured.
     */
    @NonNull
    public String getSPNSSecret() throws SPNSConfigurationException {
        return getNonNullStringPreference(CONFIG_KEY_SPNS_APP_SECRET, "SPNS application secret");
    }

    /**
     * Get the SPNS Configuration object
     *
     * @return The configuration
     * @throws SPNSConfigurationException if something was wrong with the set configuration
     */
    public SPNSConfiguration getSpnsConfiguration() throws SPNSConfigurationException {
        // The sender ID is checked first, so its error is the one reported when both values are
        // missing.
        SPNSConfiguration configuration = new SPNSConfiguration();
        configuration.setGcmSender(getGCMSender());
        configuration.setSpnsSecret(getSPNSSecret());
        configuration.setDebug(isDebugEnabled());
        return configuration;
    }

    /**
     * Checks if dirty data flag is set.
     *
     * @return true, if there is data to be sent to SPNS server.
     */
    public boolean hasDirtyData() {
        // Only the presence of the key matters. setDirtyData(false) removes the key instead of
        // storing false.
        return isSet(KEY_DIRTY_DATA);
    }

    /**
     * Checks if the location updates are enabled for the application.
     *
     * @return true, if location updates are enabled.
     */
    public boolean isAutomaticLocationUpdatesEnabled() {
        return getBoolean(KEY_LOCATION_UPDATES_ENABLED, false);
    }

    /**
     * Checks if debug is enabled.
     *
     * @return true, if debug is enabled.
     */
    public boolean isDebugEnabled() {
        return getBoolean(CONFIG_KEY_DEBUG, false);
    }

    /**
     * Checks if delivery statistics sending is enabled. Defaults to true.
     *
     * @return true is to be enabled.
     */
    public boolean isDeliveryStatisticsSendingEnabled() {
        return getBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, true);
    }

    /**
     * Checks if encryption is enabled
     *
     * @return null if not configured, or TRUE if enabled, FALSE if explicitly disabled
     */
    @Nullable
    public Boolean isEncryptionEnabled() {
        // Three states: null when never set, otherwise the stored flag.
        return isSet(KEY_ENCRYPTION_ENABLED) ? getBoolean(KEY_ENCRYPTION_ENABLED, false) : null;
    }

    /**
     * Checks if In App Messaging is enabled. Defaults to true.
     *
     * @return true is to be displayed.
     */
    public boolean isInAppEnabled() {
        return getBoolean(KEY_IN_APP_ENABLED, true);
    }

    /**
     * Checks if location sending is enabled.
     *
     * @return true, if location sending is enabled.
     */
    public boolean isLocationSendingEnabled() {
        // Defaults to true, whereas automatic location updates default to false.
        return getBoolean(KEY_LOCATION_SENDING_ENABLED, true);
    }

    /**
     * Checks if the push is enabled for the application.
     *
     * @return true, if push is enabled.
     */
    public boolean isPushEnabled() {
        return getBoolean(KEY_ENABLED, false);
    }

    /**
     * A callback called when a serialized field is migrated.
     *
     * @param appKey this is the application deduced key.
     * @param data   the deserialized data value.
     */
    public void migratePreferences(@SuppressWarnings("unused") String appKey, @SuppressWarnings("unused") Bundle data) { }

    /**
     * A callback called after the built-in migrations each time the preferences
     * are created. Here you may wish to perform some operations like modifying
     * shared preferences or the data storage.
     * For example, you can call {@link #migratePreferencesRemoveKeys(String[])}
     * with the old preference keys that you wish to clean up.
     */
    public void migrateTask() {
    }

    /**
     * A method to remove the obsolete keys from the preferences. Really used for the library updates.
     *
     * @param keys the keys to be removed
     */
    public synchronized void migratePreferencesRemoveKeys(String[] keys) {
        // A null array throws NullPointerException. apply runs once, even when no key was present.
        for (String key : keys) {
            if (isSet(key)) {
                this.remove(key);
            }
        }

        apply();
    }

    /**
     * Sets the automatic location updates for application.
     *
     * @param enabled the flag indicating whether the location updates are to be enabled.
     */
    public void setAutomaticLocationUpdates(boolean enabled) {
        putBoolean(KEY_LOCATION_UPDATES_ENABLED, enabled);
        apply();
    }

    /**
     * Sets the application version.
     *
     * @param appVersion the application version.
     */
    public void setAppVersion(long appVersion) {
        putLong(KEY_APP_VERSION, appVersion);
        apply();
    }

    /**
     * Sets the custom ping server.
     *
     * @param customPingServer the custom ping server.
     */
    public void setCustomPingServer(@Nullable String customPingServer) {
        String host = getCustomPingServer();
        if (TextUtils.isEmpty(customPingServer) || !customPingServer.equals(host)) {
            setDeviceSecret(null);
        }
        // An empty string is treated like null: the key is removed, so the getter returns null
        // rather than "".
        if (!TextUtils.isEmpty(customPingServer)) {
            putString(KEY_CUSTOM_PING_SERVER, customPingServer);
        }
        else {
            remove(KEY_CUSTOM_PING_SERVER);
        }
        apply();
    }

    /**
     * Sets the custom server.
     *
     * @param customServer the custom server.
     */
    public void setCustomServer(@Nullable String customServer) {
        // Any change of server, including clearing it, drops the device secret. For example, "a"
        // followed by "a" keeps the secret, while "a" followed by null clears it.
        String host = getCustomServer();
        if (TextUtils.isEmpty(customServer) || !customServer.equals(host)) {
            setDeviceSecret(null);
        }
        // An empty string is treated like null and removes the key.
        if (!TextUtils.isEmpty(customServer)) {
            putString(KEY_CUSTOM_SERVER, customServer);
        }
        else {
            remove(KEY_CUSTOM_SERVER);
        }
        apply();
    }

    /**
     * Enable or disable the delivery statistics sending
     *
     * @param enabled the flag indicating whether the delivery statistics sending should be enabled
     */
    public void setDeliveryStatisticsSendingEnabled(boolean enabled) {
        putBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, enabled);
        apply();
    }

    /**
     * Sets the device secret.
     *
     * @param deviceSecret the device secret.
     */
    public void setDeviceSecret(@Nullable String deviceSecret) {
        putString(KEY_DEVICE_SECRET, deviceSecret);
        apply();
    }

    /**
     * Sets the data dirty flag.
     *
     * @param dirty set the dirty flag with this.
     */
    public void setDirtyData(boolean dirty) {
        // False removes the key instead of storing false, because hasDirtyData tests presence
        // only.
        if (dirty) {
            putBoolean(KEY_DIRTY_DATA, true);
        }
        else {
            remove(KEY_DIRTY_DATA);
        }
        apply();
    }

    /**
     * Enable or disable message encryption
     *
     * @param enabled the flag indicating whether message encryption is enabled.
     */
    public void setEncryptionEnabled(@Nullable Boolean enabled) {
        putBoolean(KEY_ENCRYPTION_ENABLED, enabled);
        apply();
    }

    /**
     * Set the provided public key to this preference. The argument needs to be an JSON-ized public key.
     *
     * @param remotePublicKey the public key provided by SPNS server.
     */
    public void setEncryptionRemotePublicKey(@Nullable String remotePublicKey) {
        putString(KEY_ENCRYPTION_REMOTE_PUBLIC_KEY, remotePublicKey);
        apply();
    }

    /**
     * Enable or disable In App Messaging
     *
     * @param enabled the flag indicating whether In App Messaging is enabled
     */
    public void setInAppEnabled(boolean enabled) {
        putBoolean(KEY_IN_APP_ENABLED, enabled);
        apply();
    }

    /**
     * Sets whether location (latitude/longitude) is included in push requests.
     *
     * @param enabled if true, send location coordinates with push requests.
     */
    public void setLocationSendingEnabled(boolean enabled) {
        putBoolean(KEY_LOCATION_SENDING_ENABLED, enabled);
        apply();
    }

    /**
     * Sets the push enabled for application.
     *
     * @param enabled the flag indicating whether the push is to be enabled.
     */
    public void setPushEnabled(boolean enabled) {
        putBoolean(KEY_ENABLED, enabled);
        apply();
    }

    /**
     * Sets the registration id.
     *
     * @param id the new registration id.
     */
    public void setRegistrationId(String id) {
        putString(KEY_REGISTRATION_ID, id);
        apply();
    }

    /**
     * Sets the SPNS configuration.
     *
     * @param configuration the configuration.
     * @throws SPNSConfigurationException when the configuration is empty.
     */
    public void setSPNSConfiguration(@NonNull SPNSConfiguration configuration) throws SPNSConfigurationException {
        String gcm = configuration.getGcmSender();
        String spns = configuration.getSpnsSecret();
        // Validation happens before any write, so a rejected configuration leaves the stored
        // values unchanged.
        if (TextUtils.isEmpty(gcm) || TextUtils.isEmpty(spns)) {
            throw new SPNSConfigurationException("Configuration must have GCM Sender ID and SPNS Secret.");
        }
        // The old secret is read before it is overwritten. The device secret is dropped when the
        // app secret changes, and also on first configuration, when there is no old secret.
        String oldSecret = getString(CONFIG_KEY_SPNS_APP_SECRET, null);
        putString(CONFIG_KEY_GCM_SENDER_ID, gcm);
        putString(CONFIG_KEY_SPNS_APP_SECRET, spns);
        putBoolean(CONFIG_KEY_DEBUG, configuration.isDebug());
        if (!spns.equals(oldSecret)) {
            remove(KEY_DEVICE_SECRET);
        }
        apply();
    }

    /**
     * Sets the header fields for url.
     *
     * @param fields the header fields.
     */
    public void setSPNSHTTPHeaderCache(@NonNull SPNSHTTPHeaderCache fields) {
        // Any entry with the same URL is replaced, so each URL appears at most once and the most
        // recently set entry is last.
        SPNSHTTPHeaderCacheList newCache = getSPNSHTTPHeaderCacheList();
        int index = newCache.indexOf(fields);
        if (index != -1) {
            newCache.remove(index);
        }
        newCache.add(fields);
        setConnectionCacheList(newCache);
    }
}
