/*
 * Helpers for closing many Closeables while logging failures, running code on the main thread
 * through one shared Handler with an optional delay, null checks and html color parsing. Every
 * runInUi overload ends in a post on the same handler, and cancelRunInUi removes pending posts
 * from that same queue.
 */
package com.fenravo.android

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.fenravo.android.extensions.postDelayed
import com.fenravo.android.time.Duration
import java.io.Closeable
import mu.KotlinLogging

object FenravoUtils {
    /**
     * Lets Java callers write FenravoUtils.close(a, b).
     */
    @JvmStatic
    fun close(vararg closeables: Closeable?) = close(closeables.asIterable())

    /**
     * Items are closed in order; a failing close is logged and the loop goes on to the next item,
     * and a null item only logs a warning.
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

/**
 * Lazy, so the Handler is only created on first use; it is bound to the main looper, so posts from
 * any thread run on the UI thread.
 */
private val handler by lazy { Handler(Looper.getMainLooper()) }

val pass = Unit

internal val logger = KotlinLogging.logger {}

fun runInUi(delayInMs: Long, r: Runnable) {
    // A delay of zero or less posts right away instead of using a delayed post.
    if (delayInMs > 0) handler.postDelayed(delayInMs, r) else handler.post(r)
}

fun runInUi(delay: Duration, r: Runnable) = runInUi(delay.toMilliseconds, r)

fun runInUi(f: () -> Unit) = runInUi(0L, f)

fun runInUi(delayInMs: Long, f: () -> Unit) {
    if (delayInMs > 0) handler.postDelayed(delayInMs, f) else handler.post(f)
}

fun runInUi(delay: Duration, f: () -> Unit) = runInUi(delay.toMilliseconds, f)

/**
 * Removes only pending posts of this exact Runnable instance.
 */
fun cancelRunInUi(r: Runnable) = handler.removeCallbacks(r)

/**
 * throws a [RuntimeException] given the [reason] in case [value] is null
 */
fun <T> isNonNull(value: T?, reason: String = "Value expected to be non-null is NULL"): T = value ?: throw RuntimeException(reason)
fun <T> T?.isNotNull() = isNull().not()

fun <T> isNotEmpty(): (Collection<T>) -> Boolean = Collection<T>::isNotEmpty

/**
 * Parses an html color; the short forms `#rgb` and `#argb` are expanded by doubling each digit
 */
fun String.parseHtmlColor(): Int? {
    // A short form such as "#abc" matches, so takeUnless gives null and the string is rebuilt:
    // drop '#', double each digit, giving "#aabbcc"; any other string passes unchanged.
    val color = takeUnless { Regex("#[0-9a-fA-F]{3,4}").matches(it) }
            ?: drop(1).flatMap { listOf(it, it) }.joinToString("", "#")
    return try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        logger.warn(e) { "could not parse color $color" }
        // An unparseable color gives null instead of an exception.
        null
    }
}

fun <T> identity(): (T) -> T = { it }

/**
 * Compares by identity with null.
 */
fun <T> T.isNull(): Boolean = this === null
