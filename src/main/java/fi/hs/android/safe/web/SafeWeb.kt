/*
 * Provides the logger that code in this package shares.
 */
package fi.hs.android.safe.web

import mu.KLogger
import mu.KotlinLogging

internal val logger: KLogger = KotlinLogging.logger {}
