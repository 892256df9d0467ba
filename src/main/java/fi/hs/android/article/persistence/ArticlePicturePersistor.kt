/*
 * Saves an article's pictures into its own picture directory, one background task per call. Tasks
 * run on a single worker thread in call order. Each task collects the article's pictures and
 * square pictures and passes each one to PictureDownloader. Any failure is logged, not rethrown.
 */
package fi.hs.android.article.persistence

import fi.hs.android.common.api.db.ArticlesBaseDir
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.network.PictureBaseDir
import fi.hs.android.common.api.network.PictureDownloader
import fi.hs.android.database.boa.ArticleModel
import mu.KotlinLogging
import java.util.concurrent.Executors

private val logger = KotlinLogging.logger {}

class ArticlePicturePersistor
constructor(
    private val pictureDownloader: PictureDownloader
) {

    // A single thread means tasks from separate calls never overlap.
    private val executor = Executors.newSingleThreadExecutor()

    private fun persistPictures(
        dir: PictureBaseDir,
        pictures: Iterable<BoaPicture>,
        squarePictures: Iterable<BoaPicture>
    ) {
        pictures.forEach {
            val file = pictureDownloader.sync(it, dir, false)
            logger.debug { "Synced picture $it: $file" }
        }

        squarePictures.forEach {
            val file = pictureDownloader.sync(it, dir, true)
            logger.debug { "Synced square picture $it: $file" }
        }
    }

    fun persistPictures(baseFolder: ArticlesBaseDir, article: ArticleModel) {
        executor.submit {
            // An exception ends this article's task, so its remaining pictures are skipped;
            // catching it here logs an error that the discarded Future would otherwise hide.
            try {
                persistPictures(
                    baseFolder.articlePictureDir(article.articleId),
                    article.allPictures(),
                    article.allSquarePictures()
                )
            } catch (e: Exception) {
                logger.error(e) { "Failed to sync pictures for article ${article.articleId}" }
            }
        }
    }
}

/**
 * Takes the body's Img and Video entries plus the main picture and main video, then keeps the
 * picture of every non-null entry.
 */
private fun Article.allPictures() =
    (body.map { articleBody ->
        when (articleBody) {
            is ArticleBodyPart.Img -> articleBody.picture
            is ArticleBodyPart.Video -> articleBody.video
            else -> null
        }
    } + mainPicture + mainVideo)
        .mapNotNull { it?.picture }


/**
 * Yields at most one picture: the main video's if there is one, otherwise the main picture's.
 */
private fun Article.allSquarePictures() = (listOf(mainVideo ?: mainPicture))
        .mapNotNull { it?.picture }
