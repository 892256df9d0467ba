package fi.selbenix.common

/**
 * Soft assertions: a failed one is logged and reported as false, so callers can bail out. With
 * hardAssertionsEnabled it throws instead.
 */
object RAssert {
    @JvmStatic
    var hardAssertionsEnabled: Boolean = false

    @JvmStatic
    @JvmOverloads
    fun assert(condition: Boolean, message: (() -> String)? = null): Boolean {
        if (!condition) fail(message ?: { "Assertion failure!" })
        return condition
    }

    @JvmStatic
    fun fail(message: () -> String) {
        val text = message()
        Log.error(text)
        if (hardAssertionsEnabled) throw AssertionError(text)
    }
}
