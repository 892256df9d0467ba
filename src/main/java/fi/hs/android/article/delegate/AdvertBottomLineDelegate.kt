package fi.hs.android.article.delegate

import com.fenravo.android.extensions.isNotNullOrEmpty
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleAdvertBottomLineBinding
import fi.hs.android.common.api.model.Article

/**
 * The advertiser line under an advertorial, shown when the article has a story logo.
 */
class AdvertBottomLineDelegate(wrapper: Wrapper) :
  ArticleDefaultDelegate<ArticleAdvertBottomLineBinding>(ArticleAdvertBottomLineBinding::inflate, wrapper) {

  override fun data(article: Article, id: Any) =
    defaultData(article, id, article.storyLogo.isNotNullOrEmpty())

  override fun onBindData(binding: ArticleAdvertBottomLineBinding, data: Data) {
    binding.data = data
  }
}
