package fi.selbenix.common.rx

import java.net.URL

/** A download of url failed with error. */
class DownloadError(val url: URL, val error: Throwable) : Exception("Download failed: $url", error)
