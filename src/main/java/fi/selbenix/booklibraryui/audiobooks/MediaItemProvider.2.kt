package fi.selbenix.booklibraryui.audiobooks

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem

fun MediaItem.Builder.addDrmIfRequired(
    track: Track,
    keySetId: ByteArray? = null
): MediaItem.Builder = apply {
    // Only DRM tracks get Widevine settings; for other tracks any keySetId passed in is ignored.
    if (track.audioAsset.hasDrm) {
        setDrmUuid(C.WIDEVINE_UUID)
        setDrmMultiSession(false)
        // The tag lets the audioAsset property below recover the asset from a built item.
        setTag(track.audioAsset)

        keySetId?.let {
            setDrmKeySetId(it)
        }
    }
}

val MediaItem.audioAsset: AudioAsset?
    get() = playbackProperties?.tag as? AudioAsset
