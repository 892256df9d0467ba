/*
 * Reads the device clock, giving a new Date on each access.
 */
package fi.selbenix.ads

import fi.selbenix.ads.interfaces.Clock
import java.util.Date

/** The device clock. */
class NormalClock : Clock {
    override val currentDate: Date
        get() = Date()
}
