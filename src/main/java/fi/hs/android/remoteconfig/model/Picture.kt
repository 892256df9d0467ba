package fi.hs.android.remoteconfig.model

import com.fenravo.android.extensions.logd

import fi.hs.android.common.api.config.RemoteConfig

data class Picture(
    val availableSizes: List<Int>,
    override val defaultSize: Int,
) : RemoteConfig.Picture {

    /**
     * An empty size list is rejected here, so a closest size is always found.
     */
    init {
        requireNotNull(availableSizes.maxOrNull()) { "PictureConfig sizes cannot be empty" }
    }

    /**
     * Only the first {width} placeholder is replaced. A URL without one comes back unchanged.
     */
    override fun getFinalUrl(url: String, requestedWidth: Int?): String {
        return url
            .fillInWidth(requestedWidth.adjustToAvailableSizes(availableSizes, defaultSize))
            .logd(logger) { "Final picture url for $url with requested width $requestedWidth" }
    }
}
