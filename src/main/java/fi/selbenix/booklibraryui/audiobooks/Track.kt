package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import java.net.URL

/**
 * Album membership is stored either as the albumGuids set or as a single albumGuid, and albumGuids
 * below combines the two.
 */
data class Track(
	val guid: Guid,
	val title: String?,
	val artist: String,
	val byteLength: Long,
	val duration: Int,
	val kind: Kind,
	val version: Int,
	val coverImageUrl: URL?,
	@SerializedName("albumGuids") private var baseAlbumGuids: Set<Guid>?,
	@SerializedName("albumGuid") private val _albumGuid: Guid? = null,
	val audioAsset: AudioAsset,
) {
	// Falls back to the single album guid when no album guid set was stored, and caches the result.
	val albumGuids: Set<Guid>
		get() {
			var result = baseAlbumGuids
			if (result == null) {
				// A track with neither field gets an empty set, and that set is cached too.
				result = _albumGuid?.let { setOf(it) } ?: emptySet()
				baseAlbumGuids = result
			}
			return result
		}
}
