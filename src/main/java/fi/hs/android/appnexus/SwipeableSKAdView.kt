/*
 * An SKAdView whose horizontal scroll check ignores direction and returns swipingEnabled, so
 * clearing that flag stops horizontal swiping over the ad.
 */
package fi.hs.android.appnexus

import android.content.Context
import android.util.AttributeSet
import fi.fenravo.kit.sanomakit_advertisement.SKAdView

open class SwipeableSKAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SKAdView(context, attrs, defStyleAttr) {

    var swipingEnabled = true

    override fun canScrollHorizontally(direction: Int): Boolean {
        return swipingEnabled
    }
}
