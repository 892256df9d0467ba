package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadMainMediaXlBinding
import fi.hs.android.article.databinding.ArticleWrapperLevel0FullWidthBinding

/**
 * Like the Xl article delegate, this passes wrapper.sameLevel(ArticleWrapperLevel0FullWidthBinding::inflate) instead of the plain
 * wrapper.
 */
class ArticleHeadPaywallMediaXlDelegate(
    wrapper: Wrapper
) : AbstractArticleHeadPaywallMediaDelegate<ArticleHeadMainMediaXlBinding>(
    ArticleHeadMainMediaXlBinding::inflate,
    wrapper.sameLevel(ArticleWrapperLevel0FullWidthBinding::inflate)
), ArticleHeadMediaBindingAccess<ArticleHeadMainMediaXlBinding> by ArticleHeadMediaBindingAccess.ForXl
