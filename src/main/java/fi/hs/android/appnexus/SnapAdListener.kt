/*
 * Handles ad callbacks for one SnapAdView. A loaded ad is sized to the given pixel width and
 * clears the view's failed state. A failed request marks the view failed, and the other callbacks
 * only log. A lazily loaded banner is put into loadedLazyAdObservable. The subscription joins it
 * with the attached observable and calls loadLazyAd only while the view is attached and a banner
 * is present.
 */
package fi.hs.android.appnexus

import android.view.Gravity
import android.view.View
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.fenravo.android.extensions.setGravity
import com.fenravo.android.isNotNull
import com.fenravo.android.throwIfDebug
import fi.hs.android.common.api.config.RemoteConfig
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.mutableObservable

class SnapAdListener(
        val densityPixels: Float,
        val snapAdView: SnapAdView,
        val width: Int,
        attachedObservable: Observable<Boolean>,
        val remoteConfig: RemoteConfig
) : AdListener {

    /**
     * Stays null until onLazyAdLoaded receives a BannerAdView; other lazy ad types never reach it.
     */
    val loadedLazyAdObservable: MutableObservable<BannerAdView?> = mutableObservable(null)

    // Loads the lazy ad once it has been received and the view is attached
    private val loadLazyAdSubscription: Subscription = attachedObservable
            .join(loadedLazyAdObservable) { a, b -> a to b }
            .runAndOnChangeUntilTrue { (attached, loadedAd) ->
                loadedAd?.takeIf { attached }?.loadLazyAd().isNotNull()
            }

    /**
     * Sizes the ad first, then clears the failed flag, so the view is shown at its scaled size.
     */
    override fun onAdLoaded(ad: AdView) {
        logger.debug { "onAdLoaded ${ad.inventoryCode} ${ad.creativeWidth}x${ad.creativeHeight} $ad" }
        scaleAdAndMaintainAspectRatio(ad, width)
        snapAdView.setFailed(false)
    }

    override fun onAdRequestFailed(ad: AdView, errorCode: ResultCode) {
        logger.debug { "onAdRequestFailed ${ad.inventoryCode} ${errorCode.message}" }
        snapAdView.setFailed(true)
    }

    override fun onAdExpanded(ad: AdView) {
        logger.debug { "onAdExpanded ${ad.inventoryCode}" }
    }

    override fun onAdCollapsed(ad: AdView) {
        logger.debug { "onAdCollapsed ${ad.inventoryCode}" }
    }

    override fun onAdClicked(ad: AdView) {
        logger.debug { "onAdClicked ${ad.inventoryCode}" }
    }

    override fun onAdLoaded(response: NativeAdResponse) {
        logger.debug { "onAdLoaded $response" }
    }

    override fun onAdClicked(ad: AdView, url: String?) {
        logger.debug { "onAdClicked ${ad.inventoryCode}, $url" }
    }

    /**
     * Clears the failed flag even when the ad is not a BannerAdView and nothing is stored.
     */
    override fun onLazyAdLoaded(ad: AdView) {
        logger.debug { "onLazyAdLoaded ${ad.inventoryCode} ${ad.creativeWidth}x${ad.creativeHeight} $ad" }

        if (ad is BannerAdView) {
            loadedLazyAdObservable.value = ad
        } else {
            throwIfDebug("Only BannerAdView should be lazy-loaded")
        }

        snapAdView.setFailed(false)
    }

    /**
     * Sets only layoutParams, so it needs a parent to hold them; without one it waits for
     * attachment and tries again. Invalid creative or target sizes are logged and leave the layout
     * untouched.
     */
    fun scaleAdAndMaintainAspectRatio(ad: AdView, width: Int) {
        if (ad.parent != null) {
            if (ad.creativeWidth < 1 || ad.creativeHeight < 1) {
                logger.error {
                    "adView width or height is invalid: ${ad.creativeWidth}x${ad.creativeHeight}"
                }
            } else if (width < 1) {
                logger.error {
                    "width is invalid: $width"
                }
            } else if (remoteConfig.ads.adScalingEnabled) {
                ad.layoutParams.height = getScaledHeight(width, ad)
            } else {
                // Creative sizes are in dp, and densityPixels turns them into pixels; for example,
                // 320 dp at density 3.0 gives 960 px.
                val adWidth: Float = ad.creativeWidth * densityPixels
                // An ad wider than the slot is scaled down to fit, and one that fits keeps its
                // native pixel size, centred; for example, 960x150 in 1080 px.
                if (adWidth > width) {
                    ad.layoutParams.height = getScaledHeight(width, ad)
                } else {
                    val adHeight: Float = ad.creativeHeight * densityPixels
                    ad.layoutParams.width = adWidth.toInt()
                    ad.layoutParams.height = adHeight.toInt()
                    ad.layoutParams.setGravity(Gravity.CENTER_HORIZONTAL)
                }
            }
        } else {
            ad.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    logger.debug { "onViewAttachedToWindow" }
                    // The listener is removed before rescaling, so each attachment sizes the ad
                    // only once and the listener does not pile up.
                    ad.removeOnAttachStateChangeListener(this)
                    scaleAdAndMaintainAspectRatio(ad, width)
                }

                override fun onViewDetachedFromWindow(view: View) {
                    logger.debug { "onViewDetachedFromWindow" }
                    ad.removeOnAttachStateChangeListener(this)
                }
            })
        }
    }

    /**
     * Keeps the creative's aspect ratio at the target width; for example, a 320x50 creative at
     * 1080 px gives a scale of 3.375 and a height of 168.
     */
    fun getScaledHeight(width: Int, ad: AdView): Int {
        return (ad.creativeHeight * getScale(width.toFloat(), ad)).toInt()
    }

    fun getScale(width: Float, ad: AdView): Float {
        return width / ad.creativeWidth
    }
}
