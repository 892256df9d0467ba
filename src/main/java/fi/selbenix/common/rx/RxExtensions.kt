/*
 * Adapts subscribe to Kotlin lambdas with named arguments. The default error handler sends the
 * error to Log.warn, so a subscription without onError still gets its errors logged.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable

private val logError: (Throwable) -> Unit = { Log.warn(it) }

/** Subscribes with Kotlin lambdas; errors are logged unless onError is given. */
fun <T : Any> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onSuccess: (T) -> Unit = {}
): Disposable = subscribe({ onSuccess(it) }, { onError(it) })

fun <T : Any> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onComplete: () -> Unit = {},
    onNext: (T) -> Unit = {}
): Disposable = subscribe({ onNext(it) }, { onError(it) }, { onComplete() })

/**
 * Returns the same Disposable so calls can chain; disposing the composite disposes it too.
 */
fun Disposable.disposeIn(compositeDisposable: CompositeDisposable): Disposable = also { compositeDisposable.add(it) }
