/*
 * Storage that keeps nothing: get answers null through its callback, and writes and removals do
 * nothing.
 */
package fi.hs.android.database

import fi.hs.android.database.storage.Storage

class DummyStorage<T> : Storage<T> {
    override fun get(id: String, callback: (T?) -> Unit) = callback(null)
    override fun set(id: String, value: T) = Unit
    override fun remove(id: String) = Unit
    override fun removeAll() = Unit
}
