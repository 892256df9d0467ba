package fi.hs.android.saved

import mu.KotlinLogging

/** The logger of this package. */
internal val logger = KotlinLogging.logger {}
