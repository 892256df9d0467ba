/*
 * Head-media data for paywalled articles, visible only when a main picture exists; a video
 * thumbnail alone does not make it visible.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.isNotNull
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.common.api.model.Article
import fi.hs.android.recyclerviewsegment.Visibility

internal class PaywallMediaData(article: Article) : AbstractArticleHeadMediaDelegateBase.Data,
  ArticleDelegate.ArticleData by ArticleDelegate.articleData(article),
  Visibility by Visibility.create(article.mainPicture.isNotNull()) {
}
