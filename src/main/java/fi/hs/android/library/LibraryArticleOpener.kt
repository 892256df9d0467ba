/*
 * Builds an ArticleOpener that starts the article activity for an id, using an intent from the
 * ComponentProvider tagged with a library book review source.
 */
package fi.hs.android.library

import android.content.Context
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.providers.ComponentProvider
import fi.selbenix.booklibraryui.ArticleOpener

fun articleOpener(context: Context, componentProvider: ComponentProvider) =
    object : ArticleOpener {
        override fun openArticle(id: String) {
            context.startActivity(
                componentProvider.createArticleActivityIntent(
                    context, id,
                    ArticleSource.Builder.LIBRARY_BOOK_REVIEW().build()
                )
            )
        }
    }
