package com.fenravo.android.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.annotation.IdRes
import com.fenravo.android.runInUi

/**
 * Returns `true` when the [Activity] is either finishing or destroyed.
 */
val Activity.isFinishingOrDestroyed
    get(): Boolean = isDestroyed || isFinishing

/**
 * Returns `true` when the [Activity] is neither finishing nor destroyed.
 */
val Activity.isNotFinishingOrDestroyed
    get(): Boolean = !isFinishingOrDestroyed

/**
 * Acquires a [View] with the specified identifier.
 * @param id identifier of the [View]
 */
fun <T : View> Activity.view(@IdRes id: Int) = lazy { findViewById<T>(id) }

/**
 * Acquires an optional [View] with the specified identifier.
 * @param id identifier of the [View]
 */
fun <T : View> Activity.viewOpt(@IdRes id: Int) = lazy<T?> { findViewById(id) }

/**
 * Acquires a [String] with the specified name.
 * @param name name of the [String]
 * @throws IllegalStateException
 */
fun Activity.intentString(name: String) =
    lazy {
        // Throws on first access of the property, not when the delegate is created.
        intent.getStringExtra(name) ?: throw IllegalStateException("Mandatory Intent extra $name has not been set")
    }

/**
 * Acquires a [String] with the specified name.
 * @param name name of the [String]
 */
fun Activity.intentStringOpt(name: String) = lazy {
    // Null when the extra is missing; the lookup runs once and is then cached.
    intent.getStringExtra(name)
}

/**
 * Launches settings to allow altering Apps runtime permissions.
 */
fun Activity.launchApplicationDetailsSettings() = startActivity(
    Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", packageName, null)
    )
)

fun Activity.runInUiSafely(function: Activity.() -> Unit) {
    // Checked on the calling thread before handing off, so the activity may still finish before
    // the function runs.
    if (!isFinishingOrDestroyed) {
        runInUi { function() }
    }
}
