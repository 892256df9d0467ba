/*
 * Builds a GlimrHelper that starts, switches between IP-only and location mode, and stops Glimr
 * data collection as the tracking status changes, and republishes the manager's tags as
 * observables. The status comes from consent joined with the location setting. init must run
 * first: it stores the initializer and subscribes to the status. startGlimr then uses two flags to
 * choose between first initialization and resuming. A no-op helper is also provided.
 */
package fi.hs.android.common

import android.content.Context

import com.fenravo.android.extensions.coerceIntRange
import com.fenravo.android.time.seconds

import fi.hs.android.common.api.GlimrHelper
import fi.hs.android.common.api.GlimrHelper.TrackingStatus
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.fenravo.kit.sanomakit_glimr.GlimrException
import fi.fenravo.kit.sanomakit_glimr.GlimrManager

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.lazyWrapper
import info.ljungqvist.yaol.mutableObservable

import mu.KotlinLogging

@Suppress("CyclomaticComplexMethod")
fun glimrHelper(
    consentProvider: ConsentProvider,
    context: Context,
    settings: Settings
) = object : GlimrHelper {
    // Joins the consent observable with the location setting through trackingStatus, so a change
    // in either yields a new status.
    private val glimrStatusObservable = consentProvider.spadObservable
        .join(settings.isLocationEnabledObservable, ::trackingStatus)

    private var glimrInitialized = false
    private var glimrRunning = false
    private var glimrStatusSubscription: Subscription? = null
    // Assigned in init before the status subscription is made, so startGlimr never reads it unset.
    private lateinit var initGlimr: (forceIpOnly: Boolean) -> Boolean

    private val glimrManager by lazy { GlimrManager() }

    // Reading mapOfTags here creates the lazy manager when the helper is built; an absent map
    // starts as empty.
    private val internalMapOfTagsObservable = mutableObservable(glimrManager.mapOfTags ?: emptyMap())

    val mapOfTagsObservable: Observable<Map<String, List<String>>> = internalMapOfTagsObservable
    val mapOfTags by mapOfTagsObservable

    val cityCodeObservable by lazy {
        // Null when kvg103 is missing or its list is empty.
        mapOfTagsObservable.map { it["kvg103"]?.firstOrNull() }
    }
    override val cityCode by lazyWrapper { cityCodeObservable }

    val countyCodeObservable by lazy {
        mapOfTagsObservable.map { it["kvg102"]?.firstOrNull() }
    }
    override val countyCode by lazyWrapper { countyCodeObservable }

    // Returns a new HashMap copy, so callers that change it do not alter the observed map.
    override val tags: Map<String, List<String>> get() = HashMap<String, List<String>>(mapOfTags)

    override fun init() {
        with(context) {
            if (getGlimrInUse()) {
                initGlimr = { forceIpOnly ->
                    try {
                        // The 90-second cache timeout is passed as 90, narrowed to the Int range.
                        glimrManager.init(
                            this,
                            getGetGlimrApiToken(),
                            forceIpOnly,
                            GLIMR_CACHE_TIMEOUT.toSeconds.coerceIntRange()
                        ) {
                            logger.info { "Glimr event: user tags arrived: $it" }
                            // Runs on each tag arrival and reloads the whole map from the manager.
                            internalMapOfTagsObservable.value = glimrManager.mapOfTags ?: emptyMap()
                        }
                        glimrManager.updateGeoFixDecimals(3)
                        logger.debug { "Glimr initialized" }
                        true
                    } catch (e: GlimrException) {
                        logger.error(e) { "Glimr failed to initialize" }
                        // Returning false leaves glimrInitialized unset, so the next enabling
                        // status tries initialization again.
                        false
                    }
                }
                glimrStatusSubscription = glimrStatusObservable.runAndOnChange { status ->
                    logger.info { "Glimr tracking status: $status" }
                    when (status) {
                        // Stops collection and clears the flag. The next enabling status then
                        // restarts collection through startCollectData.
                        TrackingStatus.DISABLED -> {
                            if (glimrRunning) glimrManager.stopCollectData()
                            glimrRunning = false
                        }
                        TrackingStatus.NO_LOCATION -> startGlimr(forceIpOnly = true)
                        TrackingStatus.WITH_LOCATION -> startGlimr(forceIpOnly = false)
                    }
                }
            } else {
                logger.debug { "Glimr is not in use" }
            }
        }
    }

    private fun startGlimr(forceIpOnly: Boolean) {
        // Example: WITH_LOCATION initializes with forceIpOnly false; after DISABLED, NO_LOCATION
        // takes the else branch, sets forceIpOnly true and restarts collection.
        if (!glimrInitialized) {
            if (initGlimr(forceIpOnly)) {
                glimrInitialized = true
                glimrRunning = true
            }
        } else {
            // Applied on every enabling status, even while collection is already running.
            glimrManager.updateForceIpOnly(forceIpOnly)
            if (!glimrRunning) {
                glimrManager.startCollectData(context)
                glimrRunning = true
            }
        }
    }
}

val GLIMR_CACHE_TIMEOUT = 90.seconds


fun Context.getGlimrInUse(): Boolean = resources.getBoolean(R.bool.glimr_in_use)
private fun Context.getGetGlimrApiToken(): String = resources.getString(R.string.glimr_api_token)

/**
 * Returns a helper whose init does nothing and that reports no tags and no codes.
 */
fun dummyGlimrHelper(): GlimrHelper = object : GlimrHelper {
    override fun init() {
    }

    override val tags: Map<String, List<String>> get() = emptyMap()

    override val cityCode: String? get() = null

    override val countyCode: String? get() = null
}
