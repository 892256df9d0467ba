package com.fenravo.android

import java.io.Closeable

object FenravoUtils {
    /**
     * Lets Java callers write FenravoUtils.close(a, b).
     */
    @JvmStatic
    fun close(vararg closeables: Closeable?) = close(closeables.asIterable())

    /**
     * Every item is attempted even if an earlier one throws. Failures are logged, not rethrown,
     * and nulls are skipped with a warning.
     */
    fun close(closeables: Iterable<Closeable?>) {
        closeables.forEach { closeable ->
            closeable?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    logger.error(e) { "could not close $closeable" }
                }
            } ?: logger.warn { "tried to close a null closeable" }
        }
    }
}
