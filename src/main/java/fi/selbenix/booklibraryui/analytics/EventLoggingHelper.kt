package fi.selbenix.booklibraryui.analytics

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.common.analytics.Event

/** Library UI events sent to the SDK's event logger (when the appconfig configures one). */
internal object EventLoggingHelper {
    fun didOpenCategory(category: String) {
        Provider.eventLogger.get { logger ->
            logger.value?.onEvent(Event.create("Did open category").apply { setAttribute("Category", category) })
        }
    }
}
