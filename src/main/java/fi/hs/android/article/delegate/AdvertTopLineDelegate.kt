/*
 * Shows an advertiser category line at the top of an article, visible only when the story logo is
 * neither null nor empty.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.isNotNullOrEmpty
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleAdvertTopLineBinding
import fi.hs.android.common.api.model.Article

class AdvertTopLineDelegate(wrapper: Wrapper) :
  ArticleDefaultDelegate<ArticleAdvertTopLineBinding>(ArticleAdvertTopLineBinding::inflate, wrapper) {

  override fun data(article: Article, id: Any) =
    defaultData(article, id, article.storyLogo.isNotNullOrEmpty())

  override fun onBindData(binding: ArticleAdvertTopLineBinding, data: Data) {
    binding.data = data
    // The logo is trimmed before display, so "  Travel " shows as "Travel".
    binding.advertCategory.text = data.article.storyLogo?.trim()?.toString()
  }
}
