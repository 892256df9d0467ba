package fi.hs.android.tooltip

import com.fenravo.android.time.Duration
import com.fenravo.android.time.milliseconds

/**
 * How long the target view's layout must stay unchanged before the tooltip is aligned with it.
 */
internal val LAYOUT_DELAY_MS: Duration = 300.milliseconds
