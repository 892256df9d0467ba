package fi.hs.android.news

import android.view.View
import android.view.ViewGroup
import com.fenravo.android.extensions.gone
import com.fenravo.android.extensions.removeFromParent
import com.fenravo.android.extensions.setTo
import com.fenravo.android.extensions.visible
import fi.hs.android.common.api.network.UrlUtils

class NewsBindingUtils(
    private val urlUtils: UrlUtils,
    private val onArticleClickAction: (View, NewsSegment.Data) -> Unit
) {
    fun onArticleClick(v: View, data: NewsSegment.Data?) {
        // Null data sets no listener and leaves any earlier one in place.
        data?.also { v.setOnClickListener { onArticleClickAction(it, data) } }
    }

    fun embedHtml(layout: ViewGroup, data: NewsSegment.Data) {
        // Without an iframe the layout is hidden. Otherwise a web view already stored on the data
        // is reused before a new one is created.
        data.ingressIFrame?.let { iframe ->
            (getExistingWebView(data, layout.context) ?: createWebView(urlUtils, layout.context, iframe).setTo(
                EmbedHtmlWebViewSetup(
                    data
                )
            )
                ).let {
                // Only move the web view if it is not already attached to this layout
                (if (it.parent == layout) null else it)?.removeFromParent()?.also {
                    layout.addView(it)
                    it.requestLayout()
                }
            }
            layout.visible()
        } ?: layout.gone()
    }

}
