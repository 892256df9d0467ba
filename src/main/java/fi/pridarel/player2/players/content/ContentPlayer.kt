/*
 * Base for content players. It owns the subjects through which playback state, progress, seeks and
 * errors reach subscribers, and declares the load, seek, ad and release steps an implementation
 * must provide. The view container is set only through initViews.
 */
package fi.pridarel.player2.players.content

import android.view.ViewGroup

import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.rx2.RxLifecyclable
import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.fragments.playercontrols.ExpandedScreen
import fi.pridarel.player2.players.PositionDiscontinuityEvent
import fi.pridarel.player2.players.SeekEvent
import fi.pridarel.player2.players.domain.BasePlayerActions
import fi.pridarel.player2.players.domain.LoadContext

import io.reactivex.subjects.PublishSubject

abstract class ContentPlayer : RxLifecyclable(), BasePlayerActions {
  open fun initViews(contentContainer: ViewGroup) {
    this.contentContainer = contentContainer
  }

  /**
   * Null until initViews, and only this class can set it.
   */
  var contentContainer: ViewGroup? = null
    private set
  val errorEvents = PublishSubject.create<PlayerErrorEvent>()
  /**
   * Initial value is 0/0, not live.
   */
  val progress = DefaultValueSubject.create<Progress>(Progress(0L, 0L, false))
  val buffering = DefaultValueSubject.create(false)
  val seekingNow = DefaultValueSubject.create(SeekEvent(false))
  /**
   * Starts at (-1, -1), before any discontinuity.
   */
  val positionDiscontinuity = DefaultValueSubject.create<PositionDiscontinuityEvent>(PositionDiscontinuityEvent(-1, -1))
  /**
   * Read by implementations when reapplying video scaling, for example after an ad.
   */
  var expandedState = ExpandedScreen.NORMAL
  val contentEnded = PublishSubject.create<Unit>()
  val contentPaused = PublishSubject.create<Unit>()
  val contentResumed = PublishSubject.create<Unit>()
  val contentStarted = PublishSubject.create<Unit>()
  val seekCompleted = PublishSubject.create<Unit>()

  abstract fun setLastMediaSourceToPlayer()
  abstract fun onLoadContextUpdated(loadContext: LoadContext)
  abstract fun getDateTimeTimestampInMs(): Long
  abstract fun releaseVideo()
  abstract fun needToRefreshPlaybackTokens(): Boolean
  abstract val tokenProvider: ContentPlayerTokenProvider
  abstract fun seek(timeMs: Long)
  abstract fun seekToLive()

  abstract fun stopPlaybackAndFreeResourcesForAd()
  abstract fun reclaimResourcesAfterAd()
}
