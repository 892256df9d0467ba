/*
 * Describes one download request. It defaults to an unprioritized GET with no extra headers and no
 * call timeout.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

public data class URLDownloadRequest(
    public val url: URL,
    public val method: URLDownload.RequestMethod = URLDownload.RequestMethod.GET,
    public val headers: Map<String, String>? = null,
    public val timeoutInMilliseconds: Int? = null,
    public val prioritized: Boolean = false
)
