package fi.hs.android.common.api.network

import android.net.Uri

import mu.KotlinLogging
import okhttp3.Request

private val logger = KotlinLogging.logger {}

/**
 * OkHttp throws IllegalArgumentException if the value is not a valid HTTP or HTTPS URL.
 */
fun Request.Builder.finalUrl(finalUrl: FinalUrl) = url(finalUrl.value)
fun String.toFinalUrl(): FinalUrl = FinalUrl(this)

/**
 * A URL with its domain, template placeholders and query parameters applied, ready to request.
 * Equal values are the same URL, so it also serves as a cache and lock key.
 */
data class FinalUrl(val value: String) {
    fun toUri(): Uri = Uri.parse(value)
}
