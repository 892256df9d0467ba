package fi.hs.android.appnexus

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The ad container of the app's ad layouts (R.id.adView). The whole placement layout is hidden
 * while the ad request has failed or the creative asked to hide the placement.
 */
class SnapAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SwipeableSKAdView(context, attrs, defStyleAttr) {

    private var inventoryCodeOpt: String? = null
    private var layoutOpt: View? = null
    private var failed = false
    private var hidden = false

    fun setInventoryCodeOpt(inventoryCode: String?) {
        inventoryCodeOpt = inventoryCode
    }

    fun setLayoutOpt(layout: View?) {
        layoutOpt = layout
        updateVisibility()
    }

    fun setFailed(failed: Boolean) {
        this.failed = failed
        updateVisibility()
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        updateVisibility()
    }

    private fun updateVisibility() {
        (layoutOpt ?: this).visibility = if (failed || hidden) View.GONE else View.VISIBLE
    }

    override fun toString(): String = "SnapAdView(inventoryCode=$inventoryCodeOpt, failed=$failed, hidden=$hidden)"
}
