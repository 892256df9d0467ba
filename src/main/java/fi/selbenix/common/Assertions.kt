package fi.selbenix.common

import android.os.Looper

/** Thread and state checks; a failed check is logged through RAssert. */
object Assertions {
    @JvmStatic
    fun assertMainThread() {
        RAssert.assert(Looper.myLooper() == Looper.getMainLooper()) { "Expected to run on the main thread" }
    }

    @JvmStatic
    fun assertNotMainThread() {
        RAssert.assert(Looper.myLooper() != Looper.getMainLooper()) { "Expected to run off the main thread" }
    }

    @JvmStatic
    fun assertTrue(condition: Boolean) {
        RAssert.assert(condition)
    }
}
