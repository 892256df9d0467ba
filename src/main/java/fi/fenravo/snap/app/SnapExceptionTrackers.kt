/*
 * Ties exception reporting to the user's error-report setting and forwards handled exceptions to
 * analytics. The setting callback runs now and on each change, on the main thread, and always
 * first restores the process default uncaught handler captured on first use. When reporting is
 * enabled, a Crashlytics-backed tracker is installed. When it is disabled, a no-op tracker is
 * installed, and non-debug builds chain a Google Analytics reporter in front of the restored
 * handler.
 */
package fi.fenravo.snap.app

import android.content.Context
import com.google.android.gms.analytics.ExceptionReporter
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.StandardExceptionParser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenravo.android.setFenravoExceptionTracker
import com.fenravo.android.state.ExceptionTracker
import com.fenravo.android.state.setTracker
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

/**
 * Holds the subscription from runAndOnChangeOnMain; it is only assigned, never cancelled here.
 */
private var errorReportsEnabledSubscription: Subscription? = null

/**
 * Lazy, so it is read on the first callback run, before this code installs anything; later resets
 * restore that original handler instead of a previously installed ExceptionReporter, which would
 * otherwise chain reporters.
 */
private val defaultExceptionHandler: Thread.UncaughtExceptionHandler? by lazy { Thread.getDefaultUncaughtExceptionHandler() }

fun initExceptionTrackers(
    context: Context,
    analyticsHolder: AnalyticsHolder,
    settings: Settings,
    buildConfigProvider: BuildConfigProvider,
) {
    errorReportsEnabledSubscription = settings.isErrorReportsSendingEnabledObservable.runAndOnChangeOnMain { enabled ->
        // always reset default exception handler (even if previously set to some custom implementation)
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler)
        when {
            enabled -> enableCrashlytics(settings, buildConfigProvider) { crashlyticsOnEnable(context, buildConfigProvider) }
            else -> {
                disableCrashlytics()
                // Runs after the reset, so the reporter wraps the original handler.
                initGoogleAnalyticsExceptionReporter(context, buildConfigProvider)
            }
        }
    }

    // The label is the qualified class name and message, e.g. "java.io.IOException: timeout"; for
    // anonymous or local classes qualifiedName is null, giving "null: timeout".
    setFenravoExceptionTracker { throwable ->
        analyticsHolder.analytics.sendEvent(
            "internals",
            "exception",
            "${throwable::class.qualifiedName}: ${throwable.message}",
        )
    }
}

private fun disableCrashlytics() {
    setTracker(ExceptionTracker.noop())
}

private fun enableCrashlytics(settings: Settings, buildConfigProvider: BuildConfigProvider, onEnable: () -> Unit) {
    val crashlytics = FirebaseCrashlytics.getInstance()

    // The flag is only ever set to true here, never cleared.
    if (crashlytics.didCrashOnPreviousExecution()) {
        // record if the previous launch of the app crashed
        settings.previousAppInstanceCrashed = true
    }
    // Runs before setTracker, so anything logged during onEnable still reaches the previous
    // tracker.
    onEnable()
    setTracker(object : ExceptionTracker {

        // A getter, so each access fetches the instance again rather than caching it.
        private val crashlytics: FirebaseCrashlytics get() = FirebaseCrashlytics.getInstance()

        // Recording happens first, so debug builds record and then crash the caller.
        override fun logException(t: Throwable) {
            crashlytics.recordException(t)
            if (buildConfigProvider.buildType == BuildConfigProvider.BuildType.DEBUG) {
                // rethrow in debug builds
                throw t
            }
        }

        // Values of other types, and null, set no key.
        override fun <T> setKey(key: ExceptionTracker.Keys, value: T?) {
            FirebaseCrashlytics.getInstance()
            when (value) {
                is String -> crashlytics.setCustomKey(key.name, value)
                is Boolean -> crashlytics.setCustomKey(key.name, value)
                is Int -> crashlytics.setCustomKey(key.name, value)
                is Long -> crashlytics.setCustomKey(key.name, value)
                is Float -> crashlytics.setCustomKey(key.name, value)
                is Double -> crashlytics.setCustomKey(key.name, value)
            }
        }
    })
}

private fun initGoogleAnalyticsExceptionReporter(context: Context, buildConfigProvider: BuildConfigProvider) {
    if (buildConfigProvider.buildType != BuildConfigProvider.BuildType.DEBUG) {
        // An empty string resource yields no tracker and no reporter.
        context.getString(R.string.google_analytics_crash_app_id)
            .takeIf { it.isNotEmpty() }
            ?.let { googleAnalyticsCrashAppId ->
                GoogleAnalytics.getInstance(context).newTracker(googleAnalyticsCrashAppId)
            }
            ?.also { tracker ->
                ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), context).apply {
                    exceptionParser = exceptionParser(context, emptyList())
                    // report uncaught exceptions.
                    Thread.setDefaultUncaughtExceptionHandler(this)
                }
            }
    }
}

// collapses digit runs in thread names into a single '#' so that similar reports group together
private fun exceptionParser(context: Context, additionalPackages: Collection<String>) =
    object : StandardExceptionParser(context, additionalPackages) {
        override fun getDescription(cause: Throwable, element: StackTraceElement?, threadName: String?): String {
            // For example, the thread name "pool-3-thread-12" becomes "pool-#-thread-#"; a null
            // name passes through as null.
            return super.getDescription(cause, element, threadName?.replace("[0-9]".toRegex(), "#")?.replace("#+".toRegex(), "#"))
        }
    }
