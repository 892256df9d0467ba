/*
 * Reads the app's own version code from PackageManager and returns 0 when the package info cannot
 * be found. The long or int field is chosen by API level.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * A utility class.
 */
public class SPNSCommonUtility {

	public static long getAppVersionCode(final Context context) {
		return getAppVersionCode(getPackageInfo(context));
	}

	public static PackageInfo getPackageInfo(final Context context) {
		final String packageName = context.getPackageName();
		final PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Flags 0 ask only for basic package info; NameNotFoundException leaves packageInfo
			// null, which the caller turns into version code 0.
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w(SPNSCommonUtility.class.getSimpleName(),
						String.format("Failed to get application info for package %s", packageName), e);
			}
		}
		return packageInfo;
	}

	public static long getAppVersionCode(final PackageInfo packageInfo) {
		long result = 0;
		if (packageInfo != null) {
			// getLongVersionCode exists from Android P (API 28) on and includes the major version
			// bits; older levels only have the int versionCode field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				result = packageInfo.getLongVersionCode();
			} else {
				result = packageInfo.versionCode;
			}
		}
		return result;
	}
}
