/*
 * Names a playlist item by one of three ids: a numeric media id, a book GUID or a podcast episode
 * id.
 */
package fi.pridarel.player2.players.domain

sealed class MediaIdentifier {
    data class MediaIdIdentifier(val mediaId: Int) : MediaIdentifier()
    data class BookIdIdentifier(val bookGuid: String) : MediaIdentifier()
    data class PodcastEpisodeIdIdentifier(val podcastEpisodeId: String) : MediaIdentifier()
}
