package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import fi.selbenix.ads.AdManager
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File

/**
 * Builds the audiobook library once: ExoPlayer's download manager and cache under the app's
 * files, the DRM licence store, the protected URL fetch on the SDK's networking, the track store
 * and the player's shared parts (Provider).
 */
object AudiobookLibraryProvider {
    private var library: AudiobookLibrary? = null
    private var libraryContext: Context? = null

    fun getLibrary(): AudiobookLibrary? = library

    @Synchronized
    fun initializeLibrary(
        context: Context,
        adManager: AdManager,
        tokenProvider: TokenProvider,
        urlProvider: ExternalUrlProvider
    ): AudiobookLibrary {
        val appContext = context.applicationContext
        // One library for the application; a new application (a new process, as each Robolectric
        // test makes) gets its own, with its token provider.
        library?.takeIf { libraryContext === appContext }?.let { return it }
        val root = File(appContext.filesDir, "richie-audiobooks")
        val mainExecutor = ExecutorPool.uiExecutor
        val backgroundExecutor = ExecutorPool.fsExecutor
        val networking = AdsPrivateApi.appdataNetworking(adManager)

        val (downloadManager, httpDataSourceFactory, cache) = DownloadManagerFactory.create(appContext, File(root, "tracks"))
        // Downloaded tracks play from the cache; others stream without being written to it.
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(httpDataSourceFactory)
            .setCacheWriteDataSinkFactory(null)
        val drmSessionManagerFactory = DrmSessionManagerFactory(urlProvider, httpDataSourceFactory)
        val protectedUrlFetch = ProtectedUrlFetch(tokenProvider, networking)
        val offlineLicenseStore = OfflineLicenseStore(
            File(root, "licenses"), httpDataSourceFactory, drmSessionManagerFactory, tokenProvider, backgroundExecutor, mainExecutor
        )
        val offlineTrackManager = OfflineTrackManager(downloadManager, protectedUrlFetch, offlineLicenseStore, Schedulers.from(mainExecutor))
        val trackStates = TrackStates(downloadManager.downloadIndex, offlineTrackManager.offlineTrackEvents)
        val trackStore = TrackStore(
            TrackMetadataStore(File(root, "trackmetadata"), File(root, "albummetadata"), backgroundExecutor),
            trackStates,
            offlineTrackManager
        )
        val coverImageStore = CoverImageStore(File(root, "covers"), File(root, "coverdownloads"), networking)

        Provider.cacheDataSourceFactory.set(cacheDataSourceFactory)
        Provider.drmSessionManagerFactory.set(drmSessionManagerFactory)
        Provider.mediaItemProvider.set(
            MediaItemProvider(trackStore, downloadManager.downloadIndex, protectedUrlFetch, offlineLicenseStore, backgroundExecutor)
        )
        Provider.tokenProvider.set(tokenProvider)
        Provider.coverImageStore.set(coverImageStore)
        Provider.playingNotificationBuilder.set(PlayingNotificationBuilder(mainExecutor, backgroundExecutor, coverImageStore))

        return AudiobookLibrary(
            appContext,
            trackStore,
            coverImageStore,
            PlayingPositionPersister(File(root, "positions.json"), mainExecutor, backgroundExecutor),
            mainExecutor,
            backgroundExecutor
        ).also {
            library = it
            libraryContext = appContext
        }
    }
}
