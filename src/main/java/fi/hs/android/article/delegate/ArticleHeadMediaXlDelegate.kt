/*
 * Head-media delegate for the Xl layout. Unlike the normal one, it hands the base class
 * wrapper.sameLevel(ArticleWrapperLevel0FullWidthBinding::inflate) instead of the wrapper itself.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadMainMediaXlBinding
import fi.hs.android.article.databinding.ArticleWrapperLevel0FullWidthBinding
import fi.hs.android.common.api.providers.ComponentProvider

/**
 * ForXl supplies the accessors, since it is the only accessor object typed for the Xl binding.
 */
class ArticleHeadMediaXlDelegate(
    componentProvider: ComponentProvider,
    wrapper: Wrapper
) : AbstractArticleHeadMediaDelegate<ArticleHeadMainMediaXlBinding>(
    componentProvider,
    ArticleHeadMainMediaXlBinding::inflate,
    wrapper.sameLevel(ArticleWrapperLevel0FullWidthBinding::inflate)
), ArticleHeadMediaBindingAccess<ArticleHeadMainMediaXlBinding> by ArticleHeadMediaBindingAccess.ForXl
