package fi.hs.android.database.boa

import android.content.Context
import com.fenravo.android.extensions.plus
import com.fenravo.android.extensions.simpleDateFormat
import fi.hs.android.database.R
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.Id
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.network.PictureBaseDir
import java.text.DateFormat
import java.util.Date

/**
 * The date pattern comes from a string resource resolved through the given context.
 */
fun getLongMonthFormat(context: Context): DateFormat {
    return context.simpleDateFormat(R.string.android_date_format_long_month)
}

/**
 * An edition: its info, id and parts (sections and ads) in reading order.
 */
class Edition(
    val info: EditionDataModel,
    val id: EditionId,
    val parts: List<EditionPart>,
) {
    val editionSections: List<EditionSection> = parts.filterIsInstance<EditionSection>()

    /** The articles of all sections, in reading order. */
    val articles: List<Article> = editionSections.flatMap { it.articles }

    /** The ids of those articles, for the edition's article pager. */
    val itemIds: List<Id> = articles.map { ArticleId(it.id) }

    /** The edition date, e.g. "17. joulukuuta 2026", as shown on the cover and title bar. */
    fun getDateForCoverOrTitleBar(context: Context): String =
        getLongMonthFormat(context).format(Date(info.startDate))

    /** Pictures of an edition are kept in its own directory, files/editions/<id>. */
    fun pictureDir(context: Context): PictureBaseDir = PictureBaseDir(context.filesDir + "editions" + id.value)
}
