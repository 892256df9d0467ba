package fi.fenravo.snap.app

import fi.hs.android.common.api.analytics.Analytics

/**
 * Gives the exception trackers the app's [Analytics] once Koin has started.
 */
interface AnalyticsHolder {
    val analytics: Analytics
}
