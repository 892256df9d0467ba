/*
 * Gathers what a player's load call needs: the media, the start point, the recommendation source,
 * playback flags, optional DRM and stream tokens, a playlist and midroll state. Only mediaXml and
 * startTime have no defaults.
 */
package fi.pridarel.player2.players.domain

import fi.pridarel.core.gatling.data.DrmToken
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.gatling.data.Recommendations
import fi.pridarel.core.gatling.data.StreamToken

data class LoadContext(
    val mediaXml: MediaXml,
    val startTime: ContentStartTime,
    val recommendation: Recommendations.RecommendationType = Recommendations.RecommendationType.no_recommendation,
    val recommendationSource: String = "",
    val muted: Boolean = false,
    val prerollsPlayed: Boolean = false,
    val autostart: Boolean = true,
    val drmToken: DrmToken? = null,
    val streamToken: StreamToken? = null,
    val playList: List<MediaIdentifier> = emptyList(),
    val midrollTriggerPoint: Long = -1,
    val midrollBreaksAlreadyWatchedMs: AlreadyWatchedMidrollBreaks = AlreadyWatchedMidrollBreaks(emptyList())
) {
    companion object {
        /**
         * Holds MediaXml.NOT_FOUND started at offset zero, with every other field left at its
         * default.
         */
        val EMPTY_LOAD_CONTEXT = LoadContext(MediaXml.NOT_FOUND, ContentStartTime.OffsetFromStart(0L))
    }
}
