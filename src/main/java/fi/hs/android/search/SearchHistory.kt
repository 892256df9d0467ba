package fi.hs.android.search

import android.content.Context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

/**
 * The user's earlier search queries, newest first, kept in the default shared preferences as a
 * JSON list. A repeated query moves to the top instead of appearing twice.
 */
class SearchHistory(context: Context) {
    private val adapter: JsonAdapter<List<String>> =
        Moshi.Builder().build().adapter(Types.newParameterizedType(List::class.java, String::class.java))

    private val preference: MutableObservable<String> =
        ObservablePreferenceFactory.createWithDefaultSharedPreferencesName(context)
            .stringPreference(PREFERENCE_KEY) { "[]" }

    val observable: Observable<List<String>> =
        preference.map { json -> runCatching { adapter.fromJson(json) }.getOrNull().orEmpty() }

    val value: List<String>
        get() = observable.value

    fun add(query: String) {
        preference.value = adapter.toJson((listOf(query) + value.filter { it != query }).take(MAX_SIZE))
    }

    fun clear() {
        preference.value = adapter.toJson(emptyList())
    }

    private companion object {
        const val PREFERENCE_KEY = "fi.hs.android.search.history"
        const val MAX_SIZE = 10
    }
}
