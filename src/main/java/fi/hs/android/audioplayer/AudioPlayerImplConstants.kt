package fi.hs.android.audioplayer

import com.fenravo.android.time.seconds
import mu.KotlinLogging

internal val logger = KotlinLogging.logger {}

/** How much already played audio the player keeps, so a short rewind needs no new download. */
internal val BACK_BUFFER_DURATION = 30.seconds
