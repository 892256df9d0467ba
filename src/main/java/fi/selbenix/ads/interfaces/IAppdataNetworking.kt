package fi.selbenix.ads.interfaces

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory

/** The SDK's shared networking: it makes downloads and runs them on its queue. */
interface IAppdataNetworking : UrlDownloadFactory, IUrlDownloadQueue
