@file:JvmName("FenravoApplicationKt")

package com.fenravo.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger
import mu.KotlinLogging


/**
 * Atomic decrement that never goes below minimalValue. With minimalValue 0: 3 gives 2, 0 stays 0,
 * and -3 is raised to 0.
 */
fun AtomicInteger.decrementAndGet(minimalValue: Int): Int {
    while (true) {
        val current = get()
        val next = if (current > minimalValue) current - 1 else minimalValue
        // Fails if another thread changed the value since get(); the loop then retries with the
        // fresh value.
        if (compareAndSet(current, next))
            return next
    }
}

/**
 * Generate an [Application.ActivityLifecycleCallbacks] instance using lambda's
 */
fun applicationActivityLifecycleCallbacks(
        onCreated:           (activity: Activity, savedInstanceState: Bundle?) -> Unit,
        onDestroyed:         (activity: Activity) -> Unit,
        onStarted:           (activity: Activity) -> Unit,
        onStopped:           (activity: Activity) -> Unit,
        onResumed:           (activity: Activity) -> Unit,
        onPaused:            (activity: Activity) -> Unit,
        onSaveInstanceState: (activity: Activity, outState: Bundle) -> Unit) =
    object : Application.ActivityLifecycleCallbacks {
        // Each override forwards its arguments unchanged to the matching lambda. Nothing is
        // registered here.
        override fun onActivityCreated         (activity: Activity,              savedInstanceState: Bundle?) = onCreated          (activity,             savedInstanceState)
        override fun onActivityDestroyed       (activity: Activity                                          ) = onDestroyed        (activity                                )
        override fun onActivityStarted         (activity: Activity                                          ) = onStarted          (activity                                )
        override fun onActivityStopped         (activity: Activity                                          ) = onStopped          (activity                                )
        override fun onActivityResumed         (activity: Activity                                          ) = onResumed          (activity                                )
        override fun onActivityPaused          (activity: Activity                                          ) = onPaused           (activity                                )
        override fun onActivitySaveInstanceState                  (activity: Activity, outState: Bundle     ) = onSaveInstanceState(activity             , outState         )
    }

/**
 * Register an [Application.ActivityLifecycleCallbacks] using lambda's
 */
fun Application.registerActivityLifecycleCallbacks(
        onCreated:           (activity: Activity, savedInstanceState: Bundle?) -> Unit = { _, _ -> },
        onDestroyed:         (activity: Activity                            ) -> Unit = {},
        onStart:             (activity: Activity                            ) -> Unit = {},
        onStop:              (activity: Activity                            ) -> Unit = {},
        onActivityResumed:   (activity: Activity                            ) -> Unit = {},
        onActivityPaused:    (activity: Activity                            ) -> Unit = {},
        onSaveInstanceState: (activity: Activity, outState: Bundle          ) -> Unit = { _, _ -> }): Application.ActivityLifecycleCallbacks {
    // Unset lambdas are no-ops. The callbacks are returned so the caller can later pass them to
    // unregisterActivityLifecycleCallbacks.
    return applicationActivityLifecycleCallbacks(onCreated, onDestroyed, onStart, onStop, onActivityResumed, onActivityPaused, onSaveInstanceState).also { callbacks ->
        registerActivityLifecycleCallbacks(callbacks)
    }
}
