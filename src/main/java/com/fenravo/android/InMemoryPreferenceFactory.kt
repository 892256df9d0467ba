/*
 * Supplies a preference factory whose store is a process-local map, so its values last only as
 * long as the process. Reads take the map's lock. An editor gathers puts, removals and a clear
 * flag privately, and only commit writes them to the map and then notifies listeners of each
 * changed key.
 */
package com.fenravo.android

import android.content.SharedPreferences
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

/**
 * Preferences kept only in memory, for the life of the process.
 */
object InMemoryPreferenceFactory : ObservablePreferenceFactory(InMemorySharedPreferences())

/**
 * A [SharedPreferences] backed by a map; edits are applied at once whether committed or applied.
 */
internal class InMemorySharedPreferences : SharedPreferences {
    private val values = HashMap<String, Any?>()
    private val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * A key present with a null value returns null, not defValue, because containsKey decides. The
     * cast is unchecked, so a value stored under another type fails in the typed getter that
     * called this.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> read(key: String?, defValue: T): T = synchronized(values) {
        if (values.containsKey(key)) values[key] as T else defValue
    }

    /**
     * Returns a copy taken under the lock, so the caller can iterate it while other threads edit.
     */
    override fun getAll(): MutableMap<String, *> = synchronized(values) { HashMap(values) }
    override fun getString(key: String?, defValue: String?): String? = read(key, defValue)
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? = read(key, defValues)
    override fun getInt(key: String?, defValue: Int): Int = read(key, defValue)
    override fun getLong(key: String?, defValue: Long): Long = read(key, defValue)
    override fun getFloat(key: String?, defValue: Float): Float = read(key, defValue)
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = read(key, defValue)
    override fun contains(key: String?): Boolean = synchronized(values) { values.containsKey(key) }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners += listener }
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners -= listener }
    }

    override fun edit(): SharedPreferences.Editor = Editor()

    private inner class Editor : SharedPreferences.Editor {
        private val changes = HashMap<String, Any?>()
        private val removals = HashSet<String>()
        private var clear = false

        // Null keys are dropped. A null value is stored as an entry, not treated as a removal.
        private fun put(key: String?, value: Any?) = apply { if (key != null) changes[key] = value }

        override fun putString(key: String?, value: String?) = put(key, value)
        // Copies the set, so later changes to the caller's set don't reach the stored value.
        override fun putStringSet(key: String?, values: MutableSet<String>?) = put(key, values?.toMutableSet())
        override fun putInt(key: String?, value: Int) = put(key, value)
        override fun putLong(key: String?, value: Long) = put(key, value)
        override fun putFloat(key: String?, value: Float) = put(key, value)
        override fun putBoolean(key: String?, value: Boolean) = put(key, value)
        override fun remove(key: String?) = apply { if (key != null) removals += key }
        override fun clear() = apply { clear = true }

        override fun commit(): Boolean {
            val changed = synchronized(values) {
                // Steps run in this order: clear, then removals, then puts. So remove("a")
                // followed by putInt("a", 1) in one editor leaves a = 1.
                if (clear) values.clear()
                removals.forEach { values.remove(it) }
                values.putAll(changes)
                // Keys dropped only by clear are not in this set, so listeners get no callback for
                // them.
                removals + changes.keys
            }
            // Listeners are copied and called outside both locks, so a callback may register,
            // unregister or read preferences without deadlock.
            val current = synchronized(listeners) { listeners.toList() }
            // Runs on the committing thread, once per changed key for each listener. With 2 keys
            // and 3 listeners, that is 6 calls.
            changed.forEach { key -> current.forEach { it.onSharedPreferenceChanged(this@InMemorySharedPreferences, key) } }
            return true
        }

        // Writes and notifies synchronously, exactly as commit does.
        override fun apply() {
            commit()
        }
    }
}
