/*
 * Embed web view whose context sits in a swappable wrapper, so the view can be moved to another
 * context after creation.
 */
package fi.hs.android.news

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import com.fenravo.android.readWriteProperty
import fi.hs.android.common.ui.EmbedWebView

@SuppressLint("SetJavaScriptEnabled")
class IFrameWebView(context: Context) : EmbedWebView(MutableContextWrapper(context), null, 0) {

    private val contextWrapper = (getContext() as MutableContextWrapper).let { wrapper ->
        readWriteProperty({ wrapper.baseContext }, { wrapper.baseContext = it })
    }
    /**
     * Reads and writes go straight to the wrapper's base context.
     */
    var baseContext: Context by contextWrapper
}
