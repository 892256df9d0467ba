/*
 * Keeps a random visit id that lasts across short background periods. The id changes only when the
 * app comes back to the foreground after at least REPLACE_VISIT_ID_AFTER in the background. The
 * subscription is created at construction, and close must be called to stop it.
 */
package fi.hs.android.analytics.personalization

import com.fenravo.android.FenravoUtils
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.minutes
import fi.hs.android.common.api.InForegroundStateHolder
import java.io.Closeable
import kotlin.random.Random
import mu.KLogger
import mu.KotlinLogging

class VisitId(
    inForegroundStateHolder: InForegroundStateHolder,
) : Closeable {
    /**
     * Initially the construction time, then reset each time the app goes to the background.
     */
    private var toBackground: Timestamp.RelativeTime = Timestamp.RelativeTime.now()

    var value: String = nextVisitId()
        private set

    private val sub = inForegroundStateHolder.inForegroundObservable
        .onChange { inForeground ->
            if (inForeground) { // to foreground
                if (toBackground.hasElapsed(REPLACE_VISIT_ID_AFTER)) { // new visit --> generate a new visit id
                    value = nextVisitId()
                    logger.info { "new visit id: $value" }
                }
                // else visit continues --> use the same visit id
            } else { // to background
                toBackground = Timestamp.RelativeTime.now()
            }
        }

    /**
     * After closing, the value no longer changes.
     */
    override fun close() = FenravoUtils.close(sub)
}

val REPLACE_VISIT_ID_AFTER: Duration = 30.minutes

/**
 * Eight hex digits from a random Int. Negative values print in two's complement, so -1 gives
 * "ffffffff".
 */
fun nextVisitId() = "%08x".format(Random.nextInt())
