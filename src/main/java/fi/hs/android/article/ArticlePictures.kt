package fi.hs.android.article

import android.widget.ImageView
import com.bumptech.glide.Glide
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.model.Media
import fi.hs.android.common.api.model.Video

/**
 * Picture helpers of the article layouts' bindings.
 */

/** Width asked from the picture service when the view has not been measured yet. */
private const val DEFAULT_PICTURE_WIDTH = 1080

/**
 * Loads the media's picture (a video's thumbnail) into the view; no picture clears the view.
 */
fun showMediaPicture(view: ImageView, media: Media?) {
    val url = media?.picture?.url
        ?.replace("{width}", (view.width.takeIf { it > 0 } ?: DEFAULT_PICTURE_WIDTH).toString())
    if (url == null) {
        view.setImageDrawable(null)
    } else {
        Glide.with(view.context).load(url).into(view)
    }
}

/** A video's title, or the picture's caption. */
fun mediaCaption(media: Media): String? = when (media) {
    is Video -> media.title
    is BoaPicture -> media.caption
    else -> null
}

/** The caption of the article's main media: the main video wins over the main picture. */
fun mediaCaption(article: Article): String? = (article.mainVideo ?: article.mainPicture)?.let(::mediaCaption)

/** The photographer of the article's main picture. */
fun mediaPhotographer(article: Article): String? = article.mainPicture?.photographer
