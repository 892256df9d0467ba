/*
 * Exposes four shared executors: uiExecutor wraps UiThreadExecutor, two single-thread executors
 * run their tasks one at a time in submission order, and a cached pool grows as needed.
 */
package fi.selbenix.common

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object ExecutorPool {
    @Suppress("MemberVisibilityCanPrivate")
    val uiExecutor: Executor = UiThreadExecutor

    @Suppress("MemberVisibilityCanPrivate")
    val cpuExecutor: Executor = Executors.newSingleThreadExecutor()

    @Suppress("MemberVisibilityCanPrivate")
    val cpuPoolExecutor: Executor = Executors.newCachedThreadPool()

    @Suppress("MemberVisibilityCanPrivate")
    val fsExecutor: Executor = Executors.newSingleThreadExecutor()
}
