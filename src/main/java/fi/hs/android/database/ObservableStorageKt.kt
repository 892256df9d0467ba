@file:JvmName("ObservableStorageKt")

package fi.hs.android.database

import java.lang.reflect.Type

import mu.KLogger
import mu.KotlinLogging

val logger: KLogger = KotlinLogging.logger {}

/**
 * Null when either the id or the type has no entry.
 */
operator
fun <STORAGE_TYPE> Map<String, Map<Type, ObservableStorage.ObservableHolder<STORAGE_TYPE, *>>>.get(
    id: String,
    type: Type
): ObservableStorage.ObservableHolder<STORAGE_TYPE, *>? = get(id)?.get(type)

operator
/**
 * Creates the per-id map on the first type registered for an id; an existing holder for the same
 * type is replaced.
 */
fun <STORAGE_TYPE> MutableMap<String, MutableMap<Type, ObservableStorage.ObservableHolder<STORAGE_TYPE, *>>>.set(
    id: String,
    type: Type,
    data: ObservableStorage.ObservableHolder<STORAGE_TYPE, *>
) {

    get(id)?.let { placeholders ->
        placeholders[type] = data
    } ?: let {
        put(id, mutableMapOf(type to data))
    }
}

/**
 * Visits every holder across all ids and types.
 */
fun <STORAGE_TYPE> Map<String, Map<Type, ObservableStorage.ObservableHolder<STORAGE_TYPE, *>>>.forEach(
    action: (String, Type, ObservableStorage.ObservableHolder<STORAGE_TYPE, *>) -> Unit
) {
    forEach {
        val id = it.key
        it.value.forEach {
            action(id, it.key, it.value)
        }
    }
}

/**
 * Collects non-null results over all holders, in map iteration order.
 */
fun <R, STORAGE_TYPE> Map<String, Map<Type, ObservableStorage.ObservableHolder<STORAGE_TYPE, *>>>.mapNotNull(
    action: (String, Type, ObservableStorage.ObservableHolder<STORAGE_TYPE, *>) ->
    R?
): List<R> {
    val result = mutableListOf<R>()

    forEach {
        val id = it.key
        result.addAll(it.value.mapNotNull {
            action(id, it.key, it.value)
        })
    }

    return result
}
