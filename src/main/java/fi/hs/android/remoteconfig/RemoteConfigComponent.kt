/*
 * Builds an observable remote configuration from Firebase Remote Config. The initial value is
 * parsed from Firebase's current values at construction, after Firebase is reset to its defaults
 * if the app version has changed. Later values come from a pausable scheduled task that runs only
 * while the app is in the foreground. The task calls fetchAndActivate, checks the result against
 * the user properties, and either publishes a freshly parsed config or resets Firebase and starts
 * the task again. Reset, settings and defaults calls each run inside sync with a timeout and call
 * done() from a completion listener on one single-thread callback executor.
 */
package fi.hs.android.remoteconfig

import android.content.Context
import androidx.annotation.Keep
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.fenravo.android.PausableScheduledTask
import com.fenravo.android.done
import com.fenravo.android.extensions.appVersionName
import com.fenravo.android.sync
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.milliseconds
import com.fenravo.android.time.minutes
import com.fenravo.android.time.seconds
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.FirebaseUserProperties
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.remoteconfig.model.ads
import fi.hs.android.remoteconfig.model.allowedKruxSegments
import fi.hs.android.remoteconfig.model.audio
import fi.hs.android.remoteconfig.model.audioJsonFactories
import fi.hs.android.remoteconfig.model.autoDownload
import fi.hs.android.remoteconfig.model.bottomMenu
import fi.hs.android.remoteconfig.model.consents
import fi.hs.android.remoteconfig.model.iapDigiMonthly
import fi.hs.android.remoteconfig.model.icons
import fi.hs.android.remoteconfig.model.onboarding
import fi.hs.android.remoteconfig.model.pages
import fi.hs.android.remoteconfig.model.pagesJsonFactories
import fi.hs.android.remoteconfig.model.personalData
import fi.hs.android.remoteconfig.model.personalizedFrontPageSetting
import fi.hs.android.remoteconfig.model.picture
import fi.hs.android.remoteconfig.model.releaseCard
import fi.hs.android.remoteconfig.model.settingUrls
import fi.hs.android.remoteconfig.model.sideMenu
import fi.hs.android.remoteconfig.model.softPaywall
import fi.hs.android.remoteconfig.model.splitTests
import fi.hs.android.remoteconfig.model.splitTestsRaw
import fi.hs.android.remoteconfig.model.stickyCards
import fi.hs.android.remoteconfig.model.stockMarketsWidget
import fi.hs.android.remoteconfig.model.userSessionTimeouts
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.mutableObservable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import mu.KLogger
import mu.KotlinLogging

/**
 * The returned object delegates every Observable call to a mutable observable whose first value is
 * computed synchronously here, so any reset caused by a version change happens before callers can
 * subscribe.
 */
fun remoteConfigComponent(
    analytics: Analytics,
    appRandom: AppRandom,
    buildConfigProvider: BuildConfigProvider,
    context: Context,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    firebaseUserProperties: FirebaseUserProperties,
    moshi: Moshi,
    settings: Settings,
    unpersistedSettings: UnpersistedSettings
): Observable<fi.hs.android.common.api.config.RemoteConfig> {
    // Receives the completion listeners of the reset, settings and defaults tasks; the
    // fetchAndActivate listener below passes no executor, so it runs on the Android main thread.
    val callbackExecutor = Executors.newSingleThreadExecutor()
    val remoteConfigPreferences = RemoteConfigPreferences(context)
    val remoteConfig = mutableObservable(
        initialRemoteConfig(
            context,
            callbackExecutor,
            analytics,
            appRandom,
            buildConfigProvider,
            firebaseRemoteConfig,
            firebaseUserProperties,
            moshi,
            remoteConfigPreferences,
            settings
        )
    )

    // Init blocks and property initializers run in declaration order: the first init, then the
    // timestamp, then the task, then the second init, which needs task to exist already.
    return object : Observable<fi.hs.android.common.api.config.RemoteConfig> by remoteConfig {

        private val subscriptions = mutableListOf<Subscription>()

        init {
            // Re-notifies observers with the same config value, so anything derived from the front
            // page mode is re-evaluated without a new fetch.
            subscriptions += settings.personalizedFrontPageModeObservable.onChange { remoteConfig.notifyChange() }

            configureRemoteConfig(callbackExecutor, buildConfigProvider, firebaseRemoteConfig)
            if (remoteConfigPreferences.hasAppVersionChanged(context)) {
                firebaseUserProperties.persist()
            }
        }

        // Computed once when the object is built and handed to the task as its last execution
        // time: ZERO after a version change, null otherwise.
        private val lastExecutionMustBeZeroIfAppVersionHasChanged: Timestamp.AbsoluteTime? =
            if (remoteConfigPreferences.hasAppVersionChanged(context)) Timestamp.AbsoluteTime.ZERO else null

        // The update period is read from a resource in milliseconds, and runWhen ties running to
        // the foreground observable.
        @Keep
        val task: PausableScheduledTask = PausableScheduledTask.create(
            remoteConfigPreferences,
            "remote config update task",
            context.resources.getInteger(R.integer.config_update_period)
                .milliseconds,
            lastExecutionMustBeZeroIfAppVersionHasChanged
        ) {
            logger.info { "Remote config fetch started" }
            // The config is published only after fetched values are activated and validated; a
            // failed fetch leaves the current value untouched until the task's next run.
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        logger.info { "Remote config fetch successful" }
                        // In release builds this is always true, so any successfully fetched
                        // config is published.
                        if (doesConfigMatchUserProperties(context, buildConfigProvider, firebaseRemoteConfig, firebaseUserProperties)) {
                            remoteConfig.value = getRemoteConfig(
                                context,
                                callbackExecutor,
                                analytics,
                                appRandom,
                                buildConfigProvider,
                                firebaseRemoteConfig,
                                firebaseUserProperties,
                                moshi,
                                settings
                            )
                        } else {
                            logger.info { "Invalid remote config received " }
                            analytics.sendEvent("internals", "remote-config-fetch-failed", "invalid configuration")
                            // A mismatching config is never published; Firebase goes back to
                            // defaults and the task is restarted.
                            startOver()
                        }
                    } else {
                        analytics.sendEvent("internals", "remote-config-fetch-failed", "")
                        logger.info { "Remote config fetch failed" }
                    }
                }
        }.runWhen(unpersistedSettings.inForegroundObservable)

        init {
            // A backend flavor change persists user properties before the reset, so the defaults
            // rebuilt inside resetRemoteConfig use the updated properties; the task is then
            // restarted.
            subscriptions += settings.backendFlavorObservable.onChange {
                firebaseUserProperties.persist()
                resetRemoteConfig(
                    context,
                    callbackExecutor,
                    firebaseRemoteConfig,
                    firebaseUserProperties,
                    buildConfigProvider
                )
                task.start(true)
            }
        }

        // Same reset-and-restart sequence as the backend flavor handler, but without persisting
        // user properties.
        fun startOver() {
            resetRemoteConfig(
                context,
                callbackExecutor,
                firebaseRemoteConfig,
                firebaseUserProperties,
                buildConfigProvider
            )
            task.start(true)
        }
    }
}

// Release builds accept any config; other builds require the config to match the user properties
fun doesConfigMatchUserProperties(
    context: Context,
    buildConfigProvider: BuildConfigProvider,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    firebaseUserProperties: FirebaseUserProperties
): Boolean {
    if (buildConfigProvider.buildType == BuildConfigProvider.BuildType.RELEASE) return true

    // Each user property is paired with the config value under its key, and every pair must be
    // equal. A missing property is compared as the literal "not available". Example: brand "a"
    // against config "a" matches, but an absent backendType against config "b" gives "not
    // available" versus "b", so the result is false. If the set were empty, all would return true.
    return userPropertyToConfigParam
        .map { (name, key) ->
            val value: String? = firebaseUserProperties.get()[name]
            val configValue = firebaseRemoteConfig.getString(key.value(context))
            value to configValue
        }
        .map { (value, configValue) ->
            (value ?: "not available") to configValue
        }
        .map { it.first == it.second }
        .all { it }
}

/**
 * Each pair holds a user property name and the config key that must carry the same value.
 */
val userPropertyToConfigParam: Set<Pair<String, Key>> = setOf(
    "brand" to Key.USER_PROPERTY_BRAND,
    "backendType" to Key.USER_PROPERTY_BACKEND_TYPE
)

/**
 * Upper bound that sync is given for the Firebase reset task.
 */
val RESET_TIMEOUT: Duration = 20.seconds

/**
 * Upper bound that sync is given for each settings or defaults task.
 */
val CONFIG_SET_TIMEOUT: Duration = 5.seconds

/**
 * If the app version has changed, values from the previous version are cleared before the first
 * parse, so the first config comes from the rebuilt defaults.
 */
fun initialRemoteConfig(
    context: Context,
    callbackExecutor: Executor,
    analytics: Analytics,
    appRandom: AppRandom,
    buildConfigProvider: BuildConfigProvider,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    firebaseUserProperties: FirebaseUserProperties,
    moshi: Moshi,
    remoteConfigPreferences: RemoteConfigPreferences,
    settings: Settings
): fi.hs.android.common.api.config.RemoteConfig {
    if (remoteConfigPreferences.hasAppVersionChanged(context)) {
        resetRemoteConfig(
            context,
            callbackExecutor,
            firebaseRemoteConfig,
            firebaseUserProperties,
            buildConfigProvider
        )
    }
    return getRemoteConfig(
        context,
        callbackExecutor,
        analytics,
        appRandom,
        buildConfigProvider,
        firebaseRemoteConfig,
        firebaseUserProperties,
        moshi,
        settings
    )
}

fun resetRemoteConfig(
    context: Context,
    callbackExecutor: Executor,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    firebaseUserProperties: FirebaseUserProperties,
    buildConfigProvider: BuildConfigProvider
) {
    // Firebase reset clears activated, fetched and default values and its settings, so
    // initRemoteConfig runs afterwards to apply the settings and defaults again.
    sync("resetRemoteConfig", RESET_TIMEOUT) {
        firebaseRemoteConfig.reset().addOnCompleteListener(callbackExecutor) { done() }
    }
    initRemoteConfig(context, callbackExecutor, buildConfigProvider, firebaseRemoteConfig, firebaseUserProperties)
}

fun configureRemoteConfig(
    callbackExecutor: Executor,
    buildConfigProvider: BuildConfigProvider,
    firebaseRemoteConfig: FirebaseRemoteConfig
) {
    sync("configureRemoteConfig", CONFIG_SET_TIMEOUT) {
        firebaseRemoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(buildConfigProvider.getFetchInterval().toSeconds)
                .build()
        ).addOnCompleteListener(callbackExecutor) { done() }
    }
}

fun initRemoteConfig(
    context: Context,
    callbackExecutor: Executor,
    buildConfigProvider: BuildConfigProvider,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    firebaseUserProperties: FirebaseUserProperties
) {
    configureRemoteConfig(callbackExecutor, buildConfigProvider, firebaseRemoteConfig)
    sync("initRemoteConfig", CONFIG_SET_TIMEOUT) {
        // Defaults depend on the current user properties, the app version name and the Google app
        // id, so they must be rebuilt whenever any of these may have changed.
        val conditionProcessor = conditionProcessor(
            firebaseUserProperties.get(),
            context.appVersionName,
            buildConfigProvider.googleAppId
        )
        firebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults(conditionProcessor)).addOnCompleteListener(callbackExecutor) { done() }
    }
}

/**
 * On any parsing exception it reports the message, resets Firebase to defaults and parses once
 * more; if that second parse also throws, the exception goes to the caller.
 */
fun getRemoteConfig(
    context: Context,
    callbackExecutor: Executor,
    analytics: Analytics,
    appRandom: AppRandom,
    buildConfigProvider: BuildConfigProvider,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    firebaseUserProperties: FirebaseUserProperties,
    moshi: Moshi,
    settings: Settings
): fi.hs.android.common.api.config.RemoteConfig =
    try {
        remoteConfig(appRandom, context, firebaseRemoteConfig, moshi, settings)
    } catch (e: Exception) {
        analytics.sendEvent("internals", "remote-config-parsing-failed", e.message)
        resetRemoteConfig(context, callbackExecutor, firebaseRemoteConfig, firebaseUserProperties, buildConfigProvider)
        remoteConfig(appRandom, context, firebaseRemoteConfig, moshi, settings)
    }

/**
 * The getter concatenates both factory lists again on every access.
 */
val remoteConfigJsonFactories: List<JsonAdapter.Factory>
    get() = audioJsonFactories + pagesJsonFactories

fun remoteConfig(
    appRandom: AppRandom,
    context: Context,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    moshi: Moshi,
    settings: Settings
): fi.hs.android.common.api.config.RemoteConfig {
    // The parse order matters: raw split tests feed the personalized front page setting, both feed
    // the split tests, and those feed the pages. Pages and icons are then reused by the bottom
    // menu, side menu and stock markets widget.
    val parser = parser(context, firebaseRemoteConfig, moshi)
    val splitTestsRaw = parser.splitTestsRaw()
    val personalizedFrontPageSetting = parser.personalizedFrontPageSetting(splitTestsRaw)
    val parsedSplitTests = splitTests(appRandom, personalizedFrontPageSetting, settings, splitTestsRaw)
    val pages = parser.pages(parsedSplitTests)
    val icons = parser.icons()

    // Arguments are passed by position, so their order must follow the RemoteConfig constructor
    // exactly.
    return RemoteConfig(
        parser.ads(),
        parser.allowedKruxSegments(),
        parser.audio(),
        parser.autoDownload(),
        parser.parseBoolean(Key.ANALYTICS_SWITCHES_CHARTBEAT_ENABLED),
        parser.parseBoolean(Key.ANALYTICS_SWITCHES_KRUX_ENABLED),
        parser.parseBoolean(Key.ANALYTICS_SWITCHES_APPCENTER_ENABLED),
        parser.parseBoolean(Key.ANALYTICS_SWITCHES_GLIMR_ENABLED),
        parser.parseBoolean(Key.ANALYTICS_SWITCHES_AUDIENCEPROJECT_ENABLED),
        parser.parseBoolean(Key.ANALYTICS_SWITCHES_ADOBE_EDGE_ENABLED),
        parser.parseBoolean(Key.ANALYTICS_SWITCHES_LINK_PULSE_ENABLED),
        parser.bottomMenu(pages, icons),
        parser.parseString(Key.CDP_DEVELOPMENT_ID),
        parser.parseString(Key.CDP_PRODUCTION_ID),
        parser.parseBoolean(Key.COMMENTS_ENABLED),
        parser.consents(),
        parser.parseString(Key.DEFAULT_LANDING_PAGE_ID),
        parser.parseBoolean(Key.FACEBOOK_AUTH_ENABLED),
        parser.parseBoolean(Key.GOOGLE_AUTH_ENABLED),
        parser.parseString(Key.HOME_SCREEN_WIDGET_ENDPOINT),
        icons,
        parser.iapDigiMonthly(),
        parser.onboarding(),
        parser.parseBoolean(Key.ORDERS_ENABLED),
        pages,
        parser.personalData(),
        parser.picture(),
        parser.releaseCard(),
        parser.settingUrls(),
        parser.sideMenu(pages),
        parser.softPaywall(),
        parsedSplitTests,
        parser.stickyCards(),
        parser.userSessionTimeouts(),
        personalizedFrontPageSetting,
        parser.stockMarketsWidget(pages)
    )
}

/**
 * Debug builds get a zero minimum fetch interval, so every scheduled fetch goes to the server
 * instead of being served from Firebase's cache.
 */
fun BuildConfigProvider.getFetchInterval(): Duration = when (buildType.debug) {
    true -> Duration.ZERO
    false -> 19.minutes
}

/**
 * Shared by the fetch task and its completion listener for progress messages.
 */
val logger: KLogger = KotlinLogging.logger {}
