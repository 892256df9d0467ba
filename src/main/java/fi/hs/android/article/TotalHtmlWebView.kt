package fi.hs.android.article

import android.view.View
import fi.hs.android.common.ui.ErrorHandlingWebViewClient

/**
 * Both web view variants implement this so the cache can clear their error views.
 */
interface TotalHtmlWebView {
    val client: ErrorHandlingWebViewClient

    fun setErrorView(view: View?) { client.errorView = view }
    fun setOfflineErrorView(view: View?) { client.offlineErrorView = view }
}
