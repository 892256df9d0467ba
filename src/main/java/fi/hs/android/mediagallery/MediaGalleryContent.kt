package fi.hs.android.mediagallery

import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.model.Media
import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds

/** How long the caption stays up after a tap shows it. */
internal val CAPTION_HIDE_DELAY: Duration = 5.seconds

/**
 * The pictures and videos of an article in reading order: the main video (or else the main
 * picture), then those of the body. Media without a picture are left out, and each id comes once.
 */
val Article.media: List<Media>
    get() = (listOfNotNull(mainVideo ?: mainPicture) + body.flatMap { it.media() })
        .filter { it.picture != null }
        .distinctBy { it.id }

private fun ArticleBodyPart.media(): List<Media> = when (this) {
    is ArticleBodyPart.Img -> listOf(picture)
    is ArticleBodyPart.Video -> listOf(video)
    is ArticleBodyPart.FactBox -> body.flatMap { it.media() }
    else -> emptyList()
}
