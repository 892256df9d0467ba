/*
 * Adds seeking, jumping to live, expanding the video and moving to the next playlist item to the
 * lifecycle actions. Player state comes out as RxJava Observables: the overall, content and ad
 * progress, the current content and ad, the ad breaks, whether end credits are reached, and
 * errors.
 */
package fi.pridarel.player2.players.domain

import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.fragments.playercontrols.ExpandedScreen
import fi.pridarel.player2.players.ad.AdBreak
import io.reactivex.Observable

interface PridarelPlayer : BasePlayerActions {
    fun getPlayerState(): Observable<PlayerState>
    val progressState: Observable<Progress>
    val currentContent: Observable<MediaXml>
    val currentContentProgress: Observable<Progress>
    val currentAd: Observable<Ad>
    val currentAdProgress: Observable<Progress>
    val adBreaks: Observable<List<AdBreak>>
    val isContentAtEndCredits: Observable<Boolean>
    val exceptions: Observable<PlayerErrorEvent>

    fun seek(position: Long)
    /**
     * Takes an offset relative to the current position, while seek takes an absolute position.
     */
    fun seekDelta(delta: Long)
    fun seekToLive()
    fun expandVideo(expandedScreen: ExpandedScreen)
    fun loadNextInSequence()
}
