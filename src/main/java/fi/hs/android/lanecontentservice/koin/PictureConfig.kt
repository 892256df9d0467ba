package fi.hs.android.lanecontentservice.koin

import fi.hs.android.common.api.config.RemoteConfig
import fi.selbenix.common.IntSize

/**
 * The size that a picture is asked in when the caller gives none: square, of the default size.
 */
internal class UrlPlaceholder(val size: IntSize)

internal fun RemoteConfig.Picture.getDefaultUrlPlaceholder(): UrlPlaceholder =
    UrlPlaceholder(IntSize(defaultSize, defaultSize))

/**
 * The url of the picture in the default size; no url gives none.
 */
internal fun RemoteConfig.Picture.getDefaultUrl(originalUrl: String?): String? =
    originalUrl?.let { getFinalUrl(it, defaultSize) }

internal fun RemoteConfig.Picture.getFinalUrl(originalUrl: String?, width: Int): String? =
    originalUrl?.let { getFinalUrl(it, width) }
