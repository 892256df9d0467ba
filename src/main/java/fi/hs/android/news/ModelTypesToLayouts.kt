/*
 * Maps teaser style types and link themes to recycler binding delegates. Each delegate inflates
 * the matching data-binding layout, wrapped in a theme when one is given, and sizes the
 * layoutWrapper view to a dimension resource. Callers use Teaser.delegate or Teaser.linkDelegate,
 * which resolve the theme resource and pass it to getDelegate. getDelegate checks one of two
 * shared mutable maps and builds a delegate only on a miss, so equal keys reuse one delegate
 * instance. The two typed overloads only pick the binding class. The generic createDelegate builds
 * the delegate itself and, on recycle, detaches any embedded IFrameWebView.
 */
package fi.hs.android.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DimenRes
import androidx.annotation.StyleRes
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

import com.fenravo.android.extensions.findAnyChild
import com.fenravo.android.extensions.removeFromParent
import com.fenravo.android.extensions.setLayoutParamsWidth

import fi.hs.android.common.getThemeRes
import fi.hs.android.common.api.model.LinkTheme
import fi.hs.android.common.api.model.StyleType
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.news.NewsSegment.Data
import fi.hs.android.news.databinding.NewsTeaserAdNativeBinding
import fi.hs.android.news.databinding.NewsTeaserCartoonBinding
import fi.hs.android.news.databinding.NewsTeaserKBinding
import fi.hs.android.news.databinding.NewsTeaserLBinding
import fi.hs.android.news.databinding.NewsTeaserLinkMBinding
import fi.hs.android.news.databinding.NewsTeaserLinkSBinding
import fi.hs.android.news.databinding.NewsTeaserLinkXsBinding
import fi.hs.android.news.databinding.NewsTeaserMBinding
import fi.hs.android.news.databinding.NewsTeaserSBinding
import fi.hs.android.news.databinding.NewsTeaserXlBinding
import fi.hs.android.news.databinding.NewsTeaserXsBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.BindingDelegateImpl
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.withTheme

/**
 * Filled lazily by the style-type getDelegate; nothing in this file removes entries.
 */
@JvmField
val STYLE_TYPE_TO_DELEGATE_MAP = mutableMapOf<StyleTypeDelegateKey, Delegate<Data, *>>()

fun <B : ViewDataBinding> createDelegate(
    @StyleRes themeRes: Int?,
    @DimenRes layoutWidth: Int,
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
    binder: (B, Data) -> Unit
): BindingDelegate<Data, B> {
    // A null themeRes keeps the plain inflater; otherwise inflation goes through withTheme with
    // that style.
    val themedInflater = themeRes?.let { inflater.withTheme(it) } ?: inflater
    return object : BindingDelegateImpl<Data, B>(themedInflater, binder) {
        override fun initBinding(root: ViewGroup, binding: B) {
            super.initBinding(root, binding)
            // Runs after the base init so the inflated root exists; a layoutWidth dimension
            // resource becomes the wrapper's pixel width.
            binding.root.setLayoutWrapperWidth(layoutWidth)
        }

        override fun onViewRecycled(binding: B) {
            super.onViewRecycled(binding)
            // Detach an embedded web view and point it at the application context
            (binding.root.findAnyChild { it is IFrameWebView } as IFrameWebView?)?.let { webView ->
                webView.removeFromParent()
                webView.baseContext = webView.context.applicationContext
            }
        }
    }
}

/**
 * The when has no else branch, so it must cover every StyleType and any new type needs a branch
 * here. Several types share layouts: HIGHLIGHT and LOCAL_NEWS_ARTICLE use the M binding, XXL uses
 * XL, and LOCAL_NEWS_ARTICLE_SMALL uses XS.
 */
fun createDelegate(
    themeRes: Int?,
    layoutWidth: Int,
    type: StyleType
): Delegate<Data, *> = when (type) {
    StyleType.ARTICLE_TEASER_XS ->
        createDelegate(themeRes, layoutWidth, NewsTeaserXsBinding::inflate) { b, data -> b.setData(data) }
    StyleType.ARTICLE_TEASER_S ->
        createDelegate(themeRes, layoutWidth, NewsTeaserSBinding::inflate) { b, data -> b.setData(data) }
    StyleType.ARTICLE_TEASER_M, StyleType.ARTICLE_TEASER_HIGHLIGHT ->
        createDelegate(themeRes, layoutWidth, NewsTeaserMBinding::inflate) { b, data -> b.setData(data) }
    StyleType.ARTICLE_TEASER_L ->
        createDelegate(themeRes, layoutWidth, NewsTeaserLBinding::inflate) { b, data -> b.setData(data) }
    StyleType.ARTICLE_TEASER_XL ->
        createDelegate(themeRes, layoutWidth, NewsTeaserXlBinding::inflate) { b, data -> b.setData(data) }
    StyleType.ARTICLE_TEASER_XXL ->
        createDelegate(themeRes, layoutWidth, NewsTeaserXlBinding::inflate) { b, data -> b.setData(data) }
    StyleType.ARTICLE_TEASER_K ->
        createDelegate(themeRes, layoutWidth, NewsTeaserKBinding::inflate) { b, data -> b.setData(data) }
    StyleType.AD_NATIVE ->
        createDelegate(themeRes, layoutWidth, NewsTeaserAdNativeBinding::inflate) { b, data -> b.setData(data) }
    StyleType.ARTICLE_TEASER_CARTOON ->
        createDelegate(themeRes, layoutWidth, NewsTeaserCartoonBinding::inflate) { b, data -> b.setData(data) }
    StyleType.LOCAL_NEWS_ARTICLE ->
        createDelegate(themeRes, layoutWidth, NewsTeaserMBinding::inflate) { b, data -> b.setData(data) }
    StyleType.LOCAL_NEWS_ARTICLE_SMALL ->
        createDelegate(themeRes, layoutWidth, NewsTeaserXsBinding::inflate) { b, data -> b.setData(data) }
}

/**
 * Two calls with the same themeRes, layoutWidth and type get the same cached delegate when their
 * keys compare equal; changing only layoutWidth adds a second entry with its own inflation width.
 */
fun getDelegate(
    @StyleRes themeRes: Int?,
    @DimenRes layoutWidth: Int,
    type: StyleType
): Delegate<Data, *> = STYLE_TYPE_TO_DELEGATE_MAP.getOrPut(StyleTypeDelegateKey(themeRes, layoutWidth, type)) {
    createDelegate(themeRes, layoutWidth, type)
}

/**
 * The theme comes from the teaser's getThemeRes and the type from styleType; layoutWidth is a
 * dimension resource id, not pixels.
 */
fun Teaser.delegate(
    @DimenRes layoutWidth: Int
): Delegate<Data, *> = getDelegate(getThemeRes(), layoutWidth, styleType)

/**
 * Kept apart from the style-type cache so link-theme keys and style-type keys never share a map.
 */
@JvmField
val LINK_THEME_TO_DELEGATE_MAP = mutableMapOf<LinkThemeDelegateKey, Delegate<Data, *>>()

/**
 * Null when the teaser has no theme; otherwise LinkTheme.getTheme decides, and its result may also
 * be null.
 */
fun Teaser.getLinkTheme(): LinkTheme? = theme?.let { LinkTheme.getTheme(it) }

fun createDelegate(
    themeRes: Int?,
    layoutWidth: Int,
    theme: LinkTheme
): Delegate<Data, *> = when (theme) {
    LinkTheme.XS ->
        createDelegate(themeRes, layoutWidth, NewsTeaserLinkXsBinding::inflate) { b, data -> b.setData(data) }
    LinkTheme.S ->
        createDelegate(themeRes, layoutWidth, NewsTeaserLinkSBinding::inflate) { b, data -> b.setData(data) }
    LinkTheme.M ->
        createDelegate(themeRes, layoutWidth, NewsTeaserLinkMBinding::inflate) { b, data -> b.setData(data) }
}

/**
 * Caches the same way as the style-type getDelegate, keyed by themeRes, layoutWidth and link
 * theme.
 */
fun getDelegate(
    @StyleRes themeRes: Int?,
    @DimenRes layoutWidth: Int,
    theme: LinkTheme
): Delegate<Data, *> = LINK_THEME_TO_DELEGATE_MAP.getOrPut(LinkThemeDelegateKey(themeRes, layoutWidth, theme)) {
    createDelegate(themeRes, layoutWidth, theme)
}

/**
 * Returns null without building or caching anything when no link theme resolves, so callers must
 * handle teasers without one.
 */
fun Teaser.linkDelegate(
    @DimenRes layoutWidth: Int
): Delegate<Data, *>? = getLinkTheme()?.let { getDelegate(getThemeRes(), layoutWidth, it) }

/**
 * Does nothing if neither this view nor a descendant has the layoutWrapper id;
 * getDimensionPixelSize rounds the dimension to whole pixels.
 */
fun View.setLayoutWrapperWidth(@DimenRes layoutWidth: Int) {
    findViewById<View>(R.id.layoutWrapper)?.run {
        setLayoutParamsWidth(this@setLayoutWrapperWidth.resources.getDimensionPixelSize(layoutWidth))
    }
}
