/*
 * Sets a Firebase user property with its value cut to the first 36 characters and passes it
 * through logi, showing a null value as <NULL>.
 */
package fi.hs.android.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.fenravo.android.extensions.logi

import mu.KotlinLogging

fun FirebaseAnalytics.setUserPropertySafe(name: String, value: String?) {
    setUserProperty(name, value?.take(36).logi(logger) {
        "Setting Firebase User Property [$name] to ${it?.let { s -> "'$s'" } ?: "<NULL>"}"
    })
}
