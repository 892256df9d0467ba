/*
 * Implements the shared networking with one URLDownloadQueue named "appdata", which both creates
 * downloads and queues them, so every download it makes runs on that queue.
 */
package fi.selbenix.ads

import android.content.Context
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.urldownload.URLDownloadQueue

/** IAppdataNetworking over one URLDownloadQueue. */
class AppdataNetworking private constructor(queue: URLDownloadQueue) :
    IAppdataNetworking, IUrlDownloadQueue by queue, UrlDownloadFactory by queue.urlDownloadFactory {

    /**
     * Any context may be passed; only its application context reaches the queue.
     */
    constructor(context: Context) : this(URLDownloadQueue("appdata", context.applicationContext))
}
