package com.fenravo.android.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * A JSON Adapter that returns the defaultValue when parsing runs into a type mismatch.
 *
 * This is useful when parsing untrusted input - for example, if the API returns a list of elements
 * but one is of an invalid type, this can help keep the parser working where it can.
 */
internal class DefaultOnDataMismatchAdapter<T>(
    private val delegate: JsonAdapter<T>,
    private val defaultValue: T
) : JsonAdapter<T>() {

    /**
     * Returns the value of the delegate adapter. If that value is null, then uses the default
     * value. However, if the default value is also null, this function returns it and passes it
     * to the parsers (resulting in a parsed null).
     *
     * When the delegate throws a JsonDataException (that is, the data provided is incompatible with
     * the type), this function ignores the exception and returns the default value.
     */
    override fun fromJson(reader: JsonReader): T? {
        // Captured before reading so a failure can be checked for whether the reader moved past
        // the bad element.
        val currentPath = reader.path

        val parsedValue = try {
            delegate.fromJson(reader)
        } catch (exception: JsonDataException) {
            // Exception is for type mismatches typically.

            // Sometimes, the exception is thrown _before_ the path is updated - in that case, we
            // should consume the element the reader is at currently via skipValue().
            if (currentPath == reader.path) {
                // Without this, the unread element stays under the reader and the enclosing
                // adapter misreads it as the next token.
                reader.skipValue()
            }
            null
        }

        // A JSON null and a type mismatch both give [defaultValue]; any parsed non-null value
        // wins.
        return parsedValue ?: defaultValue
    }

    /**
     * Calls [toJson] on the delegate - the value is passed unchanged.
     */
    override fun toJson(writer: JsonWriter, value: T?) {
        // No defaulting on write: a null value goes to the delegate as is.
        delegate.toJson(writer, value)
    }

    companion object
}
