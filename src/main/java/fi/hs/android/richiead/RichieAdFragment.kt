/*
 * Shows one ad page through an AdView and tells the ad when it appears and disappears. Two
 * observables are joined: resumed, set by onResume and onPause, and loaded, set when the ad
 * configured from the shared cache reports ready. The ad counts as visible only while both are
 * true, and each change of that value calls didAppear or didDisappear. The subscription lives from
 * onAttach to onDetach, and the AdView lives from onCreateView to onDestroy, where it is disposed.
 */
package fi.hs.android.richiead

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenravo.android.FenravoUtils
import com.fenravo.android.extensions.argumentInt
import com.fenravo.android.extensions.ifContext
import fi.hs.android.common.api.providers.AdFragment
import fi.selbenix.ads.AdView
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.join
import info.ljungqvist.yaol.mutableObservable
import mu.KotlinLogging
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal val logger = KotlinLogging.logger {}

public open class RichieAdFragment : AdFragment() {

  public companion object {
    public fun createFragment(pageIndex: Int): RichieAdFragment {
      return RichieAdFragment()
        .apply {
          this.pageIndex = pageIndex
        }
    }
  }

  public var adView: AdView? = null

  private var adVisibleSubscription: Subscription? = null

  /**
   * Koin's sharedViewModel scopes the cache to the host activity, so all page fragments read the
   * same flights.
   */
  public val adCache: RichieAdCacheViewModel by sharedViewModel<RichieAdCacheViewModel>()

  private val resumedObservable = mutableObservable(false)
  public var resumed: Boolean by resumedObservable

  protected val loadedObservable: MutableObservable<Boolean> =
    mutableObservable(false)
  public var loaded: Boolean by loadedObservable

  // Ad is visible only when the fragment is resumed and the ad has loaded
  private val adVisibleObservable = join(listOf(resumedObservable, loadedObservable)) { (resumed, loaded) ->
    resumed === true && loaded === true
  }

  public open var pageIndex: Int by argumentInt()

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Fires only when the joined value changes; if adView is null at that moment, the change is
    // not passed to the ad.
    adVisibleSubscription = adVisibleObservable.onChange { visible ->
      adView?.let {
        logger.debug { "ad visible: $visible $it" }
        if (visible) {
          it.didAppear()
        } else {
          it.didDisappear()
        }
      }

    }
  }

  override fun onDetach() {
    // Closing the subscription here stops visibility callbacks after the fragment leaves its
    // activity.
    FenravoUtils.close(adVisibleSubscription)
    super.onDetach()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // If the AdView cannot be created, the error is logged and no view is returned.
    return ifContext { context ->
      try {
        AdView(context)
          .also {
            adView = it
            loadAd(it, pageIndex)
          }
      } catch (e: Exception) {
        logger.error(e) {
          "Cannot create AdView"
        }
        null
      }
    }
  }

  override fun onDestroy() {
    // A dispose failure is only logged, so adView is still cleared and super.onDestroy still runs.
    try {
      adView?.dispose()
    } catch (e: Exception) {
      logger.error(e) {
        "Cannot dispose AdView"
      }
    }
    adView = null
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    resumed = true
  }

  override fun onPause() {
    resumed = false
    super.onPause()
  }

  public fun loadAd(adView: AdView, pageIndex: Int) {
    logger.debug { "loadAd $pageIndex" }
    // On a cache miss nothing is configured, so loaded stays false and the ad is never reported
    // visible.
    adCache[pageIndex]?.let { flight ->
      logger.debug { "loadAd, flight: $pageIndex - $flight" }
      adView.configure(flight) { ad ->
        logger.info { "ad ready: $ad" }
        loaded = true
      }
    }
  }
}
