/*
 * Declares the app-wide settings contract: launch bookkeeping, error-report consent,
 * personalization, location, display options, consent timing, paywall, facsimile download and ad
 * configuration. Many values come in pairs: a plain property and a MutableObservable of the same
 * type, so callers can read the value once or subscribe to its changes. How each pair is kept in
 * step is left to the implementing class. Some values, such as rotatePhoneActivities and
 * textSizeFactor, are read-only here, while their observable counterpart is mutable.
 */
package fi.hs.android.common.api.settings

import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp

import fi.hs.android.common.api.config.BackendFlavor

import info.ljungqvist.yaol.MutableObservable

interface Settings {
    /**
     * SnapDeepLinkBindActivity treats a value of 0 as the first launch and sends deep links
     * through the launch activity in that case.
     */
    var launchCount: Int

    /**
     * Nullable, so callers must handle the case where no first-launch time is stored.
     */
    var timeOfFirstLaunch: Timestamp.AbsoluteTime?

    var hasUserBeenAskedForErrorReportsConsent: Boolean

    val hasUserBeenAskedForErrorReportsConsentObservable: MutableObservable<Boolean>

    var isErrorReportsSendingEnabled: Boolean

    val isErrorReportsSendingEnabledObservable: MutableObservable<Boolean>

    var weatherCityName: String?

    val weatherCityNameObservable: MutableObservable<String?>

    /**
     * A Set, so adding a tag that is already present leaves it unchanged.
     */
    var personalInterestsTags: Set<String>

    var isPersonalInterestsDone: Boolean

    val isPersonalInterestsDoneObservable: MutableObservable<Boolean>

    var isLocationEnabled: Boolean

    val isLocationEnabledObservable: MutableObservable<Boolean>

    var localNewsAreaId: Long?

    val localNewsAreaIdObservable: MutableObservable<Long?>

    /**
     * Three modes: RANDOM, OPT_IN and OPT_OUT; code that switches on this enum must cover all of
     * them.
     */
    var personalizedFrontPageMode: PersonalizedFrontPageMode

    val personalizedFrontPageModeObservable: MutableObservable<PersonalizedFrontPageMode>

    val rotatePhoneActivitiesObservable: MutableObservable<Boolean>

    /**
     * Read-only through this interface; only the paired MutableObservable offers a writable
     * handle.
     */
    val rotatePhoneActivities: Boolean

    var selectedLandingPage: String?

    val selectedLandingPageObservable: MutableObservable<String?>

    enum class PersonalizedFrontPageMode {
        RANDOM,
        OPT_IN,
        OPT_OUT;
    }

    val nightModeObservable: MutableObservable<NightMode>

    /**
     * Kept as a three-way enum rather than a Boolean, so SYSTEM is a separate choice from NO and
     * YES.
     */
    var nightMode: NightMode

    enum class NightMode {
        SYSTEM,
        NO,
        YES,
    }

    val textSizeFactor: Float

    val textSizeFactorObservable: MutableObservable<Float>

    val textToSpeechRate: Int

    var previousAppInstanceCrashed: Boolean

    var notificationsOnboardingTimestamp: Timestamp.AbsoluteTime?

    val isPushNotificationsTestModeEnabled: Boolean

    val isPushNotificationsTestModeEnabledObservable: MutableObservable<Boolean>

    var backendFlavor: BackendFlavor?

    val backendFlavorObservable: MutableObservable<BackendFlavor?>

    /**
     * A Set, so a segment listed twice is stored once.
     */
    var cdpSegments: Set<String>

    var consentPrivacyManagerId: String?

    val consentPrivacyManagerIdObservable: MutableObservable<String?>

    /**
     * The interval is null until it is set.
     */
    val consentRefreshIntervalObservable: MutableObservable<Duration?>

    var consentRefreshInterval: Duration?

    val hidePaywall: Boolean

    val hidePaywallObservable: MutableObservable<Boolean>

    /**
     * Read-only here; its observable carries the same FacsimileAutoDownloadMode type.
     */
    val facsimileAutoDownload: FacsimileAutoDownloadMode

    val facsimileAutoDownloadObservable: MutableObservable<FacsimileAutoDownloadMode>

    enum class FacsimileAutoDownloadMode {
        DISABLED,
        WIFI,
        WIFIANDMOBILE,
    }

    var timeBeforeShowingAds: Duration?

    val timeBeforeShowingAdsObservable: MutableObservable<Duration?>

    /**
     * Height and width are null until they are set.
     */
    val appNexusAdHeightObservable: MutableObservable<String?>

    /**
     * Ad height and width are stored as Strings, not numbers, so any parsing is up to the reader.
     */
    var appNexusAdHeight: String?

    val appNexusAdWidthObservable: MutableObservable<String?>

    var appNexusAdWidth: String?

    var appNexusAppTestMode: String?

    val appNexusAppTestModeObservable: MutableObservable<String?>

    var appNexusInventoryCode: String?

    val appNexusInventoryCodeObservable: MutableObservable<String?>

    val appNexusTargetingMode: AppNexusTargetingMode

    val appNexusTargetingModeObservable: MutableObservable<AppNexusTargetingMode>

    /**
     * SEGMENT, KEY_VALUE or BOTH, the last presumably combining the other two.
     */
    enum class AppNexusTargetingMode {
        SEGMENT,
        KEY_VALUE,
        BOTH,
    }

    var debugAppNexusCreativeId: String?

    val debugAppNexusCreativeIdObservable: MutableObservable<String?>

}
