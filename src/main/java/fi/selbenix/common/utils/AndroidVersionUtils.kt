
/*
 * Stateless helpers for API-level differences and common system lookups: a PendingIntent flag, the
 * default display, the legacy preferences file, network state checks and Handlers for the current
 * or main looper.
 */
package fi.selbenix.common.utils

import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.WindowManager

object AndroidVersionUtils {

fun immutableFlag(): Int {
    // FLAG_IMMUTABLE exists only from API 23 (M); below that 0 adds no bits when OR-ed with other
    // flags.
    return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
}

fun display(context: Context): Display? {
    // The cast gives null instead of throwing when the service is missing or of another type.
    val manager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    return manager?.let { windowManager ->
        windowManager.defaultDisplay
    }
}

fun legacyPreferences(context: Context): SharedPreferences {
    // Opens the file named after the package plus "_preferences" in private mode.
    return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}

fun isInternetConnectionAvailable(connectivityManager: ConnectivityManager): Boolean {
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // A network that is still connecting counts as available.
    val isAnyNetworkInterfaceActive = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    return isAnyNetworkInterfaceActive
}

fun isOnlyCellularAvailable(connectivityManager: ConnectivityManager): Boolean {
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // Only the active network is looked at, and it must be fully connected, not just connecting,
    // and of mobile type.
    val isOnlyCellularNetworkInterfaceActive = activeNetworkInfo != null &&
        activeNetworkInfo.isConnected && (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE)
    return isOnlyCellularNetworkInterfaceActive
}

fun currentLooperHandler(): Handler {
    val looper = Looper.myLooper()
    // Throws a NullPointerException when called on a thread that has no looper.
    return Handler(looper!!)
}

fun mainLooperHandler(): Handler {
    return Handler(Looper.getMainLooper())
}
}
