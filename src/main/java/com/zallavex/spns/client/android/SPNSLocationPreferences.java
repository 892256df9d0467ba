package com.zallavex.spns.client.android;

import android.content.Context;

import java.lang.reflect.Modifier;

/**
 * Location preferences management.
 */
public class SPNSLocationPreferences extends SPNSGlobalPreferences {

    /**
     * Created lazily by getInstance. The constructor is public, so other instances can still be
     * made directly.
     */
    public static SPNSLocationPreferences sInstance;

    public static synchronized SPNSLocationPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPNSLocationPreferences(context);
        }

        return sInstance;
    }

    public SPNSLocationPreferences(Context context) {
        super(context);
    }

    /**
     * Validates the geotag provider class and returns it if it is viable.
     * @param providerClass {@link SPNSGeotagProvider}
     * @return Valid geotag provider, otherwise <code>null</code>
     */
    public static Class<? extends SPNSGeotagProvider> validateGeotagProvider(Class<?> providerClass) {
        // Rejects classes that do not extend SPNSGeotagProvider, and abstract classes and
        // interfaces, which carry the abstract modifier. Constructors are not checked here, so a
        // missing no-arg constructor only fails at instantiation.
        boolean isValidProvider = SPNSGeotagProvider.class.isAssignableFrom(providerClass) && !Modifier.isAbstract(providerClass.getModifiers());
        // The unchecked cast is covered by the isAssignableFrom check above.
        return isValidProvider ? (Class<? extends SPNSGeotagProvider>) providerClass : null;
    }

    public void setGeotagProvider(Class<? extends SPNSGeotagProvider> providerClazz) {
        // The provider is read back by name with Class.forName in getGeotagProvider.
        putOrRemoveClass("geotagProvider", providerClazz);
        apply();
    }

    public void setLocationPrivacyDecimals(int decimalReducement) {
        putInt("locationPrivacyDecimals", decimalReducement);
        apply();
    }

    /**
     * Privacy setting for geocoded data.
     * By the default {@link SPNSGeotagPrivacy#LOCALITY} is used.
     * @return geotag privacy
     */
    public SPNSGeotagPrivacy getLocationGeotagPrivacy() {
        // The enum ordinal is what gets stored, so reordering SPNSGeotagPrivacy constants changes
        // the meaning of saved values. An ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        return SPNSGeotagPrivacy.values()[getInt("locationGeotagPrivacy", SPNSGeotagPrivacy.LOCALITY.ordinal())];
    }

    /**
     * Get the number of decimals used for location updates.
     * By default latitude and longitude are rounded to the three decimal places.
     * @return Number of decimals, default 3.
     */
    public int getLocationPrivacyDecimals() {
        // Read on every location update. With 3 decimals, coordinates move in steps of 0.001
        // degrees.
        return getInt("locationPrivacyDecimals", 3);
    }

    /**
     * Geo tagging provider class used for reverse geocoding.
     * @return Geo tagging provider class.
     */
    public Class<? extends SPNSGeotagProvider> getGeotagProvider() {
        String providerClassName = getString("geotagProvider", null);
        Class<? extends SPNSGeotagProvider> providerClass = null;
        // A missing, unknown or invalid name all fall back to SPNSAndroidGeocoderGeotagProvider,
        // so this method never returns null.
        if (providerClassName == null) {
            providerClass = SPNSAndroidGeocoderGeotagProvider.class;
        } else {
            try {
                providerClass = validateGeotagProvider(Class.forName(providerClassName));
                if (providerClass == null) {
                    // The message is formatted but not output anywhere.
                    if (SPNSLog.LOG_ENABLED) String.format("Geo tagging provider class is invalid: %s", providerClassName);
                    providerClass = SPNSAndroidGeocoderGeotagProvider.class;
                }
            } catch (ClassNotFoundException e) {
                // The message is formatted but not output anywhere.
                if (SPNSLog.LOG_ENABLED) String.format("Geo tagging provider class not found: %s", providerClassName);
                providerClass = SPNSAndroidGeocoderGeotagProvider.class;
            }
        }
        return providerClass;
    }

    /**
     * Get location accuracy, it could be Balanced power accuracy, High power accuracy, or Low power accuracy.
     * The supported values are {@link com.google.android.gms.location.Priority#PRIORITY_BALANCED_POWER_ACCURACY},
     * {@link com.google.android.gms.location.Priority#PRIORITY_HIGH_ACCURACY}, and {@link com.google.android.gms.location.Priority#PRIORITY_LOW_POWER}.
     * Default is 102 (balanced power accuracy).
     * @return location accuracy priority
     */
    public int getLocationAccuracy() {
        return getInt("locationAccuracy", 102);
    }

    /**
     * Privacy setting for geocoded data.
     * By the default {@link SPNSGeotagPrivacy#LOCALITY} is used.
     *
     * @param geotagPrivacy geotag privacy
     */
    public void setLocationGeotagPrivacy(SPNSGeotagPrivacy geotagPrivacy) {
        putInt("locationGeotagPrivacy", geotagPrivacy.ordinal());
        apply();
    }

    /**
     * Set location accuracy, it could be Balanced power accuracy, High power accuracy, or
     * Low power accuracy.
     * The supported values are {@link com.google.android.gms.location.Priority#PRIORITY_BALANCED_POWER_ACCURACY},
     * {@link com.google.android.gms.location.Priority#PRIORITY_HIGH_ACCURACY}, and {@link com.google.android.gms.location.Priority#PRIORITY_LOW_POWER}
     *
     * @param locationAccuracy location accuracy
     */
    public void setLocationAccuracy(int locationAccuracy) {
        // Any int is stored as given. Nothing here checks it against the supported priorities.
        putInt("locationAccuracy", locationAccuracy);
        apply();
    }
}
