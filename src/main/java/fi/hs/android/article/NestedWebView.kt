package fi.hs.android.article

import android.content.Context
import android.util.AttributeSet
import fi.hs.android.common.ui.SnapWebView

/**
 * An article web view under the collapsing article app bar. The bar tells it how far it collapses,
 * so the page keeps still while the bar moves instead of scrolling along.
 */
open class NestedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SnapWebView(context, attrs, defStyleAttr) {

    /** True while the bar above is collapsing or expanding. */
    var isToolbarCollapsing = false
        private set

    fun onChangeCollapseToolbar(collapsing: Boolean, dy: Int) {
        isToolbarCollapsing = collapsing && dy != 0
    }
}
