/*
 * Pairs an article with a fixed visibility flag; equality also compares id and isVisible.
 */
package fi.hs.android.article.delegate

import fi.hs.android.common.api.model.Article
import fi.hs.android.recyclerviewsegment.Visibility

data class DefaultData(
        override val article: Article,
        val id: Any,
        val isVisible: Boolean
) : ArticleDefaultDelegate.Data, Visibility by Visibility.create(isVisible)
