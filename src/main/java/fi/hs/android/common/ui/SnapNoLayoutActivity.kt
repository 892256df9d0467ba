package fi.hs.android.common.ui

import mu.KLogger
import mu.KotlinLogging

/**
 * A [SnapActivity] without a layout, for activities that only route an intent and finish.
 */
abstract class SnapNoLayoutActivity : SnapActivity(-1) {

    protected val logger: KLogger = KotlinLogging.logger(javaClass.name)

    override fun onCreateLayout() {
        // No layout
    }
}
