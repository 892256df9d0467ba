package fi.selbenix.ads.interfaces

import java.util.Date

/** The current time, replaceable in tests. */
interface Clock {
    val currentDate: Date
}
