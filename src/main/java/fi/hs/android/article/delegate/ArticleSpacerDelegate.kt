package fi.hs.android.article.delegate

import android.content.Context
import fi.hs.android.article.Wrapper

/**
 * An empty row of the height the getter reads from the row's context.
 */
class ArticleSpacerDelegate(wrapper: Wrapper, heightGetter: (Context) -> Int) :
    AbstractArticleEmptyDelegate(colorRes = null, heightGetter = heightGetter, wrapper = wrapper)
