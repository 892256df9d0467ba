package fi.hs.android.inapppurchase

import mu.KLogger
import mu.KotlinLogging

internal val logger: KLogger = KotlinLogging.logger {}
