/*
 * Runs a subclass's cancel hook at most once, for the last item set as pending, when the
 * cancelable becomes cancelled.
 */
package fi.hs.android.lanecontentservice

/**
 * Calls [onCancel] with [pending] when [cancelable] is cancelled.
 */
abstract class LcCancelHandler<T>(val cancelable: LcCancelable) {
    private val subscription = cancelable.isCancelledObservable.onChange { isCancelled ->
        if (isCancelled) {
            val item = pending
            if (item != null) {
                handleCancel(item)
            }
        }
    }

    var pending: T? = null
    private var cancelSent = false

    protected abstract fun onCancel(item: T)

    fun runWithCancelHandling(item: T) {
        pending = item

        // Covers a cancellation that came before any item was pending, when the subscription had
        // nothing to pass on.
        if (cancelable.isCancelledObservable.value) {
            handleCancel(item)
        }
    }

    fun handleCancel(item: T) {
        // cancelSent stops a second onCancel, whether the call comes from the subscription or from
        // runWithCancelHandling.
        if (!cancelSent) {
            onCancel(item)
            cancelSent = true
        }
    }
}
