/*
 * Sets up an editions library around one shared issue catalog and wires its components into
 * process-wide holders. A constructor stores the host's inputs and calls init, which builds the
 * catalog, networking, library sync, appconfig updater and the public providers, in an order where
 * each step reads holders configured before it. The host must then call initialize, which
 * refreshes the appconfig and, only when one is stored, configures the editions list, ads,
 * distribution service, entitlements, Maggio and the issue downloader, reporting the outcome
 * through its callback. updateFeed then drives the updater built in init.
 */
package fi.selbenix.editions

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fi.selbenix.ads.AdManager
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.KovenantInitializer
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.appconfig.Appconfig
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.AppConfigUpdater
import fi.selbenix.editions.internal.DownloadedEditionsManagerImpl
import fi.selbenix.editions.internal.DownloadedEditionsProviderImpl
import fi.selbenix.editions.internal.EditionCoverUrlProviderImpl
import fi.selbenix.editions.internal.EditionDisplayInfoProviderImpl
import fi.selbenix.editions.internal.EditionPresenterImpl
import fi.selbenix.editions.internal.EditionProductsProviderImpl
import fi.selbenix.editions.internal.EditionProviderImpl
import fi.selbenix.editions.internal.EditionUpdater
import fi.selbenix.editions.internal.EditionsDiskUsageProviderImpl
import fi.selbenix.editions.internal.EventSink
import fi.selbenix.editions.internal.JwtTokenProvider
import fi.selbenix.editions.internal.ads.AdManagerHolder
import fi.selbenix.editions.internal.ads.EpaperAdPlacementMode
import fi.selbenix.editions.internal.ads.getEpaperAdPlacementMode
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.editions.internal.entitlements.DistEntitlementsInitializer
import fi.selbenix.editions.internal.event.AnalyticsEventWriter
import fi.selbenix.editions.internal.io.AllIssuesLoader
import fi.selbenix.editions.internal.io.AppdataNetworkingHolder
import fi.selbenix.editions.internal.io.DistUrlProvider
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.model.IssuesHashStore
import fi.selbenix.editions.internal.provider.DistributionServiceProvider
import fi.selbenix.editions.internal.provider.EditionsListProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import fi.selbenix.editions.internal.service.LibrarySyncHolder
import fi.selbenix.editions.internal.service.MaggioPrivateApi
import fi.selbenix.editions.internal.service.SyncBroadcaster
import fi.selbenix.editions.internal.util.AdsPrivateApi
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.reader.Maggio

import java.util.Locale
import java.util.concurrent.Executor

class Editions {
    /**
     * Passed only to the AppConfigUpdater built in init.
     */
    private lateinit var appId: String

    /**
     * File-system executor, used by the downloaded-editions manager and the disk usage provider;
     * the CPU executor below is used only for entitlements.
     */
    private val fsBackgroundExecutor: Executor = ExecutorPool.fsExecutor
    private val backgroundExecutor: Executor = ExecutorPool.cpuExecutor
    private val mainThreadExecutor = UiThreadExecutor

    /**
     * Set by the AdManager constructor; otherwise null until initialize creates one from the
     * appconfig, which needs a stored Application.
     */
    private var adManager: AdManager? = null

    /**
     * Stays null until initialize finds both an issue list URL template and orgs in the appconfig;
     * library sync reads it through a lambda, so it sees whatever value is current when it asks.
     */
    private var editionsListProvider: EditionsListProvider? = null
    private lateinit var editionUpdater: EditionUpdater
    private lateinit var appConfigUpdater: AppConfigUpdater
    /**
     * Legacy preferences shared by the etag store, the hash store and entitlements; the appconfig
     * store uses a separate preferences file.
     */
    private lateinit var preferences: SharedPreferences

    lateinit var editionProvider: EditionProvider
        private set
    lateinit var editionPresenter: EditionPresenter
        private set
    lateinit var downloadedEditionsManager: DownloadedEditionsManager
        private set
    lateinit var downloadedEditionsProvider: DownloadedEditionsProvider
        private set
    lateinit var editionProductsProvider: EditionProductsProvider
        private set
    lateinit var editionsDiskUsageProvider: EditionsDiskUsageProvider
        private set
    lateinit var editionDisplayInfoProvider: EditionDisplayInfoProvider
        private set
    lateinit var editionCoverUrlProvider: EditionCoverUrlProvider
        private set

    private lateinit var tokenProvider: TokenProvider
    private var analyticsListener: AnalyticsListener? = null

    private lateinit var issuesEtagStore: IssuesEtagStore
    private lateinit var issuesHashStore: IssuesHashStore
    private lateinit var appconfigStore: AppconfigStore

    /**
     * Null when built with a host AdManager, which makes initialize skip creating its own ad
     * manager.
     */
    private var application: Application? = null
    private lateinit var context: Context

    /**
     * Read again on every issueMaxZoomFactor call, so a later setConfiguration also affects the
     * issue downloader configured by initialize.
     */
    private lateinit var configuration: EditionsConfiguration

    constructor(
        appId: String,
        tokenProvider: TokenProvider,
        analyticsListener: AnalyticsListener?,
        application: Application,
        configuration: EditionsConfiguration = EditionsConfiguration(1.0f)
    ) {
        // Every field that init reads must be assigned before the init call at the end.
        this.appId = appId
        this.tokenProvider = tokenProvider
        this.analyticsListener = analyticsListener
        this.application = application
        // Only the application context is handed to the components built in init; the Application
        // itself is kept for creating the ad manager later.
        this.context = application.applicationContext
        this.configuration = configuration
        this.init()
    }

    constructor(
        appId: String,
        tokenProvider: TokenProvider,
        analyticsListener: AnalyticsListener?,
        context: Context,
        adManager: AdManager,
        configuration: EditionsConfiguration = EditionsConfiguration(1.0f)
    ) {
        this.appId = appId
        this.tokenProvider = tokenProvider
        this.analyticsListener = analyticsListener
        this.application = null
        // Unlike the other constructor, the given context is stored as is.
        this.context = context
        // Assigned before init so init takes its networking from this AdManager instead of
        // creating one.
        this.adManager = adManager
        this.configuration = configuration
        this.init()
    }

    /**
     * Configure aspects of the Editions library. Can be called again whenever you wish to change
     * configuration parameters.
     */
    fun setConfiguration(configuration: EditionsConfiguration) {
        // Only swaps the field; nothing is rebuilt, and readers pick up the new value on their
        // next access.
        this.configuration = configuration
    }

    private fun init() {
        // Runs first so that later steps can rely on Kovenant being configured.
        KovenantInitializer.configureKovenant()

        // Storage is always internal; the same lambda is passed to the loader, library sync and
        // disk usage.
        val storageLocationProvider = { StorageOption.INTERNAL }

        // The trailing lambda clears the stored etag when the loader calls it; it reads
        // issuesEtagStore only at that moment, so it must not run before the store is assigned
        // below.
        val catalog = IssueCatalogHolder.configure(
            AllIssuesLoader(
                context,
                mainThreadExecutor = UiThreadExecutor,
                backgroundExecutor = ExecutorPool.fsExecutor,
                storageLocationProvider = storageLocationProvider,
            ) { issuesEtagStore.etag = null }
        )

        // Needs the catalog, so it follows the catalog setup.
        configureAnalytics(catalog)

        // A host AdManager supplies the networking; without one it is created from the context.
        val networking =
            adManager?.let { AdsPrivateApi.appdataNetworking(it) } ?: AppdataNetworkingPrivateApi.createAppdataNetworking(
                context
            )
        this.preferences = AndroidVersionUtils.legacyPreferences(context)
        this.issuesEtagStore = IssuesEtagStore(preferences)
        this.issuesHashStore = IssuesHashStore(preferences)

        // Must come before library sync and the appconfig setup, which read the networking back
        // from this holder.
        AppdataNetworkingHolder.INSTANCE.configure(networking)
        LocaleContextHolder.configure(this.context, Locale.US)

        val distributionNotificationCenter = LocalBroadcastManager.getInstance(context)
        val syncBroadcaster = SyncBroadcaster(distributionNotificationCenter)
        // The final lambda returns editionsListProvider when called, so sync sees null until
        // initialize configures a list provider.
        LibrarySyncHolder.configure(
            context,
            catalog,
            syncBroadcaster,
            { 4 },
            { 300.0 },
            issuesEtagStore,
            storageLocationProvider,
            null,
            backgroundExecutor = ExecutorPool.fsExecutor,
        ) { editionsListProvider }

        // appconfig
        val sharedPreferences = context.getSharedPreferences(
            "richie-editions-appconfig",
            Context.MODE_PRIVATE
        )
        this.appconfigStore = AppconfigStore(sharedPreferences)
        // Both names refer to the same networking instance from the holder.
        val appdataNetworking = AppdataNetworkingHolder.INSTANCE.appdataNetworking
        val appconfigNetworking = AppdataNetworkingHolder.INSTANCE.appdataNetworking
        val networkStateProvider = NetworkStateProvider(this.context)
        appConfigUpdater = AppConfigUpdater(
            context, appId, appdataNetworking, appconfigNetworking, appconfigStore,
            sharedPreferences, networkStateProvider
        )

        // Valid only after LibrarySyncHolder.configure above.
        val librarySync = LibrarySyncHolder.librarySync()
        editionUpdater = EditionUpdater(context, librarySync, catalog)

        editionDisplayInfoProvider = EditionDisplayInfoProviderImpl(catalog)
        editionProductsProvider = EditionProductsProviderImpl(catalog)

        editionProvider = EditionProviderImpl(catalog)
        editionCoverUrlProvider = EditionCoverUrlProviderImpl(catalog)
        downloadedEditionsProvider = DownloadedEditionsProviderImpl(catalog)
        // The presenter shares the downloaded-editions provider with the manager built next.
        editionPresenter = EditionPresenterImpl(context, catalog, downloadedEditionsProvider)

        downloadedEditionsManager = DownloadedEditionsManagerImpl(
            context,
            downloadedEditionsProvider = downloadedEditionsProvider,
            issueCatalog = catalog,
            mainThreadExecutor = mainThreadExecutor,
            backgroundExecutor = fsBackgroundExecutor
        )

        editionsDiskUsageProvider =
            EditionsDiskUsageProviderImpl(
                context,
                storageLocationProvider,
                mainThreadExecutor,
                fsBackgroundExecutor,
            )
    }

    // update appconfig
    fun initialize(completion: (success: Boolean) -> Unit) {
        // The callback ignores any result from the update and reads the store instead; completion
        // is called exactly once on every path, with true only after all configuration below
        // succeeds.
        this.appConfigUpdater.updateAppConfig {
            val appconfig = appconfigStore.appconfig
            if (appconfig == null) {
                completion(false)
                return@updateAppConfig
            }
            // When the URL template or orgs are missing no list provider is set, and setup
            // continues anyway.
            this.configureEditionsListProvider(appconfig)

            // configure ads if AdManager is not provided by the host
            if (this.adManager == null) {
                // Only reached with the Application constructor, since the other one always sets
                // adManager.
                if (this.application != null) {
                    this.adManager =
                        AdsPrivateApi.createAdManager(
                            application = this.application!!,
                            richieAppId = appconfig.getRichieAppId()
                                ?: run {
                                    // Completes with false and returns from the whole callback, so
                                    // nothing further is configured.
                                    Log.error("richieAppId not found in appconfig, if you have an AdManager instance pass it to the Editions constructor.")
                                    completion(false)
                                    return@updateAppConfig
                                },
                            storageLocation = StorageOption.INTERNAL,
                            networking = AppdataNetworkingHolder.INSTANCE.appdataNetworking,
                            isProductionBuild = true
                        )
                    this.adManager?.setUsesSlotAds()
                }
            }
            // Also catches the case where creation above yielded no manager.
            if (this.adManager == null) {
                Log.error("Unable to create AdManager.")
                completion(false)
                return@updateAppConfig
            } else {
                // Must precede configureMaggio, which reads the ad manager from this holder.
                AdManagerHolder.configure(this.adManager!!)
            }

            // The URL providers are lambdas over the appconfig captured here, so they keep
            // returning its values.
            DistributionServiceProvider.configure(
                issuesEtagStore,
                issuesHashStoreProvider = { null },
                distributionServiceUrlProvider = { appconfig.getServerName() },
                appdataNetworkingProvider = AppdataNetworkingHolder.INSTANCE.appdataNetworking,
                userAgent = "",
                toplink25DistributionServiceUrlProvider = { appconfig.getEditionsIssueListUrl()?.toString() }
            )

            // Skipped when the appconfig has no server name.
            appconfig.getServerName()?.let { DistUrlProvider.configure(it) }

            // Entitlements use JWTs obtained through the host TokenProvider, and the dist
            // entitlements provider is used only when a server name is present.
            DistEntitlementsInitializer.configure(
                null,
                null,
                { null },
                { null },
                null,
                null,
                null,
                null,
                null,
                appdataNetworking = AppdataNetworkingHolder.INSTANCE.appdataNetworking,
                jwtProvider = JwtTokenProvider(tokenProvider),
                sharedPreferences = preferences,
                context = context,
                mainThreadExecutor = mainThreadExecutor,
                backgroundExecutor = backgroundExecutor,
                downloadInfoUrl = appconfig.getEditionsIssueMetadataUrl(),
                useDistEntitlementsProvider = appconfig.getServerName() != null,
            )

            // Configure Maggio
            val adsMode = getEpaperAdPlacementMode(appconfig.getEpaperAdPlacementMode())
            // Crosswords stay off when the appconfig does not set them.
            val crosswords = appconfig.getEnableCrosswords() ?: false
            configureMaggio(adsMode, crosswords)
            // Configure IssueDownloader
            val catalog = IssueCatalogHolder.getIssueCatalog()
            // The catalog holder was configured in init, so null here fails initialization with
            // false.
            if (catalog == null) {
                completion(false)
                return@updateAppConfig
            }
            IssueDownloader.configure(
                context = this.context,
                storageLocation = StorageOption.INTERNAL,
                issueCatalog = catalog,
                configProvider = object : IssueDownloader.ConfigProvider {
                    // Reads the current configuration field at call time, not the value present
                    // when initialize ran.
                    override fun issueMaxZoomFactor() = configuration.maxZoomFactor

                    // Key and IV come from the appconfig captured at configuration time.
                    override fun dataEncryptionKey() = appconfig.getKey()
                    override fun dataEncryptionIv() = appconfig.getIv()
                    override fun isDebug() = false
                    override fun isPreview() = false
                },
                eventListener = object : IssueDownloader.EventListener {
                    // All download and processing events are ignored.
                    override fun onDownloadBegan(issueValues: ContentValues) {}
                    override fun onDownloadCompleted(issueValues: ContentValues, duration: Long) {}
                    override fun onDownloadFailed(issueValues: ContentValues) {}
                    override fun onDownloadCancelled(issueValues: ContentValues) {}
                    override fun onDownloadResumed(issueValues: ContentValues) {}
                    override fun onDownloadedIssueIsReadyToRead(issueValues: ContentValues) {}
                    override fun onProcessingCompleted(issueValues: ContentValues) {}
                    override fun onProcessingStopped(issueValues: ContentValues) {}
                    override fun onProcessingResumed(issueValues: ContentValues) {}
                },
                logListener = { _, _ -> },
                queueChangeListener = {}
            )

            completion(true)
        }
    }

    /**
     * Always reports true once the updater calls back, whatever the update's outcome; the updater
     * exists from construction, so this can run before initialize.
     */
    fun updateFeed(completion: (success: Boolean) -> Unit) {
        this.editionUpdater.updateEditions {
            completion(true)
        }
    }

    /**
     * Requires AdManagerHolder to be configured first; the display is force-unwrapped, so a null
     * display throws here.
     */
    private fun configureMaggio(adsMode: EpaperAdPlacementMode, crosswords: Boolean) {
        val adManager = AdManagerHolder.adManager()
        val display = AndroidVersionUtils.display(context)!!

        Maggio.configureInstance(adManager, display, context)
        // Preplaced ads are enabled only for the DYNAMIC placement mode; every other mode passes
        // false.
        MaggioPrivateApi.injectPreplacedAdsMode(
            Maggio.getInstance(),
            adsMode == EpaperAdPlacementMode.DYNAMIC
        )
        MaggioPrivateApi.injectEnableCrosswords(Maggio.getInstance(), crosswords)
    }

    private fun configureAnalytics(catalog: IssueCatalog) {
        // Analytics stays unconfigured when no listener was given, which also makes the
        // force-unwrap below non-null.
        this.analyticsListener ?: return
        val eventSink = EventSink(this.analyticsListener!!)
        AnalyticsEventWriter.configure(
            true,
            eventSink,
            catalog
        )
    }

    /**
     * Needs both the list URL template and the orgs; if either is missing it returns and leaves
     * any earlier provider in place.
     */
    private fun configureEditionsListProvider(appconfig: Appconfig) {
        val path = appconfig.getEditionsIssueListUrlTemplate() ?: return
        val editionsOrgs = appconfig.getEditionsOrgs() ?: return
        val storageLocationProvider = { StorageOption.INTERNAL }
        // The orgs are copied into a list for the provider.
        val orgIds = editionsOrgs.toList()
        val networking = AppdataNetworkingHolder.INSTANCE.appdataNetworking
        this.editionsListProvider = EditionsListProvider(
            context,
            path,
            orgIds,
            networking,
            issuesEtagStore,
            issuesHashStore,
            ExecutorPool.fsExecutor,
            storageLocationProvider
        )
    }
}
