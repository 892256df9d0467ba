package fi.hs.android.common.api.db

import com.fenravo.android.extensions.plus
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.network.PictureBaseDir
import java.io.File

/**
 * The folder of saved articles; each article keeps its pictures in a folder named by its id.
 */
data class ArticlesBaseDir(val baseDir: File) {
    fun articlePictureDir(articleId: ArticleId): PictureBaseDir = PictureBaseDir(baseDir + articleId.value)
}
