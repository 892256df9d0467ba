/*
 * Reads and writes JSON strings with Moshi and passes JSON nulls through as null. On devices below
 * API 23, every soft hyphen (U+00AD) is removed from strings that are read; strings that are
 * written are never changed.
 */
package com.fenravo.android.extensions

import android.os.Build
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Type

/**
 * Moshi [JsonAdapter] for strings that strips soft-hyphens when running below API level 23.
 */
internal object StringJsonAdapter : JsonAdapter<String>() {
    val type: Type = object : TypeToken<String>() {}.type

    override fun toJson(writer: JsonWriter, value: String?) {
        writer.value(value)
    }

    /**
     * The token is peeked first so that a JSON null returns null instead of making nextString
     * fail.
     */
    override fun fromJson(reader: JsonReader): String? = (if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextString())
        ?.let { json ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) json
            else json.replace("\u00AD", "")
        }
}
