package fi.selbenix.common.urldownload

/** Process-wide switches of the download queues. */
object UrlDownloadQueueSettings {
    @JvmStatic
    var isCertificatePinningDisabled: Boolean = false

    @JvmStatic
    var isErrorReportingDisabled: Boolean = false
}
