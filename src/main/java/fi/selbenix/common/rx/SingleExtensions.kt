package fi.selbenix.common.rx

import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

/**
 * Executes the callback if and when the Single completes with a non-null value
 */
public fun <T> Single<T>.success(body: (T) -> Unit): Single<T> {
    // Each extension subscribes separately, so a cold Single runs again for every callback
    // attached.
    return this.also { single ->
        single.subscribe { value, _ -> if (value != null) body(value) }
    }
}

/**
 * Executes the callback if and when the Single completes with a non-null throwable
 */
public fun <T> Single<T>.error(body: (Throwable) -> Unit): Single<T> {
    return this.also { single ->
        single.subscribe { _, throwable -> if (throwable != null) body(throwable) }
    }
}

/**
 * Executes the callback if and when the Single completes
 */
public fun <T> Single<T>.always(body: (T?, Throwable?) -> Unit): Single<T> {
    return this.also { single ->
        single.subscribe { value, throwable -> body(value, throwable) }
    }
}

/**
 * True once the subject has ended, either with a value or with an error.
 */
public val <T> SingleSubject<T>.isCompleted: Boolean
    get() {
        return hasValue() || hasThrowable()
    }
