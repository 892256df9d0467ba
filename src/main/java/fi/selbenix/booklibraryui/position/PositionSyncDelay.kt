package fi.selbenix.booklibraryui.position

/**
 * How long to wait before the next upload: uploads are batched, and after each failure the wait
 * doubles up to a maximum; a success resets it.
 */
class PositionSyncDelay(
    private val initialDelayMs: Long = 5_000L,
    private val maxDelayMs: Long = 5 * 60_000L
) {
    var currentDelayMs: Long = initialDelayMs
        private set

    fun didFail() {
        currentDelayMs = (currentDelayMs * 2).coerceAtMost(maxDelayMs)
    }

    fun didSucceed() {
        currentDelayMs = initialDelayMs
    }
}
