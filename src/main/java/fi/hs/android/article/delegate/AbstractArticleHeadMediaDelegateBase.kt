/*
 * Common base for head-media delegates: it fixes the data type to article data plus visibility and
 * binds the article into the layout before subclasses bind the media.
 */
package fi.hs.android.article.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.model.Article
import fi.hs.android.recyclerviewsegment.Visibility

abstract class AbstractArticleHeadMediaDelegateBase<B : ViewDataBinding>(
  inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
  wrapper: Wrapper
) : ArticleDelegate<AbstractArticleHeadMediaDelegateBase.Data, B>(inflater, wrapper),
  ArticleHeadMediaBindingAccess<B> {

  interface Data : ArticleDelegate.ArticleData, Visibility

  override fun onBindData(binding: B, data: Data) {
    binding.setArticleVariable(data.article)
  }

  /**
   * Subclasses build the Data here, and its Visibility decides whether the media segment is shown.
   */
  abstract fun data(article: Article): Data
}
