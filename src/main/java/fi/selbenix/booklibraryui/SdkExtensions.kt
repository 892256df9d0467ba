package fi.selbenix.booklibraryui

import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.common.promise.ProviderSingleWrapper

/** Whether the wrapper has been given a value (an empty Optional counts). */
internal val <T> ProviderSingleWrapper<T>.isSet: Boolean get() = get() != null

/** Coming back to the foreground starts a new analytics session. */
internal fun LibraryEventLogger.onAppToForeground() {
    (this as? HttpEventLogger)?.startSession()
}

/** Going to the background ends nothing the logger keeps; events already queued are sent as they are. */
internal fun LibraryEventLogger.onAppToBackground() = Unit

/** Whether the user has a token (the SDK's getHasToken). */
internal val fi.selbenix.common.shared.TokenProvider.hasToken: Boolean get() = getHasToken()

/**
 * The names of the compositions of the library's tabs ("app_content_compositions": featured
 * first, podcasts second), read from the appconfig JSON the store holds, since the SDK's
 * Appconfig does not keep that key.
 */
internal val fi.selbenix.common.appconfig.Appconfig.appContentCompositions: List<String>?
    get() = try {
        Provider.appconfigStore.get()?.appconfigJsonString
            ?.let { com.google.gson.JsonParser.parseString(it).asJsonObject.getAsJsonArray("app_content_compositions") }
            ?.map { it.asString }
    } catch (e: Exception) {
        null
    }
