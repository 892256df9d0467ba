package fi.fenravo.snap.app.utils

import com.fenravo.android.time.Duration
import com.fenravo.android.time.hours

/**
 * The long-background time of an activity whose session the remote config does not name, not even
 * as DEFAULT.
 */
val MAX_LONG_BACKGROUND: Duration = 1.hours
