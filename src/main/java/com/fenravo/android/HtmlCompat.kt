/*
 * Parses HTML into a Spanned, choosing the flags-aware Html.fromHtml on API 24 and up and the
 * flagless legacy overload below it.
 */
package com.fenravo.android

import android.annotation.TargetApi
import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlCompat {
    @JvmStatic
    fun fromHtml(source: String, flags: Int): Spanned = fromHtml(
        source,
        flags,
        null,
        null
    )

    @JvmStatic
    fun fromHtml(source: String, flags: Int, imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?):
            Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        fromHtml24(
            source,
            flags,
            imageGetter,
            tagHandler
        )
    } else {
        // Below N the flags argument is dropped, so flag-controlled behavior only applies on newer
        // devices.
        fromHtmlLegacy(source, imageGetter, tagHandler)
    }

    fun fromHtmlLegacy(source: String, imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?):
            Spanned = Html.fromHtml(source, imageGetter, tagHandler)

    /**
     * Call only when SDK_INT is at least N, because the overload taking flags does not exist
     * earlier.
     */
    @TargetApi(Build.VERSION_CODES.N)
    fun fromHtml24(source: String, flags: Int, imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?):
            Spanned = Html.fromHtml(source, flags, imageGetter, tagHandler)
}
