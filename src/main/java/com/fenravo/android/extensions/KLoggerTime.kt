package com.fenravo.android.extensions

import mu.KLogger

/**
 * Runs [body] and logs at debug level how many milliseconds it took under [tag]; returns what
 * body returns. A throwing body is not logged.
 */
inline fun <T> KLogger.time(tag: String, body: () -> T): T {
    val start = System.nanoTime()
    val result = body()
    val elapsedMs = (System.nanoTime() - start) / 1_000_000
    debug { "$tag took $elapsedMs ms" }
    return result
}
