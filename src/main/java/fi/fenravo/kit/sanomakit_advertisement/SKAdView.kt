package fi.fenravo.kit.sanomakit_advertisement

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The container that an ad view of the kit is placed in.
 */
open class SKAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
