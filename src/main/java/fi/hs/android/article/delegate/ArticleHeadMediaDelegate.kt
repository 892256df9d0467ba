/*
 * Head-media delegate for the normal layout. The base class gets the ArticleHeadMainMediaBinding
 * inflater and the plain wrapper, and the binding accessors come from ForNormal through interface
 * delegation.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadMainMediaBinding
import fi.hs.android.common.api.providers.ComponentProvider

class ArticleHeadMediaDelegate(
    componentProvider: ComponentProvider,
    wrapper: Wrapper
) : AbstractArticleHeadMediaDelegate<ArticleHeadMainMediaBinding>(
    componentProvider,
    ArticleHeadMainMediaBinding::inflate,
    wrapper
), ArticleHeadMediaBindingAccess<ArticleHeadMainMediaBinding> by ArticleHeadMediaBindingAccess.ForNormal
