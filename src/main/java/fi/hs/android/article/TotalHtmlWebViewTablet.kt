/*
 * Tablet variant of the article web view. It is a SnapWebView that gets a ComponentProvider from
 * Koin and calls initWebView while it is being built. The client it gets back is kept so that
 * error views can be attached later.
 */
package fi.hs.android.article

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.ui.ErrorHandlingWebViewClient
import fi.hs.android.common.ui.SnapWebView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@SuppressLint("ViewConstructor")
internal class TotalHtmlWebViewTablet(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SnapWebView(context, attrs, defStyleAttr), TotalHtmlWebView, KoinComponent {

    private val componentProvider:  ComponentProvider by inject()

    /**
     * Declared after componentProvider, because that property's inject delegate must already exist
     * when initWebView reads it during construction.
     */
    override val client: ErrorHandlingWebViewClient = initWebView(this, componentProvider)
}
