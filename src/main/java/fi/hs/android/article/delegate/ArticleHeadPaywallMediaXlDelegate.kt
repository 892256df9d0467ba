package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadMainMediaXlBinding

/**
 * Like the Xl article delegate, this passes wrapper.sameLevel { it.root } instead of the plain
 * wrapper.
 */
class ArticleHeadPaywallMediaXlDelegate(
    wrapper: Wrapper
) : AbstractArticleHeadPaywallMediaDelegate<ArticleHeadMainMediaXlBinding>(
    ArticleHeadMainMediaXlBinding::inflate,
    wrapper.sameLevel { it.root }
), ArticleHeadMediaBindingAccess<ArticleHeadMainMediaXlBinding> by ArticleHeadMediaBindingAccess.ForXl
