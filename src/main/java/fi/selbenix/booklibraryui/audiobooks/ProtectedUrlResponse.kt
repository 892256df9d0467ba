package fi.selbenix.booklibraryui.audiobooks

import java.net.URL

/** The answer of a protected track URL: the real (signed) URL of the audio. */
internal data class ProtectedUrlResponse(val url: URL)
