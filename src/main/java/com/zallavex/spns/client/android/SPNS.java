package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Public API of the SPNS SDK.
 */
public abstract class SPNS {
    /**
     * Process-wide singleton. It is read and written only inside the synchronized static
     * getInstance methods, which all lock on the SPNS class.
     */
    private static SPNS instance;
    /**
     * Name of the properties file the current instance came from, or null when it came from an
     * explicit configuration.
     */
    private static String usedPropertiesFileName;

    /**
     * Gets the instance of SPNS, configured from "spns.properties" if no instance exists yet.
     *
     * @param context The application {@link Context} to be used in order to obtain the SPNS configuration.
     * @return The instance of {@link SPNSEngine} used to access SPNS API functionalities.
     * @throws SPNSConfigurationException If the configuration cannot be obtained.
     */
    public static synchronized SPNS getInstance(Context context) throws SPNSConfigurationException {
        // Any existing instance is returned, even one created from another file or from an
        // explicit configuration. "spns.properties" is read only when no instance exists yet.
        if (instance == null) {
            return getInstance(context, "spns.properties");
        } else {
            return instance;
        }
    }

    /**
     * Gets the instance of SPNS.
     * A new instance is created if none exists yet or if another properties file was used before.
     *
     * @param context The application {@link Context} to be used in order to obtain the SPNS configuration.
     * @param spnsDefaultPropertiesFileName The properties file name to obtain the SPNS configuration from.
     * @return The instance of {@link SPNSEngine} used to access SPNS API functionalities.
     * @throws SPNSConfigurationException If the configuration cannot be obtained.
     */
    public static synchronized SPNS getInstance(Context context, String spnsDefaultPropertiesFileName) throws SPNSConfigurationException {
        // The file is reloaded only when its name changes; the same name keeps the instance even
        // if the file's contents changed. A null file name throws NullPointerException here.
        if ((instance == null) || (!spnsDefaultPropertiesFileName.equals(usedPropertiesFileName))) {
            // The configuration is read before any field changes, so if reading throws, the
            // previous instance and file name stay in place.
            SPNSConfiguration config = SPNSConfiguration.fromProperties(context, spnsDefaultPropertiesFileName);
            usedPropertiesFileName = spnsDefaultPropertiesFileName;
            instance = new SPNSEngine(context, config);
        }
        return instance;
    }

    /**
     * Gets the instance of SPNS.
     * A new instance is created if none exists yet or if the configuration differs from the stored one.
     *
     * @param context The application {@link Context} to be used in order to obtain the SPNS configuration.
     * @param config The SPNS configuration to use. Compared with the stored configuration using {@link SPNSConfiguration#equals(Object)}.
     * @return The instance of {@link SPNSEngine} used to access SPNS API functionalities.
     * @throws SPNSConfigurationException If the configuration is invalid.
     */
    public static synchronized SPNS getInstance(Context context, SPNSConfiguration config) throws SPNSConfigurationException {
        // The new configuration is compared with the one held in preferences, not with anything
        // kept on the current instance.
        SPNSGlobalPreferences preferences = SPNSPreferences.getInstance(context);

        // An equal configuration keeps the existing instance, so repeated calls with the same
        // values do not recreate the engine. When an instance exists, a null config throws
        // NullPointerException.
        if ((instance == null) || (!config.equals(preferences.getSpnsConfiguration()))) {
            // Clearing the file name makes the next getInstance(Context, String) call reload,
            // whatever file it names.
            usedPropertiesFileName = null;
            instance = new SPNSEngine(context, config);
        }

        return instance;
    }

    /**
     * Gets the deviceSecret that is used by the SDK.
     *
     * @return The device secret or null if no device is registered.
     */
    public abstract @Nullable String getDeviceSecret();

    /**
     * Gets the registrationId that is used by the SDK.
     *
     * @return The registration id or null if no device is registered.
     */
    public abstract @Nullable String getRegistrationId();

    /**
     * Gets the version code of the SDK.
     *
     * @return The version code.
     */
    public abstract int getVersionCode();

    /**
     * Gets the version name of the SDK.
     *
     * @return The version name.
     */
    public abstract String getVersionName();

    /**
     * Checks if the device is still registered on SPNS.
     *
     * @param listener The task-specific listener to handle the completion or failure of the ping task. You can pass null for this argument if no specific ping completion handling action is needed.
     */
    public abstract void ping(SPNSTaskListener listener);

    /**
     * Same as {@link #ping(SPNSTaskListener)}, but assuming a null ping task listener.
     */
    public abstract void ping();

    /**
     * Sends a delivery statistic message to the SPNS server.
     *
     * @param requestId The delivery tracker associated to the push notification content related to the statistics event to be sent.
     * @param event     The delivery statistics event to be sent.
     */
    public abstract void sendDeliveryStatistics(Long requestId, SPNSDeliveryStatisticsEvent event);

    /**
     * Starts editing the registration of the device.
     *
     * @return The registration editor.
     */
    public abstract SPNSRegistrationEditor editRegistration();

    /**
     * Gets the list of tags for this device from local preferences.
     *
     * @return The set of tags.
     */
    public abstract Set<String> getTags();

    /**
     * Gets the list of tags registered with local device.
     *
     * @param listener A listener with which a list of tags associated with the current device's registrationId can be obtained from SPNS.
     */
    public abstract void getServerTags(SPNSTagsRetrieverListener listener);

    /**
     * Sends the location to the SPNS server.
     */
    public abstract void sendLocation(@Nullable Location location);

    /**
     * Enables automatic background location reporting.
     */
    public abstract void enableAutomaticBackgroundLocationReporting();

    /**
     * Disables automatic background location reporting.
     */
    public abstract void disableAutomaticBackgroundLocationReporting();

    /**
     * Sets the maximum number of decimals of the coordinates sent through location reporting.
     *
     * @param decimals The maximum number of decimals for location reporting as an integer.
     */
    public abstract void setLocationPrivacyDecimals(int decimals);

    /**
     * Returns if the automatic background location reporting is enabled.
     *
     * @return If the automatic background location reporting is enabled.
     */
    public abstract boolean isAutomaticBackgroundLocationReportingEnabled();

    /**
     * Sets the maximum desired accuracy (in meters) of the coordinates sent through location reporting.
     *
     * @param accuracy The maximum desired accuracy in meters as an integer.
     */
    public abstract void setLocationAccuracy(int accuracy);

    /**
     * Sets the class in charge of obtaining the geotags of the user.
     *
     * @param clazz The class with a public constructor with no arguments.
     */
    public abstract void setGeotagProvider(Class<? extends SPNSGeotagProvider> clazz);

    /**
     * Gets the class in charge of obtaining the geotags of the user.
     *
     * @return The class with a public constructor with no arguments or null if none is set.
     */
    public abstract @Nullable
    Class<? extends SPNSGeotagProvider> getGeotagProvider();

    /**
     * Sets the strategy for sending geotag information.
     *
     * @param privacy If the information should be sent.
     */
    public abstract void setLocationGeotagPrivacy(SPNSGeotagPrivacy privacy);

    /**
     * Sets the class in charge of building Android push notifications.
     *
     * @param clazz Must have a public constructor with no arguments and implement {@link PushNotificationBuilder}.
     */
    public abstract void setNotificationBuilder(Class<? extends PushNotificationBuilder> clazz);

    /**
     * Returns the class in charge of building Android push notifications.
     *
     * @return The class with a public constructor with no arguments or null if none is set.
     */
    public abstract @Nullable
    Class<? extends PushNotificationBuilder> getNotificationBuilder();

    /**
     * Returns the active Inbox Manager.
     *
     * @return The instance of active Inbox Manager.
     */
    public abstract SPNSInboxManager getInboxManager();

    /**
     * Returns if the push notifications are enabled on the device.
     *
     * @return If the push notifications are enabled on the device.
     */
    public abstract boolean isPushEnabled();

    /**
     * Returns if the In App Messaging is enabled on the device.
     *
     * @return If the In App Messaging is enabled on the device.
     */
    public abstract boolean isInAppEnabled();

    /**
     * Enables the Geolocation Messaging functionality of the SPNS SDK.
     */
    @Deprecated
    public abstract void enableLocation();

    /**
     * Disables the Geolocation Messaging functionality of the SPNS SDK.
     */
    @Deprecated
    public abstract void disableLocation();

    /**
     * Returns if the Geolocation Messaging is enabled on the device.
     *
     * @return If the Geolocation Messaging is enabled on the device.
     */
    public abstract boolean isLocationEnabled();

    /**
     * Enables the quiet time for the device.
     *
     * @param quietTime The QuietTime to be used, typically from the user input.
     */
    public abstract void enableQuietTime(SPNSQuietTime quietTime);

    /**
     * Disables the quiet time.
     */
    public abstract void disableQuietTime();
}
