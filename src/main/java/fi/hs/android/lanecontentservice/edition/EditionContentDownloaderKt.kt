package fi.hs.android.lanecontentservice.edition

import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.model.BoaPicture

import mu.KLogger
import mu.KotlinLogging

val logger: KLogger = KotlinLogging.logger {}

/**
 * Order is main video thumbnail, then main picture, then body images and video thumbnails in body
 * order. Other body parts and missing pictures add nothing.
 */
fun getPictures(article: Article): List<BoaPicture> =
    listOfNotNull(article.mainVideo?.thumbnail, article.mainPicture) +
            article.body.mapNotNull {
                when (it) {
                    is ArticleBodyPart.Img -> it.picture
                    is ArticleBodyPart.Video -> it.video.thumbnail
                    else -> null
                }
            }
