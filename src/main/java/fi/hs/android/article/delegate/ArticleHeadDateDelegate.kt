/*
 * Each bind picks a label mapping and a timestamp by the article's modified flag, formats the time
 * as a numeric date with the time of day, and writes the label and date into one text joined by a
 * space.
 */
package fi.hs.android.article.delegate

import android.content.Context
import android.text.format.DateUtils
import fi.hs.android.article.R
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadDateBinding
import fi.hs.android.common.api.model.Article

/**
 * The publishing time under the head; a modified article shows its update time instead.
 */
class ArticleHeadDateDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticleHeadDateBinding>(ArticleHeadDateBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleHeadDateBinding, data: Data) {
        binding.data = data
        val article = data.article
        val context = binding.root.context
        // The label and the time are chosen as one pair, so the updated label always goes with the
        // modified date and the published label with the publish date.
        val (mapping, time) = if (article.modified) {
            updatedMapping to article.modifiedDate
        } else {
            publishedMapping to article.publishDate
        }
        val date = DateUtils.formatDateTime(
            context,
            time,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_NUMERIC_DATE
        )
        // listOfNotNull drops a null label, so the text is then only the date with no leading
        // space; a label "L" and date "D" give "L D".
        binding.date.text = listOfNotNull(mapping(article, context), date).joinToString(" ")
    }
}

/**
 * Its type allows a null label, which the bind step leaves out, but this mapping always returns
 * the string resource.
 */
val publishedMapping: (Article, Context) -> String? = { _, context ->
    context.getString(R.string.generic_published_label)
}

val updatedMapping: (Article, Context) -> String = { _, context ->
    context.getString(R.string.generic_updated_label)
}
