/*
 * Contract for article links that adds an optional picture, an optional section name and date
 * formatting that depends on the Android context.
 */
package fi.hs.android.common.api.model

import android.content.Context

interface Link : ArticleBase {
    val picture: BoaPicture?
    val sectionName: String?

    fun getFormattedDate(context: Context): String
}
