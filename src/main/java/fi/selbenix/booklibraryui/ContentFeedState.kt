/*
 * Process-wide holder of the content feed's loading state, which starts as WAITING; each internal
 * on… method sets a new state and then synchronously calls every registered listener with it.
 * Listeners are kept in a set, so adding one twice registers it once.
 */
package fi.selbenix.booklibraryui

typealias StateChangeListener = (ContentFeedState.State) -> Unit

object ContentFeedState {
    enum class State {
        READY,
        WAITING,
        FAILED,
    }

    var state: State = State.WAITING
        private set

    private val listeners = mutableSetOf<StateChangeListener>()

    fun addListener(listener: StateChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: StateChangeListener) {
        listeners.remove(listener)
    }

    internal fun onContentFeedWaitingForUpdate() {
        this.state = State.WAITING
        notifyListeners()
    }

    internal fun onContentFeedReady() {
        this.state = State.READY
        notifyListeners()
    }

    internal fun onContentFeedFetchFailed() {
        this.state = State.FAILED
        notifyListeners()
    }

    private fun notifyListeners() {
        // Iterating over a copy lets a listener add or remove listeners during notification
        // without modifying the set being iterated.
        listeners.toSet().forEach { listener ->
            listener.invoke(state)
        }
    }
}
