/*
 * Keeps one weakly referenced observable per id and per type, filled from a Storage backend and
 * kept in a nested map guarded by synchronized blocks. getObservable creates a holder that starts
 * at NotReady and calls load, which asks storage for the id through a callback and turns the data
 * into Success or ParseError, or into defaultMissingValue's failure when storage has nothing. set
 * converts new data for each type registered under an id, writes it to storage only on Success,
 * and returns the results. When the network monitor reports a connection, holders showing
 * NetworkError are reloaded.
 */
package fi.hs.android.database

import com.fenravo.android.throwIfDebug

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.database.storage.Storage

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.mutableObservable

import java.lang.ref.WeakReference
import java.lang.reflect.Type
import mu.KLogger
import mu.KotlinLogging

/**
 * @param defaultMissingValue produces the failure that is set on a holder when storage has no value for it.
 */
@Suppress("TooManyFunctions")
open class ObservableStorage<STORAGE_TYPE>(
    val storage: Storage<STORAGE_TYPE>,
    networkMonitor: NetworkMonitor,
    val defaultMissingValue: (reloadOperation: (Boolean) -> Unit) -> DbResult.Failure
) {

    /**
     * The default expiry is Long.MAX_VALUE, so loaded values never count as expired in hasExpired
     * unless a subclass overrides this.
     */
    open fun expiresAt(id: String): Long = Long.MAX_VALUE
    /**
     * The default conversion is an unchecked cast that is erased at runtime, so a type mismatch
     * shows up only where the value is later used.
     */
    @Suppress("UNCHECKED_CAST")
    open fun <T> toDbEntryType(input: STORAGE_TYPE, type: Type): T = input as T

    class ObservableHolder<STORAGE_TYPE, T>(
        val type: Type,
        observable: MutableObservable<DbResult<T>>,
        private val toDbEntryType: (data: STORAGE_TYPE, type: Type) -> T
    ) {
        fun getValue(input: STORAGE_TYPE): T = toDbEntryType(input, type)
        /**
         * Only a weak reference is held, so an observable that no caller keeps can be collected;
         * after that, observable and getResult return null and the setters write no value,
         * although expiresAt is still updated and the holder stays in the map.
         */
        val reference: WeakReference<MutableObservable<DbResult<T>>> =
            WeakReference(observable)

        var expiresAt: Long = 0
            private set

        val observable: Observable<DbResult<T>>?
            get() = reference.get()

        fun getResult(): DbResult<T>?
            = reference.get()?.value

        fun setValue(newValue: DbResult<*>, expiresAt: Long) {
            @Suppress("UNCHECKED_CAST")
            reference.get()?.value = newValue as DbResult<T>
            this.expiresAt = expiresAt
        }

        fun setFailure(failure: DbResult.Failure) {
            @Suppress("UNCHECKED_CAST")
            reference.get()?.value = failure as DbResult<T>
            // Setting expiresAt to 0 makes hasExpired treat failed holders as expired.
            expiresAt = 0
        }
    }

    val observables = mutableMapOf<String, MutableMap<Type, ObservableHolder<STORAGE_TYPE, *>>>()

    /**
     * The subscription is stored in a field. On each change to connected, it collects NetworkError
     * results from every holder under the outer lock and calls reload(false) on each.
     */
    private val sub: Subscription = networkMonitor.internetAvailableObservable.onChange { connected: Boolean ->
        if (connected) synchronized(observables) {
            // retry all sources that failed with a network error
            observables.mapNotNull { _, _, holder ->
                holder.observable?.value as? DbResult.Failure.NetworkError
            }.forEach { it.reload(false) }
        }
    }

    /**
     * Returns one result per holder registered under id, and an empty list when the id is unknown.
     * Storage is written once for each successful holder, so with two types that both parse,
     * storage.set runs twice.
     */
    operator fun <T : Any> set(id: String, data: STORAGE_TYPE, expiresAt: Long, reload: (Boolean) -> Unit): List<DbResult<T?>> {
        return synchronizedObservableHolders<List<DbResult<T?>>>(id) {
            it.map {
                val result = getResult<T?>(id, data, it.value, reload)
                val start = System.currentTimeMillis()
                logger.debug {
                    "Updated with data, took ${System.currentTimeMillis() - start}ms, " +
                        "id: $id, result: $result, expiresAt: $expiresAt"
                }
                it.value.setValue(result, expiresAt)
                if (result is DbResult.Success) {
                    storage.set(id, data)
                }
                result
            }
        } ?: listOf()
    }

    /**
     * Does nothing when no holder exists for this id and type. Data loaded from storage takes its
     * expiry from expiresAt(id).
     */
    fun <T> load(id: String, type: Type, reload: (Boolean) -> Unit) {
        synchronizedObservableHolders<Unit>(id) {
            val placeholder = it[type] ?: return@synchronizedObservableHolders

            val onLoadFromStorage: (STORAGE_TYPE?) -> Unit = { storageData ->
                if (storageData != null) {
                    placeholder.setValue(
                        getResult<T?>(id, storageData, placeholder, reload),
                        expiresAt(id)
                    )
                } else {
                    placeholder.setFailure(defaultMissingValue(reload))
                }
            }

            storage.get(id, onLoadFromStorage)
        }
    }

    fun <T> getObservable(
        id: String,
        type: Type,
        reload: (Boolean) -> Unit
    ): Observable<DbResult<T>> {
        synchronized(observables) {
            @Suppress("UNCHECKED_CAST")
            var placeholder: Observable<DbResult<T>>? =
                observables.get(id, type)?.observable
                        as Observable<DbResult<T>>?

            if (placeholder == null) {
                val observable = mutableObservable<DbResult<T>>(DbResult.Failure.NotReady)
                placeholder = observable

                observables.set(
                    id,
                    type,
                    ObservableHolder<STORAGE_TYPE, T>(type, observable) { data, entryType ->
                        toDbEntryType<T>(data, entryType)
                    }
                )

                // load runs while the outer lock is held and then takes the id's inner map lock,
                // so the new holder's load cannot overlap a concurrent set on that id.
                load<T>(id, type, reload)
            }
            return placeholder
        }
    }

    /**
     * Returns null when the id has no holders and Unit otherwise. Storage is cleared either way,
     * and the holders stay registered with NotReady.
     */
    fun remove(id: String): Unit? =
        synchronized(observables) {
            storage.remove(id)

            observables.get(id)?.forEach { (_, holder) ->
                holder.setFailure(DbResult.Failure.NotReady)
            }
        }

    fun removeAll() {
        synchronized(observables) {
            storage.removeAll()
            observables.forEach { _, _, holder ->
                holder.setFailure(DbResult.Failure.NotReady)
            }
        }
    }

    fun setFailure(id: String, failure: DbResult.Failure) {
        synchronizedObservableHolders<Unit>(id) { placeholders: Map<Type, ObservableHolder<STORAGE_TYPE, *>> ->
                placeholders.forEach { (_: Type, placeholder: ObservableHolder<STORAGE_TYPE, *>) ->
                    placeholder.setFailure(failure)
                }
            }
    }

    /**
     * An unknown id counts as expired. Otherwise the id is expired only if all its holders are,
     * and an empty inner map also yields true.
     */
    fun hasExpired(id: String) =
        synchronizedObservableHolders<Boolean>(id) { placeholder: Map<Type, ObservableHolder<STORAGE_TYPE, *>> ->
                placeholder.all { it.value.expiresAt < System.currentTimeMillis() }
            } ?: true

    @Suppress("UNCHECKED_CAST")
    fun <T> getResult(
        id: String,
        data: STORAGE_TYPE,
        holder: ObservableHolder<STORAGE_TYPE, *>,
        reload: (Boolean) -> Unit,
    ): DbResult<T> {
        // Any exception from conversion is logged and turned into ParseError carrying reload; the
        // cast to T cannot throw by itself because of erasure.
        return try {
            DbResult.Success(holder.getValue(data) as T, reload)
        } catch (e: Exception) {
            logger.error(e) { "Couldn't parse data of type ${holder.type}" }
            throwIfDebug(ObservableStorageParsingException(id, e)) {
                DbResult.Failure.ParseError(reload)
            }
        }
    }

    /**
     * The inner map is looked up without the outer lock and only the inner map is locked, so
     * callers get null for unknown ids and serialise per id.
     */
    fun <R> synchronizedObservableHolders(
        id: String,
        block: (Map<Type, ObservableHolder<STORAGE_TYPE, *>>) -> R
    ): R? = observables.get(id)?.let { holders ->
        synchronized(holders) {
            block(holders)
        }
    }

    class ObservableStorageParsingException(
        private val id: String,
        cause: Throwable
    ) : RuntimeException(cause) {
        /**
         * The cause's description is followed by the id, for example "java.io.EOFException (a1)".
         */
        override val message: String
            get() = super.message + " ($id)"
    }
}

val logger: KLogger = KotlinLogging.logger {}

operator
fun <STORAGE_TYPE> Map<String, Map<Type, ObservableStorage.ObservableHolder<STORAGE_TYPE, *>>>.get(
    id: String,
    type: Type
): ObservableStorage.ObservableHolder<STORAGE_TYPE, *>? = get(id)?.get(type)

operator
/**
 * The first holder for an id creates its inner map; later types for that id are added to the
 * existing map.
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
 * Flattens all ids and types into one list and drops null results.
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
