/*
 * Provides Context helpers for fonts, string resources, system services, app version data,
 * connectivity and theming. Activity lookups go through findParent, which walks the ContextWrapper
 * chain. Each system-service getter uses the typed getSystemService(Class) on API 23 and above,
 * and a name lookup with a cast below that. Version name and code are read from packageInfo once
 * and then kept in file-level variables for every later caller. Date formats combine a pattern
 * from a string resource with the locale from getApplicationLocale.
 */
package com.fenravo.android.extensions

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.M
import android.provider.Settings
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenravo.android.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Fallback typeface returned by fontCompatDefaultTypeface; it starts as Typeface.DEFAULT.
 */
private var defaultTypeface: Typeface = Typeface.DEFAULT

fun Context.getFontCompat(@FontRes resId: Int): Typeface =
    logger.time("Font load") {
        // A null result from ResourcesCompat.getFont is replaced by the shared fallback typeface,
        // so callers always get a non-null Typeface.
        ResourcesCompat.getFont(this, resId) ?: fontCompatDefaultTypeface
    }

/**
 * Tests this context first, then recurses into baseContext while the context is a ContextWrapper,
 * and returns null on reaching a non-wrapper with no match. For example, a ContextThemeWrapper
 * around an Activity fails an "is Activity" test, so the search moves to its base and returns the
 * Activity.
 */
fun Context.findParent(predicate: Context.() -> Boolean): Context? =
    if (this.predicate()) {
        this
    } else {
        when (this) {
            is ContextWrapper -> this.baseContext.findParent(predicate)
            else -> null
        }
    }

/**
 * Searches for [Activity] from parent context (if the one that calls this is another context)
 * @return null if no parent is activity
 */
fun Context.getActivity(): Activity? = findParent { this is Activity } as? Activity

/**
 * Callable for [Activity] as [AppCompatActivity]
 * @return null if activity is null or not of type [AppCompatActivity]
 */
fun Context.getAppCompatActivity(): AppCompatActivity? =
    this.findParent { this is AppCompatActivity } as? AppCompatActivity

val Context.fontCompatDefaultTypeface: Typeface
    get() { return defaultTypeface }

/**
 * @return null when the resource holds the "NULL_STRING" marker
 */
fun Context.getStringOpt(@StringRes resId: Int): String? {
    val string = this.getString(resId)
    // The comparison is exact and case-sensitive, so only the literal marker text turns into null.
    return when (string == "NULL_STRING") {
        true -> null
        else -> string
    }
}

/**
 * A null resId returns null without reading any resource.
 */
fun Context.optStringOpt(resId: Int?): String? =
    resId?.run { getStringOpt(this) }

fun Context.getDrawableCompat(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(this, resId)

fun Context.getConnectivityManager(): ConnectivityManager {
    // API 23 and above use the typed lookup, which needs no cast. Older levels look up the service
    // by name and cast it.
    return if (SDK_INT >= M) {
        getSystemService(ConnectivityManager::class.java)
    } else {
        @Suppress("DEPRECATION")
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
}

fun Context.getInputMethodManager(): InputMethodManager = if (SDK_INT >= M) {
    getSystemService(InputMethodManager::class.java)
} else {
    @Suppress("DEPRECATION")
    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

fun Context.getLayoutInflater(): LayoutInflater = if (SDK_INT >= M) {
    getSystemService(LayoutInflater::class.java)
} else {
    @Suppress("DEPRECATION")
    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
}

fun Context.getNotificationManager(): NotificationManager = if (SDK_INT >= M) {
    getSystemService(NotificationManager::class.java)
} else {
    @Suppress("DEPRECATION")
    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}

fun Context.getWindowManager(): WindowManager = if (SDK_INT >= M) {
    getSystemService(WindowManager::class.java)
} else {
    @Suppress("DEPRECATION")
    getSystemService(Context.WINDOW_SERVICE) as WindowManager
}

fun Context.getNotificationManagerCompat(): NotificationManagerCompat {
    return NotificationManagerCompat.from(this)
}

/**
 * This is the locale that application is using when finding resources.
 * It is defined by configurations that define this value
 */
fun Context.getApplicationLocale(): Locale {
    // The resource text is passed unchanged as the Locale language argument, so the result follows
    // whichever resource configuration is active.
    val localeString = this.getString(R.string.android_application_locale)
    return Locale(localeString)
}

fun Context.simpleDateFormat(@StringRes resId: Int): DateFormat {
    val format = this.getString(resId)
    // Because the locale is passed explicitly, month and day names follow the resource-defined
    // locale rather than the device default.
    return SimpleDateFormat(format, getApplicationLocale())
}

/**
 * Filled on the first call and shared process-wide, so later calls from any Context skip the
 * PackageManager query.
 */
private var appVersionNameSingleton: String? = null
fun Context.getAppVersionName(): String {
    return appVersionNameSingleton
        ?: packageInfo.versionName
            .also { appVersionNameSingleton = it }
}

private var appVersionCodeSingleton: Long? = null
fun Context.getAppVersionCode(): Long {
    return appVersionCodeSingleton
        ?: packageInfo.versionCodeCompat
            .also { appVersionCodeSingleton = it }
}

/**
 * Queries PackageManager for this app's own package with no flags on every access; caching happens
 * only in the version getters above.
 */
val Context.packageInfo: PackageInfo
    get() = packageManager.getPackageInfo(packageName, 0)

val Context.isAirplaneModeOn: Boolean
    get() = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

fun Context.isNetworkConnectionAvailable(): Boolean =
    getConnectivityManager().activeNetworkInfo?.isConnected ?: false

fun Context.withTheme(overlayThemeId: Int): Context {
    // The wrapper layers overlayThemeId over this context's theme and keeps this context as its
    // baseContext, so findParent can still reach it.
    return ContextThemeWrapper(this, overlayThemeId)
}
