/*
 * Declares the callback that a finished distribution-service request reports to, with the
 * download, its success flag and any error.
 */
package fi.selbenix.editions.internal.io

import fi.selbenix.common.urldownload.URLDownload

/** Callbacks of distribution-service requests (see configureCallback). */
internal interface DistributionServiceHelper {
    interface DistributionServiceCallback {
        fun onRequestFinished(download: URLDownload, success: Boolean, error: Exception?)
    }
}
