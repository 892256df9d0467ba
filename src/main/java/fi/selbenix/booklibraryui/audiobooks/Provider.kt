/*
 * Groups six shared dependencies of the audiobook player, each held in its own
 * ProviderSingleWrapper typed to that dependency.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.android.exoplayer2.upstream.DataSource
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider

/** The audiobook player's shared parts, set when the audiobook library is initialised. */
internal object Provider {
    val cacheDataSourceFactory = ProviderSingleWrapper<DataSource.Factory>()
    /**
     * Only this wrapper's type argument is nullable, unlike the other five.
     */
    val drmSessionManagerFactory = ProviderSingleWrapper<DrmSessionManagerFactory?>()
    val mediaItemProvider = ProviderSingleWrapper<MediaItemProvider>()
    val tokenProvider = ProviderSingleWrapper<TokenProvider>()
    val coverImageStore = ProviderSingleWrapper<CoverImageStore>()
    val playingNotificationBuilder = ProviderSingleWrapper<PlayingNotificationBuilder>()
}
