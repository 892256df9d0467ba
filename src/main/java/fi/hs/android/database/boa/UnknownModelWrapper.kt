package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

/**
 * Container class for the unknown module key:
 * ```
 * {
 *     "future_module_type": {
 *       "someValue": "someContent"
 *     }
 * }
 * ```
 * */
@JsonClass(generateAdapter = true)
data class UnknownModelWrapper(
    /**
     * [laneItem] is transient and never read from or written to JSON
     */
    @Transient override val laneItem: LaneItemRaw? = null
) : LaneItemWrapper
