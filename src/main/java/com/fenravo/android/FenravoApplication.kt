package com.fenravo.android

import android.app.Application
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

    private val startedActivities = AtomicInteger(0)

    private var inForeground = false

    fun setInAppPurchaseManager(manager: InAppPurchaseManager) {
        purchaseManager = manager
    }

    override fun onCreate() {
        super.onCreate()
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
                    inForeground = false
                    onApplicationBackground()
                }
            }
        )
    }

    open fun onApplicationForeground() {}

    open fun onApplicationBackground() {}
}
