/*
 * Paywall head-media delegate for the Xxl layout. It wraps the content full width through
 * sameLevel and takes its accessors from ForXxl. On each bind it also stretches the picture to the
 * height of the default display.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.height
import com.fenravo.android.extensions.size
import com.fenravo.android.extensions.windowManager

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadMainMediaXxlBinding
import fi.hs.android.article.databinding.ArticleWrapperLevel0FullWidthBinding

class ArticleHeadPaywallMediaXxlDelegate(
    wrapper: Wrapper
) : AbstractArticleHeadPaywallMediaDelegate<ArticleHeadMainMediaXxlBinding>(
    ArticleHeadMainMediaXxlBinding::inflate,
    wrapper.sameLevel(ArticleWrapperLevel0FullWidthBinding::inflate)
), ArticleHeadMediaBindingAccess<ArticleHeadMainMediaXxlBinding> by ArticleHeadMediaBindingAccess.ForXxl {

    override fun onBindData(binding: ArticleHeadMainMediaXxlBinding, data: Data) {
        // The base class binds first and the height is set afterwards, the reverse of the order in
        // ArticleHeadMediaXxlDelegate. As a result, the display height replaces any height the
        // base binding may have written to these params.
        super.onBindData(binding, data)
        // The picture fills the full display height
        val layoutParams = binding.picture.layoutParams
        val display = binding.context.windowManager.defaultDisplay

        layoutParams.height = display.size.height
    }

}
