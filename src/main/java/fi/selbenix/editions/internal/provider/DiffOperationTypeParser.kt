/*
 * Turns a Gson string value into a diff operation type: "+" gives ADD, "-" gives REMOVE, and any
 * other value throws.
 */
package fi.selbenix.editions.internal.provider

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class DiffOperationTypeParser : JsonDeserializer<DiffOperationType> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DiffOperationType {
        // A null element throws here; Gson's asString also throws for non-primitive elements.
        val operation = json?.asString ?: throw Exception("could not get operation")
        return when (operation) {
            "+" -> DiffOperationType.ADD
            "-" -> DiffOperationType.REMOVE
            else -> {
                throw  Exception("operation not permited")
            }
        }
    }
}
