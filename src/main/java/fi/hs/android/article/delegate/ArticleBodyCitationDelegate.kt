/*
 * Shows a citation block whose text is built from the view's context at bind time. A custom
 * movement method lets the user select links inside it.
 */
package fi.hs.android.article.delegate

import android.content.Context
import com.fenravo.android.extensions.context
import com.fenravo.android.function.Reader
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyCitationBinding
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.ui.LinkSelectionMovementMethod
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

class ArticleBodyCitationDelegate(wrapper: Wrapper) :
  ArticleDelegate<ArticleBodyCitationDelegate.Data, ArticleBodyCitationBinding>(ArticleBodyCitationBinding::inflate, wrapper) {

  override fun onBindData(binding: ArticleBodyCitationBinding, data: Data) {
    with(binding) {
      // The Reader is invoked with the binding's context on each bind, so the text resolves
      // against the current resources.
      citation.text = data.text.invoke(context)
      citation.movementMethod = LinkSelectionMovementMethod
    }
  }

  /**
   * HashCode is delegated to a value built from text alone, so article plays no part in it.
   */
  data class Data(
    private val article: Article,
    val text: Reader<Context, CharSequence>
  ) : HashCode by hashCodeOf(text)
}
