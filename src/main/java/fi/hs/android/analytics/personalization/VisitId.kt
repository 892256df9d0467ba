package fi.hs.android.analytics.personalization

import com.fenravo.android.FenravoUtils
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.api.InForegroundStateHolder
import java.io.Closeable

class VisitId(
    inForegroundStateHolder: InForegroundStateHolder,
) : Closeable {
    /**
     * Starts at construction, so a return to foreground within the timeout keeps the first id.
     */
    private var toBackground: Timestamp.RelativeTime = Timestamp.RelativeTime.now()

    var value: String = nextVisitId()
        private set

    private val sub = inForegroundStateHolder.inForegroundObservable
        .onChange { inForeground ->
            if (inForeground) { // to foreground
                // Only an absence longer than REPLACE_VISIT_ID_AFTER starts a new visit.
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
     * After closing, the id no longer rotates.
     */
    override fun close() = FenravoUtils.close(sub)
}
