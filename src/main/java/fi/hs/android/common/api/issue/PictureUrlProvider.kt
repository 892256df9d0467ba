/*
 * Resolves observable, possibly null image URLs for a Picture, either unsized or sized by width,
 * by square width, by height, or as a fill of width and height.
 */
package fi.hs.android.common.api.issue

import fi.hs.android.common.api.model.Picture
import info.ljungqvist.yaol.Observable

interface PictureUrlProvider {
    fun get(picture: Picture): Observable<String?>

    fun squareByWidth(picture: Picture, width: Int): Observable<String?>

    fun byWidth(picture: Picture, width: Int): Observable<String?>

    fun byHeight(picture: Picture, height: Int): Observable<String?>

    fun fill(picture: Picture, width: Int, height: Int): Observable<String?>
}
