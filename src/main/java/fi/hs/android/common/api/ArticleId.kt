package fi.hs.android.common.api

import android.content.Context
import fi.hs.android.common.api.db.getArticlesBaseDir
import fi.hs.android.common.api.network.PictureBaseDir

data class ArticleId(override val value: String) : Id() {
    val valueString: String get() = value

    /** Pictures of a saved article live in its own folder under the saved-articles directory. */
    fun pictureDir(context: Context): PictureBaseDir = context.getArticlesBaseDir().articlePictureDir(this)
}
