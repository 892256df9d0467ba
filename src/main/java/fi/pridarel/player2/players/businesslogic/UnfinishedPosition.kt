/*
 * Resume position for three content kinds: each variant carries its own ids and a millisecond
 * position, and audiobooks also paused, finished and sample flags.
 */
package fi.pridarel.player2.players.businesslogic

sealed class UnfinishedPosition {
  data class Video(val videoId: Int, val parentId: Int, val seriesId: Int, val positionMs: Long) : UnfinishedPosition()
  data class AudioBook(val bookId: String, val positionMs: Long, val paused: Boolean, val finished: Boolean, val isSample: Boolean) : UnfinishedPosition()
  data class PodcastEpisode(val podcastEpisodeId: String, val seriesId: String?, val positionMs: Long) : UnfinishedPosition()
}
