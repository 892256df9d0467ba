/*
 * Property forms of the Context getter functions. Each property calls its getter on every read and
 * caches nothing, so service lookups repeat on each access.
 */
package com.fenravo.android.extensions

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import java.util.Locale

/*
 * Property forms of the getters in ContextExtensions.kt.
 */

val Context.appVersionName: String get() = getAppVersionName()

/**
 * The property is a Long because the getter it reads returns a Long.
 */
val Context.appVersionCode: Long get() = getAppVersionCode()

val Context.applicationLocale: Locale get() = getApplicationLocale()

val Context.connectivityManager: ConnectivityManager get() = getConnectivityManager()

val Context.notificationManager: NotificationManager get() = getNotificationManager()

val Context.notificationManagerCompat: NotificationManagerCompat get() = getNotificationManagerCompat()

val Context.windowManager: WindowManager get() = getWindowManager()

val Context.inputMethodManager: InputMethodManager get() = getInputMethodManager()

/**
 * Keeps the getter's nullable type, so callers must handle a Context that yields no Activity.
 */
val Context.activity: Activity? get() = getActivity()

/**
 * Nullable like activity above, and read the same way on each access.
 */
val Context.appCompatActivity: AppCompatActivity? get() = getAppCompatActivity()
