package fi.hs.android.lanecontentservice.edition

import android.content.Context

import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.network.PictureDownloader
import fi.hs.android.database.boa.Edition
import fi.hs.android.lanecontentservice.EditionContentUtils

/**
 * Saves each picture through pictureDownloader into the edition's picture directory.
 */
fun editionContentUtils(
    pictureDownloader: PictureDownloader
): EditionContentUtils = object : EditionContentUtils {

    // square is passed on unchanged; the edition downloader sets it to true only for teaser
    // pictures.
    override fun loadImage(context: Context, edition: Edition, picture: BoaPicture, square: Boolean) =
        loadPicture(context, picture, edition, square)

    fun loadPicture(context: Context, picture: BoaPicture, edition: Edition, square: Boolean) =
        pictureDownloader.sync(picture, edition.pictureDir(context), square)
}
