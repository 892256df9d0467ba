/*
 * Forwards each downloader event to a list of listeners, in list order, inside a single task
 * posted to a Handler. By default that Handler is the main looper's. The generic call overloads
 * wrap their extra arguments in a lambda and hand it to the single-argument call, so every event
 * ends up as one posted task. add builds a new holder and leaves this one unchanged.
 */
package fi.hs.android.lanecontentservice.listener

import android.os.Handler
import android.os.Looper
import fi.hs.android.common.api.model.Issue

/**
 * Downloader listener holder that cascades calls to all of its children listeners
 */
class LcDownloaderListenerHolder
internal constructor(var issue: Issue,
         private val listeners: List<LcDownloaderListener>,
         val uiHandler: Handler) {
    constructor(issue: Issue,
                vararg listeners: LcDownloaderListener) :
            this(issue, listeners.toList(), Handler(Looper.getMainLooper()))

    // The argument order sets the call order: statusUpdater runs first and finalizer runs last on
    // every event.
    constructor(issue: Issue,
                statusUpdater: LcDownloaderListener,
                notificationHandler: LcDownloaderListener,
                listener: LcDownloaderListener,
                analyticsSender: LcDownloaderListener,
                finalizer: LcDownloaderListener) :
            this(issue, listOf(statusUpdater, notificationHandler, listener, analyticsSender, finalizer), Handler(Looper.getMainLooper()))

    // Returns a copy with the listener appended and the same issue and handler, so callers must
    // keep the returned holder.
    fun add(listener: LcDownloaderListener): LcDownloaderListenerHolder {
        return LcDownloaderListenerHolder(issue, listeners + listener, uiHandler)
    }

    // The issue property is read when the posted task runs, not when call is made, so changing the
    // issue in between changes what the listeners receive.
    fun call(f: LcDownloaderListener.(Issue) -> Unit) {
        uiHandler.post {
            listeners.forEach {
                it.f(issue)
            }
        }
    }

    fun <A> call(f: LcDownloaderListener.(Issue, A) -> Unit, arg1: A) {
        // For example, call(LcDownloaderListener::onProgress, 0.5f) posts one task that invokes
        // onProgress(issue, 0.5f) on each listener.
        call({ f.invoke(this, it, arg1) })
    }

    fun <A, B> call(f: LcDownloaderListener.(Issue, A, B) -> Unit, arg1: A, arg2: B) {
        call({ f.invoke(this, it, arg1, arg2) })
    }

    fun <A, B, C> call(f: LcDownloaderListener.(Issue, A, B, C) -> Unit, arg1: A, arg2: B, arg3: C) {
        call({ f.invoke(this, it, arg1, arg2, arg3) })
    }

}
