/*
 * Builds ExoPlayer DRM session managers whose key requests go through MediaAssetServiceDrmCallback
 * to the license URL from ExternalUrlProvider.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource

class DrmSessionManagerFactory(
    private val externalUrlProvider: ExternalUrlProvider,
    private val httpDataSourceFactory: HttpDataSource.Factory
) {

    /**
     * The provider runs once per MediaItem and reads the AudioAsset from its tag; the same token
     * and keySetId are used for every item it serves.
     */
    fun drmSessionManagerProvider(token: String?, keySetId: ByteArray?) =
        DrmSessionManagerProvider { mediaItem ->
            drmSessionManager(mediaItem.audioAsset, token, keySetId)
        }

    fun drmSessionManager(audioAsset: AudioAsset?, token: String?, keySetId: ByteArray?): DrmSessionManager {
        val drmCallback = MediaAssetServiceDrmCallback(
            audioAsset,
            token,
            HttpMediaDrmCallback(
                externalUrlProvider.licenseUrl?.toString(),
                httpDataSourceFactory
            )
        )
        // Single-session mode, matching setDrmMultiSession(false) on the media items.
        val drmSessionManager = DefaultDrmSessionManager.Builder().setMultiSession(false).build(drmCallback)
        // A keySetId points to stored offline keys, and MODE_PLAYBACK makes the manager restore
        // them instead of requesting new ones.
        if (keySetId != null) {
            drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keySetId)
        }
        return drmSessionManager
    }
}
