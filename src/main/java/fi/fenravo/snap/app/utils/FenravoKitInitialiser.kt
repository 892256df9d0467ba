/*
 * Starts the analytics and notification services in a fixed order. First the kit, then the
 * analytics engine with the backends the switch allows, then notifications if the resource flag is
 * on, and last analytics.start().
 */
package fi.fenravo.snap.app.utils

import android.content.Context
import fi.hs.android.analytics.AnalyticsSwitch
import fi.hs.android.common.NotificationsManager
import fi.hs.android.common.api.analytics.Analytics
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType
import fi.fenravo.kit.sanomakit_base.FenravoKit
import fi.fenravo.snap.app.R
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

fun initFenravoKit(analytics: Analytics,
                  notificationsManager: NotificationsManager,
                  context: Context,
                  analyticsSwitch: AnalyticsSwitch) {
    Engine.USE_RATAS = false

    // The lambda passed to init fetches the kit instance and switches off IAB consent on it.
    FenravoKit.init(context) {
        val instance = FenravoKit.getInstance()
        logger.debug { "FenravoKit initialised" }
        instance.useIABConsent(false)
    }

    Engine.DEBUG = false

    val krux = analyticsSwitch.kruxEnabled
    val chartbeat = analyticsSwitch.chartbeatEnabled

    try {
        // Every BackendType is passed except KRUX when krux is off and CHARTBEAT when chartbeat is
        // off. For example, krux false and chartbeat true passes all backends but KRUX.
        Engine.init(
                context.applicationContext,
                *BackendType.values()
                        .filterNot { it == BackendType.KRUX && !krux }
                        .filterNot { it == BackendType.CHARTBEAT && !chartbeat }
                        .toTypedArray()
        )
    } catch (exception: Exception) {
        logger.error(exception) { "Failed to initialise analytics engine" }
        // Rethrown unchecked, so notifications and analytics.start() below are skipped.
        throw RuntimeException(exception)
    }

    if (context.resources.getBoolean(R.bool.enabled_spns)) {
        notificationsManager.update()
    }

    analytics.start()
}
