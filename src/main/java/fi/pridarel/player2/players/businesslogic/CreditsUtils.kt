/*
 * Decides from media metadata and playback progress, in milliseconds, whether content is in its
 * end credits, finished or unfinished. Each check prefers the metadata's end-credits time when it
 * is at least 1 ms and before a cutoff of max minus a threshold, and otherwise uses that cutoff.
 * Thresholds are shorter for audio than for video. Every verdict also requires content that can
 * end: not live, a non-zero max and valid content.
 */
package fi.pridarel.player2.players.businesslogic

import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.player2.data.Progress
import java.util.concurrent.TimeUnit

object CreditsUtils {
    val AUDIO_END_CREDITS_TIME_THRESHOLD = TimeUnit.SECONDS.toMillis(10)
    val VIDEO_END_CREDITS_TIME_THRESHOLD = TimeUnit.SECONDS.toMillis(30)

    val AUDIO_FINISHED_TIME_THRESHOLD = TimeUnit.SECONDS.toMillis(10)
    val VIDEO_FINISHED_TIME_THRESHOLD = TimeUnit.SECONDS.toMillis(120)

    val VIDEO_METADATA_FINISHED_TIME_DECREMENT = TimeUnit.SECONDS.toMillis(60)

    val CLIP_TIME_THRESHOLD = TimeUnit.SECONDS.toMillis(300)

    /**
     * Example: video with max 3,600,000 gives a cutoff of 3,570,000. endCreditsSeconds 3300 gives
     * 3,300,000, which is in range and used, so position 3,300,000 counts as credits. With
     * endCreditsSeconds 0, the cutoff 3,570,000 is used instead.
     */
    fun isEndCredits(metadata: MediaXml, progress: Progress): Boolean {
        val metadataEndCreditsTime = TimeUnit.SECONDS.toMillis(metadata.endCreditsSeconds.toLong())
        val endCreditsTimeThreshold = if (metadata.isAudio) AUDIO_END_CREDITS_TIME_THRESHOLD else VIDEO_END_CREDITS_TIME_THRESHOLD
        val endCreditsTime = progress.max - endCreditsTimeThreshold
        val actualEndCreditsTime = if (metadataEndCreditsTime in 1 until endCreditsTime) metadataEndCreditsTime else endCreditsTime

        val isEndCreditsStarted = progress.current >= actualEndCreditsTime
        return currentContentIsEnding(metadata, progress) && isEndCreditsStarted
    }

    /**
     * For video, the metadata time is moved 60 s earlier. Example: endCreditsSeconds 3300 and max
     * 3,600,000 give 3,240,000 against a cutoff of 3,480,000, so finishing starts at 3,240,000.
     * Video of 300 s or shorter never counts as finished.
     */
    fun isFinishedContent(metadata: MediaXml, progress: Progress): Boolean {
        val metadataEndCreditsTime = if (metadata.isAudio) {
            TimeUnit.SECONDS.toMillis(metadata.endCreditsSeconds.toLong())
        } else {
            TimeUnit.SECONDS.toMillis(metadata.endCreditsSeconds.toLong()) - VIDEO_METADATA_FINISHED_TIME_DECREMENT
        }
        val finishedTimeThreshold = if (metadata.isAudio) AUDIO_FINISHED_TIME_THRESHOLD else VIDEO_FINISHED_TIME_THRESHOLD
        val currentEndTime = progress.max - finishedTimeThreshold
        val finalEndTime = if (metadataEndCreditsTime in 1 until currentEndTime) metadataEndCreditsTime else currentEndTime

        val isContentFinished = progress.current >= finalEndTime
        return currentContentIsEnding(metadata, progress) && currentContentIsLongEnough(metadata, progress) && isContentFinished
    }

    /**
     * True only for content that can end and is long enough but has not reached its finished
     * point.
     */
    fun isUnfinishedContent(metadata: MediaXml, progress: Progress): Boolean {
        return currentContentIsEnding(metadata, progress) && currentContentIsLongEnough(metadata, progress) && !isFinishedContent(metadata, progress)
    }

    fun currentContentIsEnding(xml: MediaXml, progress: Progress): Boolean {
        // Only valid, non-live content with a known duration can end
        return !xml.isLive && progress.max != 0L && xml.isValidContent
    }

    fun currentContentIsLongEnough(xml: MediaXml, progress: Progress): Boolean {
        // Audio always qualifies, video must be longer than a clip
        return xml.isAudio || progress.max > CLIP_TIME_THRESHOLD
    }
}
