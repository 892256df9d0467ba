/*
 * Resolves a track guid into a playable MediaItem, preferring a finished offline download over
 * streaming. mediaItem must be called on the main thread. It looks the track up there, then moves
 * to the background executor for the download index lookup and the network or license work. A
 * completed download reuses its stored request and gets the offline key set id; otherwise a
 * protected URL is fetched for streaming. addDrmIfRequired adds Widevine settings and stores the
 * AudioAsset as the item's tag, which audioAsset reads back.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadIndex
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.util.concurrent.Executor

class MediaItemProvider(
    private val trackStore: TrackStore,
    private val downloadIndex: DownloadIndex,
    private val protectedUrlFetch: ProtectedUrlFetch,
    private val offlineLicenseStore: OfflineLicenseStore,
    private val backgroundExecutor: Executor
) {
    fun mediaItem(trackGuid: Guid): Single<MediaItem> {
        Assertions.assertMainThread()

        // An unknown guid fails the Single instead of throwing.
        val track = trackStore.track(trackGuid)
            ?: return Single.error(AudiobooksError.TrackNotFound(trackGuid))

        return Single.just(track).observeOn(Schedulers.from(backgroundExecutor)).flatMap { trackToProvide ->
            val downloadById = downloadIndex.getDownload(trackGuid.toString())
            // Only STATE_COMPLETED counts; a download that is still running or has failed falls
            // back to streaming.
            if (downloadById != null && downloadById.state == Download.STATE_COMPLETED) {
                offlineLicenseStore.keySetId(trackToProvide.guid, trackToProvide.audioAsset).map {
                    downloadById.request.toMediaItem().buildUpon()
                        .addDrmIfRequired(trackToProvide, keySetId = it.value)
                        .build()
                }
            } else {
                protectedUrlFetch.protectedUrl(trackToProvide.audioAsset.url).map { url ->
                    MediaItem.Builder().apply {
                        setUri(url.toString())
                        addDrmIfRequired(trackToProvide)
                    }.build()
                }
            }
        }
    }
}

fun MediaItem.Builder.addDrmIfRequired(
    track: Track,
    keySetId: ByteArray? = null
): MediaItem.Builder = apply {
    // Assets without DRM get no DRM settings and no tag, so audioAsset later returns null for
    // them.
    if (track.audioAsset.hasDrm) {
        setDrmUuid(C.WIDEVINE_UUID)
        setDrmMultiSession(false)
        setTag(track.audioAsset)

        keySetId?.let {
            setDrmKeySetId(it)
        }
    }
}

/**
 * Null when the item has no playback properties or its tag isn't an AudioAsset.
 */
val MediaItem.audioAsset: AudioAsset?
    get() = playbackProperties?.tag as? AudioAsset
