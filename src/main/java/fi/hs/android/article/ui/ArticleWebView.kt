package fi.hs.android.article.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.content.MutableContextWrapper

import com.fenravo.android.readWriteProperty

import fi.hs.android.article.WebInterface
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.ui.EmbedWebView

/**
 * The view is built on a MutableContextWrapper so that baseContext can swap the underlying context
 * after construction.
 */
@SuppressLint("ViewConstructor")
class ArticleWebView(context: Context, componentProvider: ComponentProvider):
        EmbedWebView(MutableContextWrapper(context), null, 0) {

    init {
        // Pages reach the listener under this exact name. The listener keeps the original context,
        // so baseContext changes don't affect it.
        addJavascriptInterface(
                WebInterface(ArticleWebViewListener(componentProvider, context)), "AndroidWebInterface"
        )
    }

    /**
     * This cast always succeeds, because the constructor always passes a MutableContextWrapper.
     */
    private val contextWrapper = this.context as MutableContextWrapper

    var baseContext: Context by readWriteProperty(contextWrapper::getBaseContext, contextWrapper::setBaseContext)

    /**
     * The view that stands in for the content when it cannot be shown; it starts hidden, and null
     * lets go of the previous one.
     */
    private var errorView: View? = null

    fun setErrorView(view: View?) {
        errorView = view?.apply { visibility = View.GONE }
    }
}
