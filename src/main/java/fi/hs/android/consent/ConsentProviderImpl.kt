/*
 * Keeps the user's consent choices in persisted boolean preferences and drives the consent dialog
 * through GDPRConsentLib. checkConsents and editConsents each create a one-off builder wrapper on
 * the UI thread. Its callbacks forward views to the ConsentListener, send analytics events and,
 * once consent is ready, write the accepted categories into the preferences and switch Firebase
 * analytics collection. The time the dialog last finished is stored, and a throttled check
 * compares it with the refresh interval to decide whether to show the dialog again.
 * isLoadingObservable is shared between editConsents and the callbacks, which clear it on UI
 * ready, UI finished or error.
 */
package fi.hs.android.consent

import android.app.Activity

import com.google.firebase.analytics.FirebaseAnalytics
import com.fenravo.android.extensions.timestampOptPreference
import com.fenravo.android.pass
import com.fenravo.android.runInUi
import com.fenravo.android.time.Timestamp
import com.sourcepoint.gdpr_cmplibrary.ActionTypes
import com.sourcepoint.gdpr_cmplibrary.GDPRConsentLib

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ConsentListener
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.fenravo.kit.sanomakit_base.consent.ConsentManager

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

internal class ConsentProviderImpl(
    private val factory: ObservablePreferenceFactory,
    private val settings: Settings,
    remoteConfigComponent: Observable<RemoteConfig>,
    private val buildConfigProvider: BuildConfigProvider,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val analytics: Analytics
) : ConsentProvider {
    /**
     * Stored as a field because the inner builder class reads its current value whenever a builder
     * is created, and constructor parameters are not visible there.
     */
    private val remoteConfigComponent = remoteConfigComponent
    /**
     * Time the consent UI last finished; it stays null until that happens once, which lets the
     * first throttled check through.
     */
    private val lastShownObservable = factory.timestampOptPreference(key = "LAST_SHOWN")
    /**
     * A non-null interval from settings wins; otherwise the remote config value is used, and the
     * joined value follows changes of either source.
     */
    private val refreshInterval = settings.consentRefreshIntervalObservable.join(remoteConfigComponent) { refreshInterval, remoteConfig ->
        refreshInterval ?: remoteConfig.consents.refreshInterval
    }

    /**
     * Each flag is persisted under its own key and is written only by updateConsents; the
     * delegated properties below read the current stored values.
     */
    override val purpose1Observable = factory.booleanPreference(key = "PURPOSE1")
    override val spadObservable = factory.booleanPreference(key = "SPAD")
    override val spamObservable = factory.booleanPreference(key = "SPAM")
    override val spcxObservable = factory.booleanPreference(key = "SPCX")
    override val spmaObservable = factory.booleanPreference(key = "SPMA")
    override val sppdObservable = factory.booleanPreference(key = "SPPD")
    /**
     * Not persisted; set to true only by editConsents while the privacy manager loads.
     */
    val isLoadingObservable = mutableObservable(false)

    /**
     * Returns true when no finished dialog has been recorded; otherwise it returns true only once
     * refreshInterval has elapsed since that recorded time.
     */
    fun getCanCheckConsent(): Boolean =
        lastShownObservable.value?.let { it.hasElapsed(refreshInterval.value) } ?: true

    override val purpose1: Boolean by purpose1Observable
    override val spad: Boolean by spadObservable
    override val spam: Boolean by spamObservable
    override val spcx: Boolean by spcxObservable
    override val spma: Boolean by spmaObservable
    override val sppd: Boolean by sppdObservable
    val isLoading: Boolean by isLoadingObservable

    // Release builds follow the SPPD consent; other builds always collect analytics
    private val analyticsCollectionSubscription: Subscription? = when (buildConfigProvider.buildType) {
        // Only release builds keep a subscription; other builds switch collection on once here,
        // and updateConsents also keeps it on for them.
        BuildConfigProvider.BuildType.RELEASE -> sppdObservable.runAndOnChange { isSppdAccepted ->
            logger.debug { "setAnalyticsCollectionEnabled: $isSppdAccepted" }
            firebaseAnalytics.setAnalyticsCollectionEnabled(isSppdAccepted)
        }
        else -> {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)
            null
        }
    }

    override fun checkConsents(
        activity: Activity,
        listener: ConsentListener,
        throttle: Boolean,
        sendAnalytics: Boolean
    ) {
        // With throttle false the dialog is always attempted; with throttle true it is skipped
        // until getCanCheckConsent allows it. Unlike editConsents, this path leaves isLoading
        // untouched.
        if (throttle && !getCanCheckConsent()) {
            logger.debug { "checkConsents skipped" }
        } else runInUi {
            try {
                // Passes isBackVisible false, which is handed to the listener's onConsentUIReady.
                SnapConsentLibBuilder(
                    activity,
                    false,
                    listener,
                    sendAnalytics
                ).run()
            } catch (e: Exception) {
                logger.error(e) {
                    "Error during checkConsents"
                }
                // Exceptions from building or running are logged and reported through onError
                // rather than propagating out of runInUi.
                listener.onError()
            }
        }
    }

    override fun editConsents(
        activity: Activity,
        listener: ConsentListener,
        sendAnalytics: Boolean
    ) {
        runInUi {
            // Set before the builder is created so the flag is on while the privacy manager loads;
            // the callbacks or the catch block below clear it.
            isLoadingObservable.value = true
            try {
                // Passes isBackVisible true; showPm opens the privacy manager, whose ready
                // callback labels events "second layer".
                SnapConsentLibBuilder(
                    activity,
                    true,
                    listener,
                    sendAnalytics
                ).showPm()
            } catch (e: Exception) {
                logger.error(e) {
                    "Exception during editConsents"
                }
                // Reset so the loading state does not stay on after the failure.
                isLoadingObservable.value = false
                listener.onError()
            }
        }
    }

    /**
     * Wraps one GDPRConsentLib instance for a single check or edit; its mutable fields carry state
     * between the library's callbacks.
     */
    private inner class SnapConsentLibBuilder(
        private val activity: Activity,
        private val isBackVisible: Boolean,
        private val listener: ConsentListener,
        private val sendAnalytics: Boolean
    ) {
        private val builder: GDPRConsentLib
        /**
         * Starts as PM_DISMISS, so if no action is reported before consent is ready, a "dismissed"
         * event is still sent.
         */
        private var lastAction = ActionTypes.PM_DISMISS
        /**
         * Label attached to every event; it switches when the first or second layer reports ready,
         * so later events carry the label of the layer shown last.
         */
        private var analyticsLabel = "first layer"

        private fun sendEvent(action: String) {
            // Events are dropped entirely when the caller passed sendAnalytics false.
            if (sendAnalytics) {
                analytics.sendEvent(
                    category = "fenravo cookie consent",
                    action = action,
                    label = analyticsLabel,
                )
            }
        }

        /**
         * Each category id maps to one flag, and a missing id stores false, so every call
         * overwrites all six flags with the latest choice.
         */
        fun updateConsents(categoryIds: List<String>) {
            purpose1Observable.value = categoryIds.contains("5ece59917c6dbf71ac3b9107")
            val areSppdCategoriesAccepted = categoryIds.contains("5ee2835e57a06520a710aa08")
            logger.debug { "setAnalyticsCollectionEnabled: $areSppdCategoriesAccepted" }
            // Outside release builds, collection stays on even when SPPD is refused, matching the
            // startup rule above.
            firebaseAnalytics.setAnalyticsCollectionEnabled(
                areSppdCategoriesAccepted || buildConfigProvider.buildType != BuildConfigProvider.BuildType.RELEASE
            )
            sppdObservable.value = areSppdCategoriesAccepted
            spadObservable.value = categoryIds.contains("5ee2835e57a06520a710aa12")
            spamObservable.value = categoryIds.contains("5ee2835e57a06520a710aa03")
            spcxObservable.value = categoryIds.contains("5ee2835e57a06520a710aa0d")
            spmaObservable.value = categoryIds.contains("5ee2835e57a06520a710aa17")
        }

        init {
            // The property name and id come from resources; a non-null privacy manager id from
            // settings wins over the remote config one.
            builder =
                GDPRConsentLib.newBuilder(
                    1188,
                    getConsentPropertyName(activity),
                    getConsentPropertyId(activity),
                    settings.consentPrivacyManagerId
                        ?: remoteConfigComponent.value.consents.privacyManagerId,
                    activity
                ).setOnConsentUIReady { view ->
                    logger.debug { "onConsentUIReady isBackVisible: $isBackVisible" }
                    isLoadingObservable.value = false
                    listener.onConsentUIReady(activity, isBackVisible, view)
                }.setOnConsentUIFinished { view ->
                    logger.debug { "onConsentUIFinished" }
                    isLoadingObservable.value = false
                    listener.onConsentUIFinished(view)
                    // Recorded only when the UI finishes, which is the time that throttled checks
                    // measure against.
                    lastShownObservable.value = Timestamp.AbsoluteTime.now()
                }.setOnMessageReady {
                    logger.debug { "setOnMessageReady (1st layer)" }
                    analyticsLabel = "first layer"
                    sendEvent("first layer shown")
                }.setOnPMReady {
                    logger.debug { "setOnPMReady (2nd layer)" }
                    analyticsLabel = "second layer"
                    sendEvent("second layer shown")
                }.setOnAction { actionType ->
                    logger.debug { "onAction $actionType" }
                    // Only the latest action is kept; onConsentReady reads it to decide whether to
                    // send the dismissed event.
                    lastAction = actionType
                }.setOnConsentReady { consent ->
                    logger.debug { "onConsentReady" }
                    logger.debug { "consentString: ${consent.consentString}" }
                    logger.debug { "consent.TCData: ${consent.TCData}" }
                    consent.acceptedVendors.forEach {
                        logger.debug { "The vendor $it was accepted." }
                    }
                    consent.acceptedCategories.forEach {
                        logger.debug { "The category $it was accepted." }
                    }
                    consent.legIntCategories.forEach {
                        logger.debug { "The legIntCategory $it was accepted." }
                    }
                    consent.specialFeatures.forEach {
                        logger.debug { "The specialFeature $it was accepted." }
                    }
                    // Preferences are updated before the consent string goes to ConsentManager and
                    // before any analytics event is sent.
                    updateConsents(consent.acceptedCategories)
                    ConsentManager.getInstance()
                        .setLatestIABConsentString(consent.consentString ?: "")
                    // Example: two vendors where one has a purpose grant set to false gives
                    // "accept selected"; no accepted vendors gives "denied" whatever the grants;
                    // accepted vendors with an empty vendorGrants map gives "accept all".
                    val result = when {
                        consent.acceptedVendors.isEmpty() -> "denied"
                        consent.vendorGrants.values.all { it.vendorGrant && it.purposeGrants.values.all { it } } -> {
                            "accept all"
                        }
                        else -> "accept selected"
                    }
                    sendEvent(result)
                    // A "dismissed" event follows the result when the last action was
                    // SHOW_OPTIONS, MSG_CANCEL or PM_DISMISS; both events use the current label.
                    when (lastAction) {
                        ActionTypes.SHOW_OPTIONS,
                        ActionTypes.MSG_CANCEL,
                        ActionTypes.PM_DISMISS -> {
                            sendEvent("dismissed")
                        }
                        else -> pass
                    }
                }.setOnError { e ->
                    logger.error(e) {
                        "Something went wrong"
                    }
                    logger.error(e) {
                        "ConsentLibErrorMessage ${e.consentLibErrorMessage}"
                    }
                    // Library errors clear the loading flag and notify the listener the same way
                    // thrown exceptions do.
                    isLoadingObservable.value = false
                    listener.onError()
                }.build()
        }

        /**
         * run serves checkConsents and showPm serves editConsents; each is called once per
         * wrapper.
         */
        fun run() = builder.run()
        fun showPm() = builder.showPm()
    }
}
