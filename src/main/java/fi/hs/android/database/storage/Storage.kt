/*
 * Store keyed by string id, where get hands a possibly null value to a callback.
 */
package fi.hs.android.database.storage

interface Storage<T> {
    fun set(id: String, data: T)
    fun get(id: String, callback: (T?) -> Unit)
    fun remove(id: String)
    fun removeAll()
}
