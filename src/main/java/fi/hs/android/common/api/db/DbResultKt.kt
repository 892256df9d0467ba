@file:JvmName("DbResultKt")

package fi.hs.android.common.api.db

import info.ljungqvist.yaol.Observable

/**
 * This throws ClassCastException on any Failure; use the default overload when failures can occur.
 */
fun <T> Observable<out DbResult<out T>>.observable(): Observable<T> = map {
    (it as DbResult.Success<T>).value
}

fun <T> Observable<out DbResult<out T>>.observable(default: () -> T): Observable<T> = map {
    toOption(it) ?: default()
}

@JvmName("toOptionOf")
fun <T> DbResult<T>.toOption(): T? = toOption(this)

fun <T> toOption(result: DbResult<T>?): T? = when (result) {
    is DbResult.Success -> result.value
    else -> null
}

/**
 * This reads the current value, so it reloads whichever result was emitted last.
 */
val Observable<out DbResult<Any?>>.reload: (Boolean) -> Unit get() = value.reload

fun <I, O> Observable<out DbResult<I>>.dbMap(mapping: (I) -> O): Observable<DbResult<O>> =
    map { it.map(mapping) }
