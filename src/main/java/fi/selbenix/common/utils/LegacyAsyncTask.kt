@file:JvmName("LegacyAsyncTask")

package fi.selbenix.common.utils

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.schedulers.Schedulers
import java.util.concurrent.Executor

/**
 * Executes the backgroundBlock in a background thread and runs mainBlock on the ui thread
 * immediately after backgroundBlock is finished. Works like Android {@link AsyncTask} class.
 */
fun <T : Any> asyncTask(backgroundBlock: () -> T, mainBlock: ((T) -> Unit)): Disposable =
    asyncTask(backgroundBlock, mainBlock, null)

/**
 * Executes the backgroundBlock in a background thread and runs mainBlock on the ui thread
 * immediately after backgroundBlock is finished. Works like Android {@link AsyncTask} class.
 */
fun <T : Any> asyncTask(backgroundBlock: () -> T): Disposable {
    // mainBlock is empty, but completion still passes through the UI executor.
    return asyncTask(backgroundBlock, {}, null)
}

/**
 * backgroundBlock runs on the given executor or on Schedulers.io(), and mainBlock on
 * ExecutorPool.uiExecutor. Errors are dropped, so a failing backgroundBlock never reaches
 * mainBlock.
 */
fun <T : Any> asyncTask(backgroundBlock: () -> T, mainBlock: ((T) -> Unit), executor: Executor?): Disposable {
    val onBackground = Single.just(Unit)
        .observeOn(executor?.let { Schedulers.from(it) } ?: Schedulers.io())
        .map {
            val result: T = backgroundBlock()
            Optional(result)
        }
        .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
    return onBackground.subscribeBy(
        onSuccess = { mainBlock.invoke(it.value!!) },
        onError = {}
    )
}

/**
 * Executes the backgroundBlock in a background thread
 */
fun voidAsyncTask(backgroundBlock: () -> Unit, executor: Executor? = null): Disposable {
    return voidAsyncTask(backgroundBlock, {}, executor)
}

/**
 * Executes the backgroundBlock in a background thread
 */
fun voidAsyncTask(backgroundBlock: () -> Unit, mainBlock: () -> Unit): Disposable {
    return voidAsyncTask(backgroundBlock, mainBlock, null)
}

/**
 * Executes the backgroundBlock in a background thread and runs mainBlock on the ui thread
 * immediately after backgroundBlock is finished.
 */
fun voidAsyncTask(backgroundBlock: () -> Unit, mainBlock: () -> Unit, executor: Executor? = null): Disposable {
    // The Unit result is passed along and ignored by mainBlock.
    return asyncTask(backgroundBlock, { mainBlock() }, executor)
}
