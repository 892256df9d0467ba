package fi.hs.android.database.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps each entry as a string in the shared preferences file of the given name.
 */
class PreferenceStorage(context: Context, name: String) : Storage<String> {

    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun set(id: String, data: String) = preferences.edit().putString(id, data).apply()

    override fun get(id: String, callback: (String?) -> Unit) = callback(preferences.getString(id, null))

    override fun remove(id: String) = preferences.edit().remove(id).apply()

    override fun removeAll() = preferences.edit().clear().apply()
}
