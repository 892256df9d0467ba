package fi.selbenix.booklibraryui.playlists

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.common.Guid
import java.net.URL

/** The playlists server's list answer: {"playlists": [...]}. */
data class PlaylistsResponse(@SerializedName("playlists") val playlists: List<PlaylistResponse>)

/**
 * A playlist to create (previousRevision null) or to change (the revision the change is based on);
 * sent as the request body.
 */
data class PlaylistEdit(
    @SerializedName("tracks") val tracks: List<Guid>,
    @SerializedName("name") val name: String,
    @SerializedName("previousRevision") val previousRevision: Int?,
    @SerializedName("description") val description: String? = null,
    @SerializedName("coverImageURL") val coverImageUrl: URL? = null
) {
    companion object {
        fun new(tracks: List<Guid>, name: String) = PlaylistEdit(tracks, name, null)

        fun edit(tracks: List<Guid>, name: String, previousRevision: Int, description: String? = null, coverImageUrl: URL? = null) =
            PlaylistEdit(tracks, name, previousRevision, description, coverImageUrl)
    }
}

/** Whether a playlist opened in the player. */
sealed class PlaylistOpeningPolicy {
    object Success : PlaylistOpeningPolicy()
    object OpeningFailure : PlaylistOpeningPolicy()
}

/** What a download toggle did. */
sealed class DownloadStartResult {
    object Started : DownloadStartResult()
    object Stopped : DownloadStartResult()
    object Downloaded : DownloadStartResult()
    object AudiobookNotFoundError : DownloadStartResult()
}

/** A playlist's audiobook on disk and its running download, if any. */
class PlaylistDownloadState internal constructor(
    internal val diskState: Audiobook.DiskState?,
    internal val loadingState: Audiobook.LoadingState?
)

/** The body of a track metadata request. */
internal data class TrackMetadataBody(@SerializedName("trackGuids") val trackGuids: List<Guid>)

/** The answer of a track metadata request. */
internal class TrackMetadataResponse(@SerializedName("tracks") val tracks: List<AudioItem>)

/** The playlist server's URLs under its prefix: "<prefix>", "<prefix>/<playlistId>", "<prefix>/new". */
internal class UrlFactory(private var prefixUrl: URL) {
    fun updatePrefixUrl(prefixUrl: URL) {
        this.prefixUrl = prefixUrl
    }

    val allPlaylistsUrl: URL get() = prefixUrl

    val createPlaylistUrl: URL get() = URL(prefixUrl.toString().trimEnd('/') + "/new")

    fun playlistUrl(playlistId: Guid): URL = URL(prefixUrl.toString().trimEnd('/') + "/" + playlistId)
}
