package fi.selbenix.booklibraryui.audiobooks

import java.net.URL

/** URLs the audiobook player takes from the host's configuration: the DRM licence server. */
interface ExternalUrlProvider {
    fun getLicenseUrl(): URL?
}

/** The DRM licence server URL, if the configuration has one. */
val ExternalUrlProvider.licenseUrl: URL? get() = getLicenseUrl()
