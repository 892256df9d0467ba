package fi.hs.android.lanecontentservice.facsimile

import android.app.Application
import android.os.Handler
import android.os.Looper
import fi.hs.android.common.api.analytics.Analytics
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.Editions
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Owns the one Editions (e-paper SDK) instance. It is created on first use; then its appconfig is
 * initialized and its feed updated. Work posted here runs on the main thread once that is done,
 * with the instance, or with null when initializing failed (the next post tries again).
 */
class FacsimileManager(
    private val application: Application,
    private val appId: String,
    private val tokenProvider: TokenProvider,
    private val analytics: Analytics,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var editionsOrNull: Editions? = null
    private val editions: Editions
        @Synchronized get() = editionsOrNull ?: Editions(
            appId, tokenProvider, FacsimileAnalyticsListener(analytics), application
        ).also { editionsOrNull = it }

    private enum class State { NEW, INITIALIZING, READY, FAILED }

    private var state = State.NEW
    private val waiting = mutableListOf<(Editions?) -> Unit>()

    /**
     * Counts the feed updates, so what is read from the instance is read again after each.
     */
    private val feedVersion = mutableObservable(0)

    /**
     * Runs body with the instance, and again whenever its feed has been updated.
     */
    fun <T> observable(body: Editions.(Editions) -> T): Observable<T> {
        handler.post { ensureInitialized() }
        return feedVersion.map { editions.let { it.body(it) } }
    }

    fun post(body: (Editions?) -> Unit) {
        handler.post {
            when (state) {
                State.READY -> body(editions)
                else -> {
                    waiting += body
                    ensureInitialized()
                }
            }
        }
    }

    /**
     * Runs body only when the instance has been created already; it is not created for it.
     */
    fun postIfExists(body: (Editions) -> Unit) {
        if (editionsOrNull != null) post { editions -> editions?.let(body) }
    }

    private fun ensureInitialized() {
        if (state == State.INITIALIZING || state == State.READY) return
        state = State.INITIALIZING
        val editions = editions
        editions.initialize { initialized ->
            if (!initialized) {
                logger.warn { "Editions initialize failed" }
                done(null)
            } else {
                editions.updateFeed { done(editions) }
            }
        }
    }

    private fun done(editions: Editions?) {
        handler.post {
            state = if (editions == null) State.FAILED else State.READY
            if (editions != null) feedVersion.value = feedVersion.value + 1
            val bodies = waiting.toList()
            waiting.clear()
            bodies.forEach { it(editions) }
        }
    }
}

/**
 * Deletes every downloaded edition.
 */
fun Editions.deleteAll() {
    downloadedEditionsProvider.downloadedEditions().forEach { uuid ->
        downloadedEditionsManager.deleteEdition(uuid) {
            logger.debug { "Deleted edition $uuid" }
        }
    }
}
