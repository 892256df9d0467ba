package fi.hs.android.article.delegate

import android.content.Context

import fi.hs.android.article.R
import fi.hs.android.common.api.model.Article

/**
 * Ignores the article and always returns the same label. The nullable type is never used here.
 */
val publishedMapping: (Article, Context) -> String? = { _, context ->
    context.getString(R.string.generic_published_label)
}
