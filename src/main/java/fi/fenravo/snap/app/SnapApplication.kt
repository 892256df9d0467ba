/*
 * Sets up the process at startup and tracks the app moving between foreground and background.
 * onCreate joins the app's own dependency modules with those of the single brand plugin found on
 * the classpath, starts Koin with them, and then runs the rest of the setup. Some of that setup
 * runs on the calling thread, some in GlobalScope coroutines, and some in a runInUi block. Every
 * injected property is resolved lazily from Koin, so none may be read until startKoin has run. The
 * foreground and background callbacks switch the analytics Engine and the inForeground flag in
 * unpersistedSettings.
 */
package fi.fenravo.snap.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.webkit.WebView

import androidx.appcompat.app.AppCompatDelegate

import com.google.android.gms.security.ProviderInstaller
import com.fenravo.android.FenravoApplication
import com.fenravo.android.koin.SnapModule
import com.fenravo.android.extensions.notificationManager
import com.fenravo.android.extensions.time
import com.fenravo.android.pass
import com.fenravo.android.registerActivityLifecycleCallbacks
import com.fenravo.android.runInUi

import fi.hs.android.analytics.AnalyticsSwitch
import fi.hs.android.analytics.koin.analyticsModule
import fi.hs.android.appnexus.koin.appNexusModule
import fi.hs.android.article.koin.articleModule
import fi.hs.android.article.persistence.koin.articlePersistenceModule
import fi.hs.android.audioplayer.koin.audioPlayerModule
import fi.hs.android.audioservice.koin.audioServiceModule
import fi.hs.android.cards.koin.cardsModule
import fi.hs.android.common.AdvertisingId
import fi.hs.android.common.NotificationsManager
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.notifications.NotificationTracker
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.CDPProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.koin.commonModule
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.common.utils.ImageUtils
import fi.hs.android.consent.koin.consentModule
import fi.hs.android.dialogs.koin.dialogModule
import fi.hs.android.inapppurchase.InAppPurchaseManager
import fi.hs.android.issues.koin.issuesModule
import fi.hs.android.lanecontentservice.MaggioUtils
import fi.hs.android.lanecontentservice.koin.laneContentServiceModule
import fi.hs.android.library.koin.libraryModule
import fi.hs.android.location.koin.locationModule
import fi.hs.android.mediagallery.koin.mediaGalleryModule
import fi.hs.android.notifications.koin.notificationsModule
import fi.hs.android.notifications.spns.DelegatingPushNotificationBuilder
import fi.hs.android.personal.koin.personalModule
import fi.hs.android.rating.koin.ratingModule
import fi.hs.android.remoteconfig.RemoteConfigPreferences
import fi.hs.android.remoteconfig.koin.remoteConfigModule
import fi.hs.android.richiead.koin.richieModule
import fi.hs.android.safe.koin.safeModule
import fi.hs.android.settings.koin.settingsModule
import fi.hs.android.tag.koin.tagModule
import fi.hs.android.video.koin.videoModule
import fi.hs.android.weather.koin.weatherModule
import fi.hs.android.widget.koin.widgetModule
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.events.AppEvent
import fi.fenravo.snap.app.koin.segmentProviderModule
import fi.fenravo.snap.app.koin.snapAppModule
import fi.fenravo.snap.app.utils.LongBackgroundHandler
import fi.fenravo.snap.app.utils.initFenravoKit

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription

import java.util.ServiceLoader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

open class SnapApplication : FenravoApplication(), AnalyticsHolder {

    /**
     * Resolved from Koin on first read, like every property declared with inject() below; a read
     * before startKoin in onCreate has no container to resolve it from.
     */
    override val analytics: Analytics by inject()

    /**
     * Each read runs ServiceLoader again and creates new plugin instances. singleOrNull gives null
     * for zero or for two or more implementations, so two BrandPlugin classes on the classpath end
     * in this RuntimeException as surely as none does.
     */
    val brandPlugin: BrandPlugin get() =
        ServiceLoader.load(BrandPlugin::class.java).toList().singleOrNull()
            ?: throw RuntimeException("Exactly one class implementing BrandPlugin must exist")

    /**
     * Builds a new list on every read. onCreate adds the brand plugin's modules after these, so
     * they come later in the list passed to Koin.
     */
    val koinModules: List<SnapModule> get() = listOf(analyticsModule, appNexusModule, articleModule,
        articlePersistenceModule, audioPlayerModule, audioServiceModule, cardsModule, commonModule, consentModule,
        dialogModule, issuesModule, laneContentServiceModule, libraryModule, locationModule, mediaGalleryModule,
        notificationsModule, personalModule, ratingModule, remoteConfigModule, richieModule, safeModule,
        segmentProviderModule, settingsModule, snapAppModule, tagModule, videoModule, weatherModule, widgetModule)

    val analyticsSwitch: AnalyticsSwitch by inject()
    val articleDb: ArticleDatabase by inject()
    val cdpProvider: CDPProvider by inject()
    val buildConfigProvider: BuildConfigProvider by inject()
    val componentProvider: ComponentProvider by inject()
    val imageUtils: ImageUtils by inject()
    val laneContentService: LaneContentService by inject()
    val maggioUtils: MaggioUtils by inject()
    val notificationsManager: NotificationsManager by inject()
    val notificationTracker: NotificationTracker by inject()
    val remoteConfigComponent: Observable<RemoteConfig> by inject()
    val settings: Settings by inject()
    val urlUtils: UrlUtils by inject()
    val unpersistedSettings: UnpersistedSettings by inject()

    /**
     * Holds the night-mode Subscription for the life of the application; += replaces the list with
     * a new one rather than changing it in place.
     */
    private var subscriptions = listOf<Subscription>()

    override fun onCreate() {
        super.onCreate()
        logger.time("onCreate") {
            // Built once here, because both koinModules and brandPlugin build new values on each
            // read.
            val allModules = koinModules + brandPlugin.koinModules

            // Must come before any of the calls below, because each of them reads injected
            // properties.
            logger.time("startKoin") {
                startKoin {
                    androidContext(this@SnapApplication)
                    // Each SnapModule is unwrapped to its Koin module, and all of them are loaded
                    // on the thread running onCreate.
                    logger.time("Load modules in main thread") { modules(allModules.map { it.module }) }
                }
            }

            // This is the first read of settings and buildConfigProvider, so it must stay after
            // startKoin.
            logger.time("initExceptionTrackers") { initExceptionTrackers(this, this, settings, buildConfigProvider) }
            logger.time("initFenravoKit") { initFenravoKit(analytics, notificationsManager, this, analyticsSwitch) }

            // Runs concurrently with the rest of onCreate, so nothing later may rely on the
            // channel already existing. The SDK check is needed because NotificationChannel exists
            // only from API 26 (O).
            GlobalScope.launch {
                logger.time("notificationManager.createNotificationChannel") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(NotificationChannel("NotificationsBuilder.HS_NEWS_NOTIFICATION_CHANNEL_ID", getString(R.string.notification_settings_channel_news), NotificationManager.IMPORTANCE_DEFAULT))
                    }
                }
            }
            // Also runs in the background with no ordering against later steps; its six injected
            // arguments are resolved on that background thread.
            GlobalScope.launch { logger.time("DelegatingPushNotificationBuilder.init in background") { DelegatingPushNotificationBuilder.init(analytics, componentProvider, articleDb, laneContentService, notificationTracker, remoteConfigComponent) } }
            // Runs on the calling thread before the runInUi block is reached.
            logger.time("setDataBindingComponent") { setDataBindingComponent(analytics, componentProvider, imageUtils, remoteConfigComponent, urlUtils) }

            runInUi {
                // Both listener callbacks are empty, so whether the install succeeds or fails
                // changes nothing in this class.
                logger.time("upgradeSecurityProvider") { upgradeSecurityProvider() }
                logger.time("AdvertisingId.init") { AdvertisingId.init(this@SnapApplication, unpersistedSettings) }
                // LongBackgroundHandler receives activity lifecycle events together with the
                // remote config observable.
                logger.time("registerActivityLifecycleCallbacks") { registerActivityLifecycleCallbacks(LongBackgroundHandler(remoteConfigComponent)) }
                logger.time("RemoteConfigPreferences") { RemoteConfigPreferences(this@SnapApplication).updateAppVersion(this@SnapApplication) }
                logger.time("setWebContentsDebuggingEnabled") { setWebContentsDebuggingEnabled(buildConfigProvider) }
                // Maps the setting to an AppCompat mode, for example YES gives MODE_NIGHT_YES. Any
                // value other than SYSTEM or YES gives MODE_NIGHT_NO, and the result is passed to
                // setDefaultNightMode through runAndOnChange.
                logger.time("nightModeSubscription") {
                    subscriptions += settings.nightModeObservable
                        .map {
                            when (it) {
                                Settings.NightMode.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                                Settings.NightMode.YES -> AppCompatDelegate.MODE_NIGHT_YES
                                else -> AppCompatDelegate.MODE_NIGHT_NO
                            }
                        }.runAndOnChange(AppCompatDelegate::setDefaultNightMode)
                }
                // Forwards each activity resume and pause to the CDP provider.
                logger.time("CDP activity lifecycle registration") {
                    registerActivityLifecycleCallbacks(onActivityResumed = { cdpProvider.activityResumed() },
                                                       onActivityPaused = { cdpProvider.activityPaused() })
                }
            }

            // Uses its own scope on the main dispatcher. The manager is handed over with
            // setInAppPurchaseManager before it caches the active purchase token, and the lines
            // inside the coroutine run in that order.
            CoroutineScope(Dispatchers.Main).launch {
                val purchaseManager = InAppPurchaseManager.createAndInit(applicationContext)
                setInAppPurchaseManager(purchaseManager)
                purchaseManager.cacheActivePurchaseToken()
            }
        }
    }

    /**
     * Runs inside logger.time, unlike the background callback.
     */
    override fun onApplicationForeground() {
        super.onApplicationForeground()
        logger.time("onApplicationForeground") {
            logger.info { "Application in foreground" }
            unpersistedSettings.inForeground = true
            // Resetting here means the count of opened articles starts again at zero on every
            // return to the foreground.
            unpersistedSettings.numberOfOpenedArticles = 0
            // Send an SDK activation event
            Engine.send(AppEvent(AppEvent.AppEventType.Activation))
            // The Activation event is sent to the Engine before it is activated;
            // onApplicationBackground does the reverse.
            Engine.activate()
            notificationsManager.appStart()
            // The location setting is sent as the string "true" or "false" rather than as a
            // boolean.
            analytics.sendEvent("location-permissions", "status", if (settings.isLocationEnabled) "true" else "false")
        }
    }

    /**
     * Order: the Deactivation event goes out before the Engine is deactivated, old papers are
     * cleaned, and the inForeground flag is cleared last.
     */
    override fun onApplicationBackground() {
        super.onApplicationBackground()
        logger.info { "Application in background" }
        Engine.send(AppEvent(AppEvent.AppEventType.Deactivation))
        Engine.deactivate()
        maggioUtils.cleanOldPapers(this)
        unpersistedSettings.inForeground = false
    }

    /**
     * Turns WebView content debugging on for DEBUG, CI and RC builds only. Every other build type
     * falls through to pass, and this method never turns debugging off.
     */
    fun setWebContentsDebuggingEnabled(provider: BuildConfigProvider) {
        when (provider.buildType) {
            BuildConfigProvider.BuildType.DEBUG,
            BuildConfigProvider.BuildType.CI,
            BuildConfigProvider.BuildType.RC -> WebView.setWebContentsDebuggingEnabled(true)
            else -> pass
        }
    }

    /**
     * Asks Google Play services to install or update the security provider if needed; it is called
     * from the runInUi block in onCreate.
     */
    fun upgradeSecurityProvider() {
        ProviderInstaller.installIfNeededAsync(this, object : ProviderInstaller.ProviderInstallListener {
            override fun onProviderInstalled() {}
            override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {}
        })
    }
}
