/*
 * Builds e-paper cover image URLs for facsimile pictures as observables. Every sizing method
 * reduces its request to an IntSize and goes through getUrl, which asks the edition cover-URL
 * provider from FacsimileManager for the picture's uuid. The default-size path first reads the
 * placeholder size from the remote picture config.
 */
package fi.hs.android.lanecontentservice.koin

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.FacsimilePicture
import fi.hs.android.lanecontentservice.facsimile.FacsimileManager
import fi.selbenix.common.IntSize
import info.ljungqvist.yaol.Observable

internal class FacsimilePictureUrlProvider(
    private val pictureConfig: Observable<RemoteConfig.Picture>,
    private val facsimileManager: FacsimileManager,
) {
    /**
     * Follows the picture config and uses only the placeholder's height, so a 300x200 placeholder
     * leads to byHeight with 200, which requests IntSize(0, 200).
     */
    fun get(picture: FacsimilePicture): Observable<String?> = pictureConfig.map {
        it.getDefaultUrlPlaceholder()
    }.flatMap {
        byHeight(picture, it.size.height)
    }

    fun byHeight(picture: FacsimilePicture, height: Int): Observable<String?> {
        return getUrl(picture, IntSize(0, height))
    }

    /**
     * Passes 0 as the height, mirroring byHeight, which passes 0 as the width.
     */
    fun byWidth(picture: FacsimilePicture, width: Int): Observable<String?> {
        return getUrl(picture, IntSize(width, 0))
    }

    fun fill(picture: FacsimilePicture, width: Int, height: Int): Observable<String?> {
        return getUrl(picture, IntSize(width, height))
    }

    /**
     * Makes the same request as byWidth, with the width and a zero height.
     */
    fun squareByWidth(picture: FacsimilePicture, width: Int): Observable<String?> {
        return byWidth(picture, width)
    }

    /**
     * A null cover URL from the provider stays null in the observable rather than becoming a
     * string.
     */
    fun getUrl(picture: FacsimilePicture, size: IntSize): Observable<String?> {
        return facsimileManager.withEditionsAndUuid(picture) { editions, uuid ->
            val url = editions.editionCoverUrlProvider.coverUrlForEdition(uuid, size)
            url?.toString()
        }
    }
}
