package fi.hs.android.analytics.personalization

import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds

/**
 * An item must have been on screen longer than this to count as an impression.
 */
internal val MIN_DURATION_FOR_IMPRESSION: Duration = 1.seconds
