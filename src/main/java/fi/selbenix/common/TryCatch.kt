package fi.selbenix.common

/**
 * Runs block and gives its value, or null when it throws. The exception is logged unless
 * logError is false.
 */
inline fun <T> tryCatch(logError: Boolean = true, block: () -> T): T? =
    try {
        block()
    } catch (e: Exception) {
        if (logError) Log.warn(e)
        null
    }

/** An unchecked cast, for values whose type the caller knows (extras, generic results). */
@Suppress("UNCHECKED_CAST")
fun <T> Any?.unsafeCast(): T = this as T
