// Stand-in for yaol-android (info.ljungqvist.yaol.android.preferences, not served by any
// registry): observable values stored in SharedPreferences, written from the callers in
// src/main/java.
package info.ljungqvist.yaol.android.preferences

import android.content.Context
import android.content.SharedPreferences
import info.ljungqvist.yaol.MutableObservable

/**
 * Makes MutableObservables kept in one SharedPreferences file, one key each. Open, with a public
 * constructor, for com.fenravo.android.InMemoryPreferenceFactory (PausableScheduledTask).
 */
open class ObservablePreferenceFactory(private val preferences: SharedPreferences) {

    companion object {
        fun create(context: Context, sharedPreferencesName: String): ObservablePreferenceFactory =
            ObservablePreferenceFactory(context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE))

        /** Uses the app's default preferences file, the one PreferenceManager also uses. */
        fun createWithDefaultSharedPreferencesName(context: Context): ObservablePreferenceFactory =
            create(context, context.packageName + "_preferences")
    }

    /** defaultValue gives the value while the key is not stored. */
    fun stringPreference(key: String, defaultValue: () -> String = { "" }): MutableObservable<String> =
        Preference(key, { getString(key, null) ?: defaultValue() }) { putString(key, it) }

    /** null is stored by removing the key. */
    fun stringOptPreference(key: String): MutableObservable<String?> =
        Preference(key, { getString(key, null) }) { if (it == null) remove(key) else putString(key, it) }

    fun stringSetPreference(key: String): MutableObservable<Set<String>> =
        Preference(key, { getStringSet(key, null)?.toSet() ?: emptySet() }) { putStringSet(key, it.toSet()) }

    fun intPreference(key: String, defaultValue: () -> Int): MutableObservable<Int> =
        Preference(key, { if (contains(key)) getInt(key, 0) else defaultValue() }) { putInt(key, it) }

    fun longPreference(key: String, defaultValue: () -> Long): MutableObservable<Long> =
        Preference(key, { if (contains(key)) getLong(key, 0L) else defaultValue() }) { putLong(key, it) }

    fun booleanPreference(key: String, defaultValue: () -> Boolean = { false }): MutableObservable<Boolean> =
        Preference(key, { if (contains(key)) getBoolean(key, false) else defaultValue() }) { putBoolean(key, it) }

    /**
     * Reads the stored value on every read; a write stores it (apply) and tells the subscribers
     * when it changed. Writes to the same key made elsewhere (another observable on the key) are
     * told too, through the preferences' change listener.
     */
    private inner class Preference<T>(
        private val key: String,
        private val read: SharedPreferences.() -> T,
        private val write: SharedPreferences.Editor.(T) -> Unit
    ) : MutableObservable<T>() {
        private var last: T = preferences.read()

        // SharedPreferences keeps its listeners weakly; this field keeps it alive.
        private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (changedKey == key || changedKey == null) changed(preferences.read())
        }

        init {
            preferences.registerOnSharedPreferenceChangeListener(listener)
        }

        override var value: T
            get() = preferences.read()
            set(newValue) {
                preferences.edit().apply { write(newValue) }.apply()
                changed(newValue)
            }

        private fun changed(newValue: T) {
            val isChange = synchronized(lock) {
                (newValue != last).also { if (it) last = newValue }
            }
            if (isChange) notifyListeners(newValue)
        }
    }
}
