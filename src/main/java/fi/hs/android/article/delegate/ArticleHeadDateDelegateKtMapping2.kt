package fi.hs.android.article.delegate

import android.content.Context

import fi.hs.android.article.R
import fi.hs.android.common.api.model.Article

/**
 * Ignores the article and always returns the same label.
 */
val updatedMapping: (Article, Context) -> String = { _, context ->
    context.getString(R.string.generic_updated_label)
}
