package fi.hs.android.search

import mu.KotlinLogging

/** The logger of this package. */
internal val logger = KotlinLogging.logger {}
