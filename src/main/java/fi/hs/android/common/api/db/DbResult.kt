/*
 * Wraps the outcome of a database read as either a Success that carries a value or one of several
 * Failure kinds, each holding a reload callback that takes a Boolean. map transforms only a
 * Success's value and keeps its reload callback. A Failure maps to itself, which type-checks
 * because it is a DbResult<Nothing>. The top-level helpers turn observed results into plain
 * values, nullable values, reload callbacks or mapped results.
 */
package fi.hs.android.common.api.db

import info.ljungqvist.yaol.Observable

sealed class DbResult<out T> {
    abstract val reload: (Boolean) -> Unit

    class Success<out T>(val value: T, override val reload: (Boolean) -> Unit) : DbResult<T>() {
        override fun <U> map(mapping: (T) -> U): Success<U> = Success(mapping(value), reload)

        // Only the value takes part in equality; the reload callback is ignored.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Success<*>
            return value == other.value
        }

        override fun hashCode(): Int = value?.hashCode() ?: 0

        override fun toString(): String = "Success(value=$value, reload=$reload)"
    }

    sealed class Failure(override val reload: (Boolean) -> Unit) : DbResult<Nothing>() {
        class NetworkError(val message: String, reload: (Boolean) -> Unit) : Failure(reload) {
            override fun toString(): String = "NetworkError[$message]"
        }

        class ParseError(reload: (Boolean) -> Unit) : Failure(reload)
        class NoDataError(reload: (Boolean) -> Unit) : Failure(reload)
        class NoEntry(reload: (Boolean) -> Unit) : Failure(reload)
        /**
         * NotReady, NoUrl and MissingParameter carry a no-op reload, so calling reload on them
         * does nothing.
         */
        object NotReady : Failure({})
        object NoUrl : Failure({})
        data class MissingParameter(val parameter: String) : Failure({})

        override fun <U> map(mapping: (Nothing) -> U): Failure = this
    }

    abstract fun <U> map(mapping: (T) -> U): DbResult<U>
}

/**
 * Expects every emitted result to be a Success; the cast throws ClassCastException on any Failure,
 * whereas the default overload below tolerates failures.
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

val Observable<out DbResult<Any?>>.reload: (Boolean) -> Unit get() = value.reload

fun <I, O> Observable<out DbResult<I>>.dbMap(mapping: (I) -> O): Observable<DbResult<O>> =
    map { it.map(mapping) }
