package fi.selbenix.common.appconfig

/**
 * Which service gives an issue's download info: the editions metadata URL (GET <url>/<guid>.json)
 * or the distribution service (form POST).
 */
enum class EditionsDownloadInfoUrlType {
    DIST,
    EDITIONS
}
