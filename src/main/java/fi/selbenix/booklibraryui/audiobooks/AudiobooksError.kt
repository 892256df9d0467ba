package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.net.URL

/** Errors of fetching and playing audiobook tracks. */
sealed class AudiobooksError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    class BadHttpStatus(val url: URL, val statusCode: Int) : AudiobooksError("HTTP status $statusCode for $url")

    class BadResponse(val url: URL, val response: String, val statusCode: Int, val exception: Throwable? = null) :
        AudiobooksError("Bad response (status $statusCode) for $url: $response", exception)

    object PlayerNotUsable : AudiobooksError("Player not usable")

    class TrackNotFound(val trackGuid: Guid) : AudiobooksError("Track not found: $trackGuid")
}
