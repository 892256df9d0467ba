/*
 * Holds the basic data of a link to an article, read from and written to JSON by
 * LinkModelJsonAdapter, and formats its date for display.
 */
package fi.hs.android.database.boa

import android.content.Context

import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.model.Link
import fi.hs.android.database.DatabaseUtils

/**
 * Resembles a link to an Article, contains the basic information about the article.
 */
@JsonClass(generateAdapter = true)
data class LinkModel(
    override val id: String,
    override val date: Long,
    override val mainHeader: String,
    override val storyLogo: String?,
    override val picture: BoaPictureModel? = null,
    override val paidType: String?,
    override val showPaywall: Boolean = true,
    override val sectionName: String?,
    override val sectionTheme: String?) : Link {

    /**
     * A date of 0 counts as unset and gives an empty string instead of a formatted date.
     */
    override fun getFormattedDate(context: Context): String =
        if (date == 0L) "" else DatabaseUtils.formattedArticleDate(context, date)

}
