/*
 * Builds in-memory URL downloads for distribution requests. Both configureUrlDownload overloads
 * parse a string URL, throw on an invalid one, and then call configureDownload. configureDownload
 * sets a one-minute read timeout and the optional conditional and authorization headers. Query
 * builders, endpoint formatting and a listener-to-callback adapter sit alongside them.
 */
package fi.selbenix.editions.internal.io

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL
import java.util.Locale

internal fun configureUrlDownload(
        baseUrl: String,
        path: String,
        downloadQueue: IUrlDownloadQueue,
        etag: String? = null,
        authorization: String? = null
): URLDownload {
    val urlString = appendPathToURL(baseUrl, path)
    val url = URLDownload.getUrlFromString(urlString) ?: error("Invalid URL.")
    return configureDownload(url, downloadQueue, etag, authorization)
}

internal fun configureUrlDownload(
        url: String,
        downloadQueue: IUrlDownloadQueue,
        etag: String? = null,
        authorization: String? = null
): URLDownload {
    val safeUrl = URLDownload.getUrlFromString(url) ?: error("Invalid URL.")
    return configureDownload(safeUrl, downloadQueue, etag, authorization)
}

internal fun configureDownload(
        url: URL,
        downloadQueue: IUrlDownloadQueue,
        etag: String? = null,
        authorization: String? = null
): URLDownload {
    val download = downloadQueue.getUrlDownloadFactory().downloadToMemory(url)
    // The read timeout is in milliseconds, so 60 * 1000 is one minute.
    download.setReadTimeout(60 * 1000)
    if (etag != null) {
        // An ETag sent in If-None-Match lets the server answer 304 when the content is unchanged.
        download.setRequestHeader("If-None-Match", etag)
    }
    if (authorization != null) {
        download.setRequestHeader("Authorization", authorization)
    }
    return download
}

/**
 * This returns only a query string starting with "?", which is meant as the path argument of
 * configureUrlDownload, where it follows a slash.
 */
internal fun appConfigPath(bundleIdentifier: String, clientVersion: String, buildVersion: String, deviceType: String): String =
        "?bundle_identifier=$bundleIdentifier&client_version=$clientVersion&build_version=$buildVersion&device_type=$deviceType"

internal fun previewAppConfigPath(bundleIdentifier: String, buildVersion: String, deviceType: String): String =
        "?preview_identifier=$bundleIdentifier&build_version=$buildVersion&device_type=$deviceType"

private fun appendPathToURL(url: String?, path: String): String {
    if (url == null || url.isEmpty()) {
        // A null or empty base yields a root-relative path, such as "/issues".
        return "/$path"
    }
    return if (url[url.length - 1] == '/') {
        url + path
    } else {
        "$url/$path"
    }
}

internal fun configureCallback(request: URLDownload, callback: DistributionServiceHelper.DistributionServiceCallback) {
    // The listener passes the download, the success flag and the error to the callback unchanged.
    request.setListener(object : URLDownload.Listener() {
        override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
            callback.onRequestFinished(download, success, error)
        }
    })
}

// Server names that already carry a scheme are used as is; others are filled into the endpoint template.
internal fun formatEndpoint(serverName: String?, contentEndpointTemplate: String): String? =
        if (serverName != null && (serverName.startsWith("http://") || serverName.startsWith("https://"))) {
            serverName
        } else {
            // Locale.ENGLISH keeps formatting independent of the device locale, and a null name
            // with a %s specifier formats as "null".
            String.format(Locale.ENGLISH, contentEndpointTemplate, serverName)
        }
