/*
 * Paywall head-media delegate for the normal layout, with the plain wrapper and accessors from
 * ForNormal. Unlike ArticleHeadMediaDelegate, it takes no ComponentProvider.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadMainMediaBinding

class ArticleHeadPaywallMediaDelegate(
    wrapper: Wrapper,
) : AbstractArticleHeadPaywallMediaDelegate<ArticleHeadMainMediaBinding>(
    ArticleHeadMainMediaBinding::inflate,
    wrapper
), ArticleHeadMediaBindingAccess<ArticleHeadMainMediaBinding> by ArticleHeadMediaBindingAccess.ForNormal
