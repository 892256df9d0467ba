package com.zallavex.spns.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Utility for handling the Location permissions.
 */
@Keep
public class SPNSLocationPermissionHandler {

    /**
     * Checks if location permissions are granted.
     * @param permissions The requested permissions
     * @param grantResults The grant results for the permissions
     * @return the state of the granted permissions.
     */
    public static SPNSLocationPermissionState getLocationPermissionResult(String[] permissions, int[] grantResults) {
        // Both flags start false, so permissions absent from the arrays count as denied.
        boolean foregroundGranted = false;
        boolean backgroundGranted = false;
        // grantResults must have at least as many entries as permissions. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // If both coarse and fine appear, the one later in the array decides the
                // foreground result.
                foregroundGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            } else if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                backgroundGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }

        SPNSLocationPermissionState state = SPNSLocationPermissionState.getPermissionState(foregroundGranted, backgroundGranted);
        return state;
    }

    /**
     * Checks current permission state of location.
     * @param context The context to check.
     * @param foregroundPermission the foreground permission, either Manifest.permission.ACCESS_COARSE_LOCATION or Manifest.permission.ACCESS_FINE_LOCATION
     * @return the state of the granted permissions.
     */
    public static SPNSLocationPermissionState getLocationPermissionState(Context context, String foregroundPermission) {
        boolean foregroundGranted = ContextCompat.checkSelfPermission(context, foregroundPermission) == PackageManager.PERMISSION_GRANTED;
        boolean backgroundGranted = hasBackgroundPermission(context);

        SPNSLocationPermissionState state = SPNSLocationPermissionState.getPermissionState(foregroundGranted, backgroundGranted);
        return state;
    }

    /**
     * Checks if ACCESS_BACKGROUND_LOCATION is granted.
     * @param context The context to check.
     * @return true if permission is granted, or if Android version in use is less than 10.
     */
    public static boolean hasBackgroundPermission(Context context) {
        // Background location is a separate permission only from Android 10 (Q). Earlier versions
        // report it as granted so callers see ALL_GRANTED once foreground access is given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request location permission, depending of state returned {@link SPNSLocationPermissionState}
     * the request foreground, or foreground + background.
     * @param activity Activity to use as request context
     * @param foregroundPermission the foreground permission, either Manifest.permission.ACCESS_COARSE_LOCATION or Manifest.permission.ACCESS_FINE_LOCATION
     * @param requestCode request code
     */
    public static void requestLocationPermissions(Activity activity, String foregroundPermission, int requestCode) {
        // The background permission is added below when needed. Passing it as the foreground
        // permission therefore requests nothing.
        if (foregroundPermission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return;
        }

        SPNSLocationPermissionState state = getLocationPermissionState(activity, foregroundPermission);
        // ALL_GRANTED skips the request. FOREGROUND_ONLY requests again with the foreground
        // permission listed alongside background.
        if (state == SPNSLocationPermissionState.FOREGROUND_ONLY || state == SPNSLocationPermissionState.ALL_DENIED) {
            String permissions[];
            // On Android 10, background is requested together with the foreground permission in a
            // single call. From Android 11, foreground must be granted before background is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && state == SPNSLocationPermissionState.ALL_DENIED) {
                permissions = new String[] {foregroundPermission};
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[] {foregroundPermission, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            } else {
                permissions = new String[] {foregroundPermission};
            }
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
