package com.zallavex.spns.client.android;

import androidx.annotation.Keep;

/**
 * The state of the location permissions.
 */
@Keep
public enum SPNSLocationPermissionState {
    /**
     * The foreground only permissions has been granted.
     */
    FOREGROUND_ONLY,

    /**
     * The all permissions has been granted.
     */
    ALL_GRANTED,

    /**
     * No permissions granted.
     */
    ALL_DENIED;

    /**
     * Get permission state
     * @param foregroundGranted The foreground permission is granted
     * @param backgroundGranted The background permission is granted
     * @return the state of location permissions.
     */
    public static SPNSLocationPermissionState getPermissionState(boolean foregroundGranted, boolean backgroundGranted) {
        // Background granted without foreground falls through to ALL_DENIED. Only the foreground
        // flag can lead to a granted state.
        if (foregroundGranted && backgroundGranted) {
            return ALL_GRANTED;
        }
        if (foregroundGranted) {
            return FOREGROUND_ONLY;
        }
        return ALL_DENIED;
    }
}
