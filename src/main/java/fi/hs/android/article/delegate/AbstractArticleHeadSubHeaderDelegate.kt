/*
 * Base for sub-header delegates that are shown only when the article has a non-empty ingress.
 */
package fi.hs.android.article.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.fenravo.android.extensions.isTrue
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.model.Article

abstract class AbstractArticleHeadSubHeaderDelegate<B : ViewDataBinding>(
  bindingInflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
  wrapper: Wrapper
) : ArticleDefaultDelegate<B>(bindingInflater, wrapper) {

  /**
   * The safe call gives a nullable result when ingress is missing, and isTrue turns it into the
   * visibility flag passed to defaultData.
   */
  override fun data(article: Article, id: Any) =
    defaultData(article, id, (article.ingress?.isNotEmpty()).isTrue())
}
