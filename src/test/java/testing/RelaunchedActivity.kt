package testing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.TimeUnit
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers

/**
 * Android's part in remaking a screen (Activity.recreate), for the tests and the start harness alike (named in
 * robolectric.properties). Requests that come while the activity's relaunch still waits are merged into that one
 * relaunch, as ActivityThread merges them; Robolectric would run a relaunch for each, the second inside the first.
 * During the relaunch the display's frames come as the new screen asks for them: Robolectric gives the new activity
 * the window focus at once, which takes its window's first frame, and the start harness's display otherwise waits
 * for its clock (its frame still owed is drawn first).
 */
@Implements(Activity::class)
class RelaunchedActivity : ShadowActivity() {

    private var relaunchWaiting = false

    @Implementation
    override fun recreate() {
        if (relaunchWaiting) return
        relaunchWaiting = true
        val controller = ReflectionHelpers.getField<ActivityController<*>>(this, "controller")
        Handler(Looper.getMainLooper()).post {
            val paused = ShadowChoreographer.isPaused()
            val owed = ShadowChoreographer.getNextVsyncTimeNanos() - SystemClock.uptimeNanos()
            ShadowChoreographer.setPaused(false)
            try {
                if (paused && owed > 0) ShadowSystemClock.advanceBy(owed, TimeUnit.NANOSECONDS)
                controller.recreate()
            } finally {
                ShadowChoreographer.setPaused(paused)
            }
        }
    }
}
