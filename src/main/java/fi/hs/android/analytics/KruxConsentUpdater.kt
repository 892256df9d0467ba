package fi.hs.android.analytics

import com.fenravo.android.extensions.isTrue
import com.fenravo.android.runInUi
import com.fenravo.android.time.milliseconds
import fi.hs.android.common.AdvertisingId
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.providers.ConsentProvider
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_krux.Krux
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription

/**
 * Class responsible for updating the Krux consent attributes when needed.
 * The first update is delayed by [MAGIC_WAITING_TIME_FOR_KRUX].
 */
internal object KruxConsentUpdater : KruxUpdaterInterface {

    /**
     * Returns null, after logging, when the engine cannot supply a Krux instance. In that case no
     * consent updates are ever started.
     */
    override fun start(consentProvider: ConsentProvider, safe: Safe, unpersistedSettings: UnpersistedSettings): Subscription? =
        runCatching { Engine.getInstance().krux }
            .getOrElse { throwable ->
                logger.error(throwable) { "Failed to get the Krux instance" }
                null
            }
            ?.let { krux ->
                start(
                    krux = krux,
                    observable = unpersistedSettings.inForegroundObservable
                        .join(
                            safe.userProfileObservable.map { it?.odcOptIn.isTrue },
                            AdvertisingId,
                            safe.isLoggedInObservable,
                            consentProvider.spadObservable,
                            { inForeground, odcConsent, advertisingId, loggedIn, spadConsent ->
                                ConsentValue(inForeground, odcConsent, advertisingId, loggedIn, spadConsent)
                            }
                        )
                )
            }

    /**
     * The first emission seen while in foreground is delayed by MAGIC_WAITING_TIME_FOR_KRUX. Later
     * foreground emissions are scheduled on the UI thread with zero delay. Emissions while in
     * background are dropped, not queued.
     */
    fun start(krux: Krux, observable: Observable<ConsentValue>): Subscription {
        logger.debug { "Starting Krux consent updates" }
        // firstCall is cleared only after a foreground emission, so background emissions never use
        // up the initial delay.
        var firstCall = true
        lateinit var latest: ConsentValue
        return observable
            .runAndOnChange { (inForeground, odcConsent, advertisingId, loggedIn, spadConsent) ->
                latest = ConsentValue(inForeground, odcConsent, advertisingId, loggedIn, spadConsent)
                logger.debug { "Krux consent values changed to odcConsent=$odcConsent firstCall $firstCall" }
                /*
                The Krux consent is updated whenever any of the observed values changes.
                If the app is in background, no consent updates will be executed.
                */
                if (inForeground) {
                    // Wait the [MAGIC_WAITING_TIME_FOR_KRUX] only for the first consent update
                    val kruxDelay = if (firstCall) MAGIC_WAITING_TIME_FOR_KRUX else null
                    // The consent values are read when the request runs, so a delayed request
                    // sends the newest values even if they arrive during the wait.
                    runInUi(kruxDelay ?: 0.milliseconds) {
                        val (_, odcConsent, advertisingId, loggedIn, spadConsent) = latest
                        logger.debug { "advertisingId is ${AdvertisingId.value}" }
                        // Any advertising id state other than AdvertisingId.Set is sent as an
                        // empty id.
                        krux.setConsentRequest(
                            getConsentAttributes(
                                odcConsent = odcConsent,
                                advertisingId = (advertisingId as? AdvertisingId.Set)?.id ?: "",
                                loggedIn = loggedIn,
                                spadConsent = spadConsent,
                            )
                        )
                    }
                    // This is set after scheduling, so the pending first request keeps its delay.
                    firstCall = false
                }
            }
    }
}
