/*
 * Base class for ad players that broadcasts ad lifecycle, progress and error events through Rx
 * subjects, which subclasses push to and callers subscribe to. A host first hands over the ad
 * overlay through initViews, which also supplies the overlay size, and load then records the load
 * context in a replaying subject. Subclasses supply ad requests, ad breaks, the current ad and the
 * loaded state.
 */
package fi.pridarel.player2.players.ad

import android.widget.FrameLayout

import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.rx2.RxLifecyclable
import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.player.Size
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.players.domain.BasePlayerActions
import fi.pridarel.player2.players.domain.LoadContext

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

abstract class AdPlayer : RxLifecyclable(), BasePlayerActions {
    /**
     * Set only through initViews and stays null until then.
     */
    var adOverlay: FrameLayout? = null
        private set

    val errorEvents = PublishSubject.create<PlayerErrorEvent>()
    val progress = DefaultValueSubject.create(Progress(0, 0, false))

    val adCompleted = PublishSubject.create<Ad>()
    val adStarted = PublishSubject.create<Ad>()
    val adPaused = PublishSubject.create<Ad>()
    val adResumed = PublishSubject.create<Ad>()
    val adSlotCompleted = PublishSubject.create<Ad.AdType>()

    val loadContext = BehaviorSubject.create<LoadContext>()

    abstract val currentAd: Observable<Ad>

    abstract val adsLoaded: Observable<Boolean>

    open fun initViews(adOverlay: FrameLayout) {
        this.adOverlay = adOverlay
    }

    abstract fun requestAds(adType: Ad.AdType, fromMs: Long, toMs: Long)

    abstract fun preRollsShown(): Boolean

    /**
     * BehaviorSubject replays the latest context, so subscribers that arrive after load still
     * receive it.
     */
    override fun load(loadContextValue: LoadContext) {
        this.loadContext.onNext(loadContextValue)
    }

    /**
     * Reports 0 by 0 until initViews has run.
     */
    internal val playerDimensions: Size
        get() = if (adOverlay != null) {
            Size(adOverlay!!.width, adOverlay!!.height)
        } else {
            Size(0, 0)
        }

    abstract fun getAdBreaks(): Observable<List<AdBreak>>
}
