/*
 * Turns a player's state and progress streams into the moments when the playback position should
 * be saved or deleted. getSavePeriods picks the audiobook or video scheme from the first content.
 * Video positions are saved every 60 s while trying to play and on pause, but only while
 * CreditsUtils counts the content as unfinished. Audiobook positions are saved every 3 s while
 * trying to play and on pause or end. Delete periods emit the content once it counts as finished.
 */
package fi.pridarel.player2.players.businesslogic

import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.players.domain.PridarelPlayer
import fi.pridarel.player2.players.domain.PlayerState
import fi.pridarel.player2.players.domain.PlayerStates
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.TimeUnit

/**
 * This one contains all business logic methods for unfinished
 */
class UnfinishedManager {

    /**
     * Returns the times to save the video position
     */
    fun getVideoSavePeriods(player: PridarelPlayer): Observable<UnfinishedPosition> {
        // Every 60 seconds while trying to play
        val timerPeriod = Observable.interval(60, TimeUnit.SECONDS)
                .switchMap { player.getPlayerState().take(1) }
                .filter { PlayerStates.tryingToPlay.contains(it) }
                .map { }

        // Send when pausing of video
        val pausePeriod = player.getPlayerState()
                .filter { it == PlayerState.PausedContent }
                .map { }

        // Recomputes the unfinished flag whenever either the content or the progress emits.
        val currentUnfinishedContent = Observable.combineLatest(
                player.currentContent,
                player.currentContentProgress,
                BiFunction<MediaXml, Progress, Boolean> { content, progress ->
                    CreditsUtils.isUnfinishedContent(content, progress)
                })
        val unfinishedVideo = currentUnfinishedContent.distinctUntilChanged()

        // Each trigger resubscribes to the unfinished flag, and every true it emits leads to one
        // save.
        return Observable.merge(timerPeriod, pausePeriod)
                .switchMap { unfinishedVideo }
                .filter { it }
                .switchMap {
                    // Only the first progress value is taken, as a position. A non-blank podcast
                    // episode id gives a podcast position with a null second argument; otherwise a
                    // video position with its parent and series ids is built.
                    Observable.combineLatest(
                            player.currentContent,
                            player.currentContentProgress.take(1)
                                    .map { progress -> progress.current },
                            BiFunction<MediaXml, Long, UnfinishedPosition> { content, progress ->
                                if (content.podcastEpisodeId.isNotBlank())
                                    UnfinishedPosition.PodcastEpisode(
                                            content.podcastEpisodeId,
                                            null,
                                            progress)
                                else
                                    UnfinishedPosition.Video(
                                            videoId = content.mediaId,
                                            parentId = content.parentId,
                                            seriesId = content.seriesId,
                                            positionMs = progress)
                            })
                }
    }

    /**
     * Returns save periods for content (audio or video)
     */
    fun getSavePeriods(player: PridarelPlayer): Observable<UnfinishedPosition> {
        // The scheme is fixed by the first content; later content changes do not switch between
        // audiobook and video saving.
        return player.currentContent
                .take(1)
                .switchMap { content ->
                    if (content.isAudioBook) {
                        getAudioBookSavePeriods(player)
                    } else {
                        getVideoSavePeriods(player)
                    }
                }
    }

    /**
     * Returns the times to save the audiobook position
     */
    fun getAudioBookSavePeriods(player: PridarelPlayer): Observable<UnfinishedPosition> {
        // Unlike the video timer, each tick follows the live player state rather than one value.
        // After any trigger, positions keep flowing with every progress update until the next
        // trigger replaces the chain. Non-audiobook content is filtered out.
        return Observable.merge(
                // Every 3 seconds while playing
                Observable.interval(3, TimeUnit.SECONDS)
                        .switchMap { player.getPlayerState() }
                        .filter { PlayerStates.tryingToPlay.contains(it) },
                // On pause and end
                player.getPlayerState()
                        .filter { it == PlayerState.EndedContent || it == PlayerState.PausedContent }
        )
                .switchMap { player.getPlayerState() }
                .switchMap { playerState ->
                    Observables.combineLatest(
                            player.currentContent.take(1),
                            player.currentContentProgress,
                            Observable.just(playerState))
                }
                .filter { (content, _, _) -> content.isAudioBook }
                .map { (content, progress, playerState) ->
                    UnfinishedPosition.AudioBook(
                            bookId = content.audioBookId,
                            positionMs = progress.current,
                            paused = playerState == PlayerState.PausedContent,
                            finished = playerState == PlayerState.EndedContent,
                            isSample = content.isAudioBookSample)
                }
    }

    /**
     * Returns when to delete unfinished
     */
    fun getDeletePeriods(player: PridarelPlayer): Observable<MediaXml> {
        // Live content or live progress is never deleted. Finished content is emitted when it
        // first counts as finished, and distinctUntilChanged stops the same content from being
        // emitted twice in a row.
        return Observables.combineLatest(
                player.currentContent,
                player.currentContentProgress)
                .filter { (content, progress) ->
                    !content.isLive && !progress.live
                }
                .map { (content, progress) ->
                    CreditsUtils.isFinishedContent(content, progress)
                }
                .filter { it }
                .switchMap { player.currentContent.take(1) }
                .distinctUntilChanged()
    }
}
