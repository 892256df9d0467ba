/*
 * Awaits the latch, waiting indefinitely and returning true for null duration, otherwise returning
 * the timed await result.
 */
package com.fenravo.android.extensions

import com.fenravo.android.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * Extension for [CountDownLatch.await] with [Duration] parameter.
 */
fun CountDownLatch.await(duration: Duration?): Boolean = duration?.run {
    this@await.await(value, timeUnit)
} ?: run { true.also { this@await.await() } }
