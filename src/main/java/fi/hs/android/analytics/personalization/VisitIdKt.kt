package fi.hs.android.analytics.personalization

import com.fenravo.android.time.Duration
import com.fenravo.android.time.minutes
import kotlin.random.Random
import mu.KLogger
import mu.KotlinLogging

val REPLACE_VISIT_ID_AFTER: Duration = 30.minutes

/**
 * Always 8 lowercase hex digits; negative ints format as two's complement, e.g. -1 gives
 * "ffffffff".
 */
fun nextVisitId() = "%08x".format(Random.nextInt())
