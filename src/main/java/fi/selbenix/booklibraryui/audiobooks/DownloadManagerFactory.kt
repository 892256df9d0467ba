/*
 * Builds the ExoPlayer download stack for offline tracks. One database provider and one
 * Cronet-backed HTTP source factory feed both a SimpleCache over trackContentsDirectory and the
 * DownloadManager. The factory and cache are returned alongside the manager so callers work with
 * the same instances.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.ext.cronet.CronetDataSource
import com.google.android.exoplayer2.ext.cronet.CronetEngineWrapper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.Triple
import org.chromium.net.CronetEngine

object DownloadManagerFactory {
    /**
     * Creates a [DownloadManager] object with all the required dependencies.
     */
    fun create(
        context: Context,
        trackContentsDirectory: File
    ): Triple<DownloadManager, HttpDataSource.Factory, Cache> {
        val databaseProvider = ExoDatabaseProvider(context)
        val cronetEngine = CronetEngineWrapper(CronetEngine.Builder(context).build())
        val httpDataSourceFactory = CronetDataSource.Factory(cronetEngine, Executors.newSingleThreadExecutor())
        // NoOpCacheEvictor never evicts, so downloaded tracks stay until removed explicitly;
        // SimpleCache allows only one instance per directory at a time.
        val cache = SimpleCache(
            trackContentsDirectory,
            NoOpCacheEvictor(),
            databaseProvider
        )
        val downloadManager = DownloadManager(
            context,
            databaseProvider,
            cache,
            httpDataSourceFactory,
            Executor { command: Runnable -> command.run() }
        )
        // Only one download runs at a time, and the rest wait in the queue.
        downloadManager.maxParallelDownloads = 1

        return Triple(downloadManager, httpDataSourceFactory, cache)
    }
}
