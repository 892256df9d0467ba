package fi.selbenix.common.utils

import fi.selbenix.common.Log

/**
 * Error reports and breadcrumbs of the SDK. No crash-reporting service is linked in, so reports
 * go to the log, with the latest breadcrumbs for context.
 */
object RichieErrorReporting {
    private val breadcrumbs = ArrayDeque<String>()

    @JvmStatic
    @Synchronized
    fun addBreadcrumb(breadcrumb: String) {
        if (breadcrumbs.size >= 20) breadcrumbs.removeFirst()
        breadcrumbs.addLast(breadcrumb)
    }

    @JvmStatic
    @Synchronized
    fun sendErrorReport(message: String, title: String, parameters: Map<String, Any?>) {
        Log.error("$message; $title: $parameters; breadcrumbs: $breadcrumbs")
    }

    @JvmStatic
    @Synchronized
    fun sendErrorReport(throwable: Throwable) {
        Log.error("Error report; breadcrumbs: $breadcrumbs", throwable)
    }
}
