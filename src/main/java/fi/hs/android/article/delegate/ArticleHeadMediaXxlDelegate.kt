/*
 * Head-media delegate for the Xxl layout. It wraps the content full width through
 * wrapper.sameLevel and takes its accessors from ForXxl. On each bind it also stretches the
 * picture to the height of the default display.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.height
import com.fenravo.android.extensions.size
import com.fenravo.android.extensions.windowManager

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadMainMediaXxlBinding
import fi.hs.android.article.databinding.ArticleWrapperLevel0FullWidthBinding
import fi.hs.android.common.api.providers.ComponentProvider

class ArticleHeadMediaXxlDelegate(
    componentProvider: ComponentProvider,
    wrapper: Wrapper
) : AbstractArticleHeadMediaDelegate<ArticleHeadMainMediaXxlBinding>(
    componentProvider,
    ArticleHeadMainMediaXxlBinding::inflate,
    wrapper.sameLevel(ArticleWrapperLevel0FullWidthBinding::inflate)
), ArticleHeadMediaBindingAccess<ArticleHeadMainMediaXxlBinding> by ArticleHeadMediaBindingAccess.ForXxl {

    /**
     * Writes the display height into the picture's existing layout params before delegating to the
     * base class.
     */
    override fun onBindData(binding: ArticleHeadMainMediaXxlBinding, data: Data) {
        // The picture fills the full display height
        val layoutParams = binding.picture.layoutParams
        val display = binding.context.windowManager.defaultDisplay

        layoutParams.height = display.size.height

        // Because this call comes last, the new height is already in place when the base
        // onBindData runs.
        super.onBindData(binding, data)
    }
}
