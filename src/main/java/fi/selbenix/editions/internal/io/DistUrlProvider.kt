package fi.selbenix.editions.internal.io

import java.net.URL

/**
 * The distribution service endpoints of the appconfig's server_name: a host name, or a full
 * http(s) base URL (see formatEndpoint). Authorization is <base>/authorization, download info
 * <base>/download_info.
 */
internal object DistUrlProvider {
    private const val ENDPOINT_TEMPLATE = "https://%s"
    private var baseUrl: String? = null

    fun configure(serverName: String) {
        baseUrl = formatEndpoint(serverName, ENDPOINT_TEMPLATE)?.trimEnd('/')
    }

    fun getAuthorizationUrl(): URL = URL("${base()}/authorization")

    fun getDownloadInfoUrl(): URL = URL("${base()}/download_info")

    private fun base(): String = baseUrl ?: throw IllegalStateException("No distribution server configured (appconfig server_name)")
}
