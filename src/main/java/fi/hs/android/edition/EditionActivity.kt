package fi.hs.android.edition

import android.os.Bundle
import com.fenravo.android.extensions.putEnum
import com.fenravo.android.pass
import fi.hs.android.database.boa.EditionAd
import fi.hs.android.database.boa.EditionPart
import fi.hs.android.database.boa.EditionSection
import mu.KotlinLogging

internal const val SAVED_LAST_VIEWED_POSITION_KEY = "currentPositionType"
internal const val SAVED_LAST_VIEWED_POSITION_VALUE_KEY = "currentPositionValue"

private val logger = KotlinLogging.logger {}

/**
 * Reads what putPositionMarker wrote. The stored int is used as an index into
 * PositionType.values(), so reordering that enum changes how saved state is read. No type key
 * gives ZeroPosition.
 */
fun getPositionMarker(bundle: Bundle): PositionMarker? {
    val positionType: PositionType? =
        bundle.getInt(SAVED_LAST_VIEWED_POSITION_KEY, -1).let { id ->
            if (id < 0) {
                null
            } else {
                PositionType.values()[id]
            }
        }
    return when (positionType) {
        PositionType.SECTION -> {
            SectionPosition(bundle.getLong(SAVED_LAST_VIEWED_POSITION_VALUE_KEY))
        }
        PositionType.AD -> {
            AdPosition(
                bundle.getString(SAVED_LAST_VIEWED_POSITION_VALUE_KEY) ?: ""
            )
        }
        null -> {
            ZeroPosition
        }
    }
}

/**
 * Ads are identified by their position string and sections by their lane id.
 */
fun EditionPart.positionMarker(): PositionMarker = when (this) {
    is EditionAd -> AdPosition(position)
    is EditionSection -> SectionPosition(laneId)
}

/**
 * The value key holds a Long for sections and a String for ads. ZeroPosition writes nothing, so
 * reading it back gives ZeroPosition.
 */
fun putPositionMarker(bundle: Bundle, oldPosition: PositionMarker) {
    when (oldPosition) {
        is SectionPosition -> {
            bundle.putEnum(SAVED_LAST_VIEWED_POSITION_KEY, PositionType.SECTION)
            bundle.putLong(SAVED_LAST_VIEWED_POSITION_VALUE_KEY, oldPosition.laneId)
        }
        is AdPosition -> {
            bundle.putEnum(SAVED_LAST_VIEWED_POSITION_KEY, PositionType.AD)
            bundle.putString(SAVED_LAST_VIEWED_POSITION_VALUE_KEY, oldPosition.position)
        }

        ZeroPosition -> pass // no position stored
    }
}

internal const val REQUEST_CODE_FOR_ARTICLE = 1234
