/*
 * Holds cache-control settings, where Overwrite keeps a max age and derives a max stale period
 * from it.
 */
package fi.hs.android.common.api.network

import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds

sealed class CacheControlParams {

    data class Overwrite(
        val maxAge: Duration?,
        private val maxStaleDuration: Duration?
    ) : CacheControlParams() {
        /**
         * The stale window counts only time beyond maxAge, never below zero: 60s age and 300s
         * stale give 240s. If either value is null, maxStaleDuration passes through unchanged.
         */
        val maxStale: Duration? = if (maxAge != null && maxStaleDuration != null) {
            (maxStaleDuration - maxAge).coerceAtLeast(0.seconds)
        } else {
            maxStaleDuration
        }

        companion object {
            /**
             * MAX_AGE equals MAX_STALE, so MAX ends up with a maxStale of zero seconds.
             */
            val MAX = Overwrite(MAX_AGE, MAX_STALE)

            operator fun invoke(maxFresh: Duration?, maxStale: Duration?) = Overwrite(maxFresh, maxStale)
        }
    }

    companion object {
        val MAX_AGE = Int.MAX_VALUE.seconds
        val MAX_STALE = Int.MAX_VALUE.seconds
    }
}
