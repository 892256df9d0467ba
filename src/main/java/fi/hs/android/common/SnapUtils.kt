/*
 * Groups view helpers: animated show and hide, swipe-refresh colouring, routing of tapped links to
 * handlers by kind, and device and instance identifiers. The link parser tries article ids, then
 * search queries, then URI schemes, and hands the string to the first handler that applies.
 */
package fi.hs.android.common

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.iid.InstanceID
import com.fenravo.android.colorFromAttr
import com.fenravo.android.extensions.isTrue
import fi.hs.android.common.ui.AnimationCloseListener
import java.math.BigInteger
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

object SnapUtils {

    @JvmStatic
    fun animateVisibilityChange(
        visible: Boolean,
        v: View,
        @AnimRes inAnimation: Int,
        @AnimRes outAnimation: Int
    ) {
        // Drops a running animation so the new one does not overlap it.
        if (v.isAnimating) {
            v.clearAnimation()
        }

        // Showing sets VISIBLE before the in-animation runs; hiding leaves visibility unchanged
        // here and attaches AnimationCloseListener to the out-animation. Calls that match the
        // current state do nothing.
        if (visible && v.visibility != View.VISIBLE) {
            v.visibility = View.VISIBLE
            v.startAnimation(AnimationUtils.loadAnimation(v.context, inAnimation))
        } else if (!visible && v.visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(v.context, outAnimation)

            animation.setAnimationListener(AnimationCloseListener(v))

            v.startAnimation(animation)
        }
    }

    /**
     * Derived from the string hash, so the same article id always maps to the same int.
     */
    fun articleNotificationId(articleId: String) = "article-$articleId".hashCode()

}

fun SwipeRefreshLayout.setup(listener: () -> Unit) {
    this.setColorSchemeColors(this.context.colorFromAttr(R.attr.snap_color_brand_1))
    this.setOnRefreshListener {
        listener.invoke()
    }
}

fun String.parseHsUrl(
    articleUrl: (String) -> Boolean,
    searchUrl: (String) -> Boolean,
    http: (String) -> Boolean,
    mailto: (Uri) -> Boolean,
    whatsapp: (Uri) -> Boolean,
    nonUrl: (String) -> Boolean
): Boolean = this.let { url ->

    Regex("https?://www\\.hs\\.fi/.*art-(\\d+)\\.").find(url)
        ?.groupValues?.get(1)?.takeIf { it.isNotEmpty() }?.let { articleId ->
        articleUrl.invoke(articleId)
    } ?: Regex("https?://www\\.hs\\.fi/haku.*query=(.*)").find(url)
        ?.groupValues?.get(1)?.takeIf { it.isNotEmpty() }?.let {
                // A query that fails to decode yields null, so the URL falls through to the scheme
                // check. Everything after query= is taken, e.g. query=a%20b gives "a b"; the empty
                // check runs before trim.
                query -> try { URLDecoder.decode(query, StandardCharsets.UTF_8.name()) } catch (e: IllegalArgumentException) { null }
        }
        ?.trim()
        ?.let { query ->
            searchUrl.invoke(query)
        }
    ?: run {
        // Plain text parses with no scheme and goes to nonUrl, as does any other scheme.
        val uri = Uri.parse(url)
            when (uri.scheme) {
                "http" -> http.invoke(url)
                "https" -> http.invoke(url)
                "whatsapp" -> whatsapp.invoke(uri)
                "mailto" -> mailto.invoke(uri)
                else -> null
            }
                //if uri scheme not matched, means perhaps text
                ?: nonUrl(url)
    }
}

/**
 * True when an attached animation has started and has not ended. False when none is attached.
 */
val View.isAnimating
    get() = animation?.let { it.hasStarted() && !it.hasEnded() }.isTrue()

fun Context.getInstanceId(): String = InstanceID.getInstance(this).id

fun Context.getInstanceHexId(): String = getInstanceId().let {
    // Reads the id's bytes as a positive number, so the hex has no sign and drops leading zeros.
    String.format("%x", BigInteger(1, it.toByteArray()))
}

fun Context.isPhone(): Boolean = getDeviceType(this) == DeviceType.PHONE
fun Context.isTablet(): Boolean = getDeviceType(this) == DeviceType.TABLET

fun assertExhaustive(exhaustive: Any?) {
    // Used to make sure this when block is exhaustive
}
