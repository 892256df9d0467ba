/*
 * Counts started activities through the application's activity lifecycle callbacks and reports
 * only the moves of that count between zero and one. The counter is private and touched only
 * inside those callbacks, which Android delivers on the main thread.
 */
package fi.selbenix.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells when the app as a whole goes to the background (no activity started) and back to the
 * foreground (the first activity started again).
 */
class ApplicationLifecycle(application: Application, private val callbacks: Callbacks) {
    interface Callbacks {
        fun onAppToForeground()
        fun onAppToBackground()
    }

    /**
     * Activities between onStart and onStop; it never drops below zero.
     */
    private var startedActivities = 0

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Postfix increment: the first start moves 0 to 1 and fires foreground once, while
                // a second start (1 to 2) fires nothing.
                if (startedActivities++ == 0) callbacks.onAppToForeground()
            }

            override fun onActivityStopped(activity: Activity) {
                // The guard skips a stop with no counted start, such as one for an activity
                // started before this object registered.
                if (startedActivities > 0 && --startedActivities == 0) callbacks.onAppToBackground()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
