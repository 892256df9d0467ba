/*
 * Builds the app's Settings implementation on top of the default SharedPreferences through one
 * ObservablePreferenceFactory. Each setting is a preference observable keyed by a fixed string,
 * and each Kotlin property delegates to its observable, so a property read or write and any
 * observers share the same stored value. Several observables are wrapped with twoWayMap to convert
 * between the stored primitive (an enum ordinal, a percentage, a sentinel long, a string key) and
 * the exposed type. Location is the one setting that checks the runtime permission when it is read
 * and may write a correction back to storage.
 */
package fi.hs.android.common

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.fenravo.android.extensions.durationOptPreference
import com.fenravo.android.extensions.timestampOptPreference
import com.fenravo.android.runInUi
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import info.ljungqvist.yaol.lazyMutableWrapper
import kotlin.math.roundToInt
import mu.KotlinLogging


/**
 * Each call builds a new object with its own factory; nothing here reuses an earlier instance.
 */
internal fun settings(context: Context): Settings = object : Settings {
    private val factory = ObservablePreferenceFactory.createWithDefaultSharedPreferencesName(context)

    init {
        factory.intPreference("fi.hs.android.APP_DATA.FACSIMILE_AUTO_DOWNLOAD", { Settings.FacsimileAutoDownloadMode.DISABLED.ordinal })
    }

    // Reads 0 until something writes a count.
    override var launchCount: Int by factory.intPreference("fi.hs.android.APP_DATA.LAUNCH_COUNT", { 0 })

    // Exposed as an observable as well as a property so that observers and plain assignments go
    // through the same preference.
    val cdpSegmentsObservable: MutableObservable<Set<String>> = factory.stringSetPreference("fi.hs.android.APP_DATA.cdpSegments")
    override var cdpSegments: Set<String> by cdpSegmentsObservable

    // Text size is stored as a percentage, exposed as a factor
    private val textSizeObservable: MutableObservable<Int> = factory.intPreference("hstextsize", { 100 })
    // The mapping ignores the previous stored value when writing. A stored 100 reads as 1.0f, and
    // writing 1.25f stores 125. Writing 1.234f stores round(123.4) = 123, so it reads back as
    // 1.23f.
    override val textSizeFactorObservable = textSizeObservable.twoWayMap(
        fromA = { size -> size / 100f },
        toA = { _, factor -> (factor * 100).roundToInt() }
    )
    override val textSizeFactor: Float by textSizeFactorObservable

    override val selectedLandingPageObservable = factory.stringOptPreference("fi.hs.android.APP_DATA.SELECTED_LANDING_PAGE")
    override var selectedLandingPage: String? by selectedLandingPageObservable

    val timeOfFirstLaunchObservable = factory.timestampOptPreference("fi.hs.android.APP_DATA.TIME_OF_FIRST_LAUNCH")
    override var timeOfFirstLaunch: Timestamp.AbsoluteTime? by timeOfFirstLaunchObservable

    // The lambda supplies the default: reporting is on for builds without FLAG_DEBUGGABLE and off
    // for debuggable builds.
    override val isErrorReportsSendingEnabledObservable = factory.booleanPreference("errorReportsEnabled", {
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0
    })
    override var isErrorReportsSendingEnabled: Boolean by isErrorReportsSendingEnabledObservable
    // The stored key name differs from the property name; changing any key string here orphans
    // values already saved on devices.
    override val hasUserBeenAskedForErrorReportsConsentObservable = factory.booleanPreference("hasUserAcceptedErrorReportsSending")
    override var hasUserBeenAskedForErrorReportsConsent: Boolean by hasUserBeenAskedForErrorReportsConsentObservable
    val previousAppInstanceCrashedObservable = factory.booleanPreference("previousAppInstanceCrashed")
    override var previousAppInstanceCrashed: Boolean by previousAppInstanceCrashedObservable

    override val timeBeforeShowingAdsObservable = factory.durationOptPreference("fi.hs.android.APP_DATA.TIME_BEFORE_SHOWING_ADS")
    override var timeBeforeShowingAds: Duration? by timeBeforeShowingAdsObservable

    // Only the ordinal is persisted, so reordering NightMode changes what existing stored values
    // mean, and a stored index outside values() throws on read.
    override val nightModeObservable = factory.intPreference("hsnightmode", { Settings.NightMode.NO.ordinal }).twoWayMap(
        fromA = { i -> Settings.NightMode.values()[i] },
        toA = { _, mode -> mode.ordinal }
    )
    override var nightMode: Settings.NightMode by nightModeObservable

    private val internalIsLocationEnabledObservable = factory.booleanPreference("locationEnabled")
    // Created lazily, so the mapping and its permission check are built on first access rather
    // than during construction.
    override val isLocationEnabledObservable by lazy {
        // Below API 23 the permission is treated as held. Otherwise any result other than
        // PERMISSION_DENIED counts as held. For example, on API 30 with a stored true and the
        // permission denied, the read returns false.
        internalIsLocationEnabledObservable.twoWayMap(
            fromA = { isLocationEnabled ->
                runInUi { logger.debug { "Location enabled: $isLocationEnabled" } }
                val hasLocationPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED
                if (isLocationEnabled && !hasLocationPermission) {
                    logger.warn { "Location is enabled but location permission is missing, disabling location" }
                    // Writing false to the underlying preference makes the correction persistent,
                    // so later reads take the else branch instead of warning again.
                    internalIsLocationEnabledObservable.value = false
                    false
                } else {
                    isLocationEnabled
                }
            },
            toA = { _, enabled -> enabled }
        )
    }
    // The wrapper receives a lambda, so the lazy observable is only resolved when the property is
    // first used.
    override var isLocationEnabled: Boolean by lazyMutableWrapper { isLocationEnabledObservable }

    override val appNexusAppTestModeObservable = factory.stringOptPreference("appNexusTestMode")
    override var appNexusAppTestMode: String? by appNexusAppTestModeObservable
    override val appNexusInventoryCodeObservable = factory.stringOptPreference("appNexusPlacementName")
    override var appNexusInventoryCode: String? by appNexusInventoryCodeObservable
    override val debugAppNexusCreativeIdObservable = factory.stringOptPreference("appNexusCreativeId")
    override var debugAppNexusCreativeId: String? by debugAppNexusCreativeIdObservable
    override val appNexusAdWidthObservable = factory.stringOptPreference("appNexusAdWidth")
    override var appNexusAdWidth: String? by appNexusAdWidthObservable
    override val appNexusAdHeightObservable = factory.stringOptPreference("appNexusAdHeight")
    override var appNexusAdHeight: String? by appNexusAdHeightObservable
    // Defaults to SEGMENT. The value is exposed read-only here, so changes go through the
    // observable.
    override val appNexusTargetingModeObservable = factory.intPreference("appNexusTargetingMode", { Settings.AppNexusTargetingMode.SEGMENT.ordinal }).twoWayMap(
        fromA = { i -> Settings.AppNexusTargetingMode.values()[i] },
        toA = { _, mode -> mode.ordinal }
    )
    override val appNexusTargetingMode: Settings.AppNexusTargetingMode by appNexusTargetingModeObservable

    override val rotatePhoneActivitiesObservable = factory.booleanPreference("rotatePhoneActivities", { false })
    override val rotatePhoneActivities: Boolean by rotatePhoneActivitiesObservable

    // Looks the stored string up against each BackendFlavor.key. An absent or unrecognised string
    // reads as null.
    override val backendFlavorObservable = factory.stringOptPreference("backendFlavor").twoWayMap(
        fromA = { key -> BackendFlavor.values().firstOrNull { it.key == key } },
        toA = { _: String?, flavor: BackendFlavor? ->
            flavor?.key ?: throw IllegalArgumentException("don't set [backendFlavor] to [null]")
        })
    override var backendFlavor: BackendFlavor? by backendFlavorObservable

    override val hidePaywallObservable = factory.booleanPreference("hidePaywall", { false })
    override val hidePaywall: Boolean by hidePaywallObservable

    override var personalInterestsTags: Set<String> by factory.stringSetPreference("fi.hs.android.APP_DATA.PERSONAL_INTERESTS_TAGS")

    // Uses the same key and default as the preference created in init, so both refer to one stored
    // value.
    override val facsimileAutoDownloadObservable = factory.intPreference(
        "fi.hs.android.APP_DATA.FACSIMILE_AUTO_DOWNLOAD", { Settings.FacsimileAutoDownloadMode.DISABLED.ordinal }
    ).twoWayMap(
        fromA = { i -> Settings.FacsimileAutoDownloadMode.values()[i] },
        toA = { _, mode -> mode.ordinal }
    )
    override val facsimileAutoDownload: Settings.FacsimileAutoDownloadMode by facsimileAutoDownloadObservable

    override var notificationsOnboardingTimestamp: Timestamp.AbsoluteTime? by factory.timestampOptPreference("fi.hs.android.onboarding.notificationsOnboardingTimestamp")

    override val isPersonalInterestsDoneObservable = factory.booleanPreference("personalinterestsdone")
    override var isPersonalInterestsDone: Boolean by isPersonalInterestsDoneObservable

    override val weatherCityNameObservable = factory.stringOptPreference("weathercityname")
    override var weatherCityName: String? by weatherCityNameObservable

    // Long.MIN_VALUE stands for "no area selected"
    override val localNewsAreaIdObservable = factory.longPreference("fi.hs.android.APP_DATA.LOCAL_NEWS_BOX_AREA_ID", { Long.MIN_VALUE }).twoWayMap(
        fromA = { id -> id.takeIf { it != Long.MIN_VALUE } },
        toA = { _, areaId -> areaId ?: Long.MIN_VALUE }
    )
    override var localNewsAreaId: Long? by localNewsAreaIdObservable

    // Stored and exposed as a raw integer defaulting to 100, with no factor mapping, unlike text
    // size.
    val textToSpeechRateObservable = factory.intPreference("hstexttospeechrate", { 100 })
    override val textToSpeechRate: Int by textToSpeechRateObservable

    override val isPushNotificationsTestModeEnabledObservable = factory.booleanPreference("pushNotificationsTestMode", { false })
    override val isPushNotificationsTestModeEnabled: Boolean by isPushNotificationsTestModeEnabledObservable

    override val consentPrivacyManagerIdObservable = factory.stringOptPreference("consentPrivacyManagerId")
    override var consentPrivacyManagerId: String? by consentPrivacyManagerIdObservable
    override val consentRefreshIntervalObservable = factory.durationOptPreference("consentRefreshInterval")
    override var consentRefreshInterval: Duration? by consentRefreshIntervalObservable

    // Despite the key name, this stores a PersonalizedFrontPageMode ordinal, with RANDOM as the
    // default. Keep the key when renaming, and keep the enum order stable.
    override val personalizedFrontPageModeObservable = factory.intPreference("personalizedFrontPageEnabled", { Settings.PersonalizedFrontPageMode.RANDOM.ordinal })
        .twoWayMap(
            fromA = { i -> Settings.PersonalizedFrontPageMode.values()[i] },
            toA = { _, mode -> mode.ordinal }
        )
    override var personalizedFrontPageMode: Settings.PersonalizedFrontPageMode by personalizedFrontPageModeObservable
}
