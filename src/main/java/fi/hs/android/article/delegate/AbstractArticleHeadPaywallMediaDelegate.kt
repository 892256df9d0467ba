/*
 * Builds head media rows for paywalled articles on top of AbstractArticleHeadMediaDelegateBase.
 * data wraps the article in PaywallMediaData. onBindData runs the base binding first, then sets
 * the article's main picture as the media variable and hides the play icon if the binding has one.
 */
package fi.hs.android.article.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.fenravo.android.extensions.gone
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.model.Article

/**
 * Head media of an article behind the paywall: only the main picture, never a playable video.
 */
abstract class AbstractArticleHeadPaywallMediaDelegate<B : ViewDataBinding>(
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
    wrapper: Wrapper
) : AbstractArticleHeadMediaDelegateBase<B>(inflater, wrapper) {

    override fun data(article: Article): Data = PaywallMediaData(article)

    override fun onBindData(binding: B, data: Data) {
        super.onBindData(binding, data)
        binding.setMediaVariable(data.article.mainPicture)
        // When the binding has no play icon view, the safe call does nothing.
        binding.getPlayIconView()?.gone()
    }
}
