package fi.hs.android.common.api.model

import fi.hs.android.common.api.common.Size

/**
 * An ad slot in a feed: where it goes, which device type it targets ("mobile" or "tablet") and
 * the ad sizes it accepts.
 */
abstract class Ad : LaneItem() {
    abstract val position: String
    abstract val target: String
    abstract val sizes: List<Size>
}
