package fi.selbenix.editions.internal.service

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.provider.EditionsProvider
import java.util.concurrent.Executor

/** Tells the app (local broadcast ACTION_LIBRARY_SYNCED, extra "changed") that a library sync ended. */
internal class SyncBroadcaster(private val broadcastManager: LocalBroadcastManager) {
    fun broadcastSyncCompleted(changed: Boolean) {
        broadcastManager.sendBroadcast(Intent(ACTION_LIBRARY_SYNCED).putExtra("changed", changed))
    }

    companion object {
        const val ACTION_LIBRARY_SYNCED = "fi.selbenix.editions.LIBRARY_SYNCED"
    }
}

/**
 * Brings the issues list up to date: the editions list provider downloads the feeds (etags keep
 * unchanged ones from being fetched again), then the catalog reloads. Without a list provider
 * (no appconfig yet) a sync does nothing and reports false.
 */
internal class LibrarySync(
    private val context: Context,
    private val catalog: IssueCatalog,
    private val syncBroadcaster: SyncBroadcaster,
    private val issuesEtagStore: IssuesEtagStore,
    private val storageLocationProvider: () -> StorageOption,
    private val syncCompletionListener: ((Boolean) -> Unit)?,
    private val backgroundExecutor: Executor,
    private val editionsProviderProvider: () -> EditionsProvider?
) {
    fun sync(completion: (Boolean) -> Unit) {
        val provider = editionsProviderProvider() ?: run {
            completion(false)
            return
        }
        provider.update().subscribe { changed, error ->
            UiThreadExecutor.execute {
                val success = error == null
                if (changed == true || catalog.allIssues().isEmpty()) {
                    catalog.updateIssues { finish(success, changed == true, completion) }
                } else {
                    finish(success, false, completion)
                }
            }
        }
    }

    private fun finish(success: Boolean, changed: Boolean, completion: (Boolean) -> Unit) {
        syncBroadcaster.broadcastSyncCompleted(changed)
        syncCompletionListener?.invoke(success)
        completion(success)
    }
}

internal object LibrarySyncHolder {
    private var librarySync: LibrarySync? = null

    /**
     * maxConcurrentDownloads and syncIntervalSeconds are the host's download and sync limits;
     * downloads run one page at a time and syncs run when asked, so they are only kept.
     */
    fun configure(
        context: Context,
        catalog: IssueCatalog,
        syncBroadcaster: SyncBroadcaster,
        maxConcurrentDownloads: () -> Int,
        syncIntervalSeconds: () -> Double,
        issuesEtagStore: IssuesEtagStore,
        storageLocationProvider: () -> StorageOption,
        syncCompletionListener: ((Boolean) -> Unit)?,
        backgroundExecutor: Executor,
        editionsProviderProvider: () -> EditionsProvider?
    ) {
        librarySync = LibrarySync(
            context, catalog, syncBroadcaster, issuesEtagStore, storageLocationProvider,
            syncCompletionListener, backgroundExecutor, editionsProviderProvider
        )
    }

    fun librarySync(): LibrarySync = librarySync ?: throw IllegalStateException("LibrarySyncHolder is not configured")
}
