/*
 * Holds the picture widths allowed by remote config and builds image URLs with one of them. Both
 * values come from required config keys, and a missing key throws IllegalArgumentException.
 * getFinalUrl uses the default width when the requested width is null or not positive. Otherwise
 * it uses the available width whose ratio to the request is closest to 1. It puts the chosen width
 * in place of the first {width} placeholder and logs the result.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.extensions.logd
import com.fenravo.android.isNonNull
import com.squareup.moshi.Types

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser
import java.lang.reflect.ParameterizedType
import mu.KLogger
import mu.KotlinLogging

data class Picture(
    val availableSizes: List<Int>,
    override val defaultSize: Int,
) : RemoteConfig.Picture {

    init {
        // maxOrNull is null only for an empty list, so requireNotNull rejects a config with no
        // sizes.
        requireNotNull(availableSizes.maxOrNull()) { "PictureConfig sizes cannot be empty" }
    }

    override fun getFinalUrl(url: String, requestedWidth: Int?): String {
        return url
            .fillInWidth(requestedWidth.adjustToAvailableSizes(availableSizes, defaultSize))
            .logd(logger) { "Final picture url for $url with requested width $requestedWidth" }
    }
}

private val URL_WIDTH_PLACEHOLDER = """\{width\}""".toRegex()

internal val logger: KLogger = KotlinLogging.logger {}

/**
 * A list type with boxed Integer elements, so that a list adapter can be built for the sizes.
 */
private val availablePictureSizesType: ParameterizedType
    get() = Types.newParameterizedType(MutableList::class.java, Int::class.javaObjectType)

private val Parser.availablePictureSizes: List<Int>
    get() = parseJson<List<Int>>(Key.AVAILABLE_PICTURE_SIZES, availablePictureSizesType)
        ?: throw IllegalArgumentException("Available picture sizes must be defined in remote config")

private val Parser.defaultPictureSize: Int
    get() = parseJson<Int>(Key.DEFAULT_PICTURE_SIZE, type = defaultPictureSizeTypes)
        ?: throw IllegalArgumentException("Default picture size must be defined in remote config")

fun Parser.picture(): RemoteConfig.Picture {
    return Picture(availablePictureSizes, defaultPictureSize)
}

/**
 * Example: a request for 500 with sizes [320, 640] gives the ratio 1.5625 for 320, and 0.78
 * inverted to about 1.28 for 640, so 640 is chosen.
 */
internal fun Int?.adjustToAvailableSizes(availableSizes: List<Int>, defaultSize: Int): Int {
    return when {
        this == null || this <= 0 -> defaultSize
        else -> geometricallyClosestWidth(availableSizes)
    }
}

// The scaling is logarithmic so this finds the
// closest size in terms of how it looks, not geometry
private fun Int.geometricallyClosestWidth(availableSizes: List<Int>): Int = availableSizes
    .minByOrNull { size ->
        (toDouble() / size).let { ratio -> ratio.takeUnless { it < 1 } ?: (1 / ratio) }
    }
    .let { isNonNull(it) }

/**
 * Only the first placeholder is replaced; a URL without one is returned unchanged.
 */
internal fun String.fillInWidth(widthInPixels: Int) = replaceFirst(URL_WIDTH_PLACEHOLDER, widthInPixels.toString())

/**
 * The primitive int class is used for reading the default size.
 */
private val defaultPictureSizeTypes: Class<Int>
    get() = java.lang.Integer.TYPE
