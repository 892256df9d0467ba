/*
 * Toggles the gallery caption by flipping a ViewFlipper between child 0 (shown) and child 1
 * (hidden); showing schedules an automatic hide after CAPTION_HIDE_DELAY on one background thread,
 * which close stops.
 */
package fi.hs.android.mediagallery

import android.widget.ViewFlipper
import com.fenravo.android.extensions.schedule
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture

class MediaGalleryCaptionHandler(private val viewFlipper: ViewFlipper) {
    private val executor = Executors.newSingleThreadScheduledExecutor()

    private var future: ScheduledFuture<*>? = null

    fun toggle() {
        when (viewFlipper.displayedChild) {
            0 -> hide()
            1 -> show()
        }
    }

    @Synchronized
    private fun hide() {
        future?.cancel(false)
        future = null
        viewFlipper.takeIfDisplayed(child = 0)?.post { viewFlipper.displayedChild = 1 }
    }

    @Synchronized
    private fun show() {
        viewFlipper.takeIfDisplayed(child = 1)?.post { viewFlipper.displayedChild = 0 }
        // Cancelling the pending hide makes each show restart the full delay; flipper changes are
        // posted because hide can run on the timer thread.
        future?.cancel(false)
        future = null
        // Hide the caption again after a delay
        future = executor.schedule(CAPTION_HIDE_DELAY) {
            hide()
        }
    }

    fun close() {
        executor.shutdownNow()
    }

    private fun ViewFlipper.takeIfDisplayed(child: Int): ViewFlipper? {
        return takeIf { displayedChild == child }
    }
}
