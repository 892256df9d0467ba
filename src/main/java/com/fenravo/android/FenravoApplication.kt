/*
 * Reports when the app as a whole moves to the foreground or background by counting started
 * activities, and lets subclasses hold an in-app purchase manager. onCreate registers lambda-based
 * lifecycle callbacks built by the helpers at the bottom. onStart raises the count and onStop
 * lowers it through a decrement that cannot go below zero. A separate inForeground flag decides
 * when a foreground move is reported, so an activity recreated for a configuration change causes
 * neither call. Subclasses that override onCreate must call super for any of this to run.
 */
package com.fenravo.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import fi.hs.android.inapppurchase.InAppPurchaseManager
import java.util.concurrent.atomic.AtomicInteger
import mu.KLogger
import mu.KotlinLogging

/**
 * Base [Application] that tells subclasses when the app as a whole comes to the foreground (its
 * first activity starts) and goes to the background (its last started activity stops).
 */
abstract class FenravoApplication : Application() {

    val logger: KLogger = KotlinLogging.logger {}

    /**
     * Null until the subclass has created it with [setInAppPurchaseManager].
     */
    val inAppPurchaseManager: InAppPurchaseManager?
        get() = purchaseManager

    private var purchaseManager: InAppPurchaseManager? = null

    /**
     * Number of activities between onStart and onStop; it never drops below 0 because onStop uses
     * the floored decrement.
     */
    private val startedActivities = AtomicInteger(0)

    /**
     * Stays true across a configuration change. The count drops from 1 to 0 with
     * isChangingConfigurations, so nothing fires. The new activity's start then takes the count
     * from 0 to 1, but this flag blocks a second foreground call.
     */
    private var inForeground = false

    fun setInAppPurchaseManager(manager: InAppPurchaseManager) {
        purchaseManager = manager
    }

    override fun onCreate() {
        super.onCreate()
        // Only onStart and onStop are given; the other lifecycle events use the no-op defaults.
        registerActivityLifecycleCallbacks(
            onStart = {
                if (startedActivities.incrementAndGet() == 1 && !inForeground) {
                    inForeground = true
                    onApplicationForeground()
                }
            },
            onStop = {
                // An activity changing configuration is stopped and started again; that is not a
                // trip to the background.
                if (startedActivities.decrementAndGet(0) == 0 && !it.isChangingConfigurations) {
                    // Reached when the last started activity stops for a reason other than a
                    // configuration change. A stop that arrives when the count is already 0 also
                    // lands here, because the floored decrement returns 0.
                    inForeground = false
                    onApplicationBackground()
                }
            }
        )
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    open fun onApplicationForeground() {}

    open fun onApplicationBackground() {}
}

/**
 * Decrement that stops at minimalValue. It reads the value, computes one less clamped to the
 * floor, and retries if another thread changed the value in between. With minimalValue 0, 3 gives
 * 2, 1 gives 0, and 0 stays 0.
 */
fun AtomicInteger.decrementAndGet(minimalValue: Int): Int {
    while (true) {
        val current = get()
        val next = if (current > minimalValue) current - 1 else minimalValue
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
        // Each override passes its arguments unchanged to the lambda of the matching parameter.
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
    // Arguments are passed by position, so onStart and onStop become onStarted and onStopped. The
    // callbacks are returned after registering so a caller can later pass them to
    // unregisterActivityLifecycleCallbacks.
    return applicationActivityLifecycleCallbacks(onCreated, onDestroyed, onStart, onStop, onActivityResumed, onActivityPaused, onSaveInstanceState).also { callbacks ->
        registerActivityLifecycleCallbacks(callbacks)
    }
}
