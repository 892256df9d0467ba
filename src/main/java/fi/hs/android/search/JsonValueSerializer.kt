/*
 * Turns any value into a JSON string with the given Moshi adapter, and ignores the key.
 */
package fi.hs.android.search

import com.squareup.moshi.JsonAdapter

class JsonValueSerializer(private val adapter: JsonAdapter<Any>) : (String, Any) -> String {
    override fun invoke(key: String, value: Any): String = adapter.toJson(value)
}
