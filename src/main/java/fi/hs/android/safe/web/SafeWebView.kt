package fi.hs.android.safe.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.util.AttributeSet
import android.webkit.WebView
import com.fenravo.android.extensions.activity
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.inapppurchase.ui.InAppPurchaseUtils
import java.net.URLEncoder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The web view of the Safe pages (login, paywall, order). Its context can be swapped, so a paywall
 * view can move between screens ([setBaseContext]).
 */
class SafeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(MutableContextWrapper(context), attrs), KoinComponent {

    private val moshi: Moshi by inject()
    private val componentProvider: ComponentProvider by inject()

    fun setBaseContext(context: Context) {
        (getContext() as MutableContextWrapper).baseContext = context
    }

    /**
     * The pages post their actions to the app: an in-app order starts the Play purchase flow.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun setup(analytics: Analytics, articleId: String? = null) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(
            SafeWebInterface(object : SafeWebInterface.Listener {
                override fun onIapAction(productId: String) {
                    activity?.let {
                        InAppPurchaseUtils.startInAppPurchaseProcess(analytics, componentProvider, it, productId)
                    }
                }

                override fun onGoogleAuth() {}

                override fun onFacebookAuth() {}
            }, moshi),
            "Android"
        )
    }

    /**
     * Loads [url], posting the current session token when there is one so the page knows the user.
     */
    fun doPost(safeManager: SafeManager, url: FinalUrl) {
        safeManager.token { token ->
            post {
                if (token == null) {
                    loadUrl(url.value)
                } else {
                    postUrl(url.value, "token=${URLEncoder.encode(token, "UTF-8")}".toByteArray())
                }
            }
        }
    }
}
