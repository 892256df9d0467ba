/*
 * Reads an ElementPadding from a JSON object that names one of three shapes, "single",
 * "directional" or "all", and builds each side's ParsedPadding through the Gson context so that
 * the ParsedPadding rules apply to every side. The keys are tried in that fixed order and the
 * first one present decides the result, so later keys in the same object are ignored. An object
 * with none of them is rejected.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import fi.selbenix.common.objectWithName
import fi.selbenix.common.tryObjectWithName
import java.lang.reflect.Type

internal class ElementPaddingDeserializer : JsonDeserializer<ElementPadding> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext?): ElementPadding {
        if (json == null) throw JsonParseException("Can't parse null")
        if (context == null) throw JsonParseException("Context required")
        if (json !is JsonObject) throw JsonParseException("Expected a JSON object for ElementPadding, got $json")

        json.objectWithName("single")?.let { single ->
            val padding = context.deserialize<ParsedPadding>(single, ParsedPadding::class.java)
            return ElementPadding.Single(padding)
        }
        json.objectWithName("directional")?.let { directional ->
            val verticalObject = directional.tryObjectWithName("v")
            val horizontalObject = directional.tryObjectWithName("h")
            val vertical = context.deserialize<ParsedPadding>(verticalObject, ParsedPadding::class.java)
            val horizontal = context.deserialize<ParsedPadding>(horizontalObject, ParsedPadding::class.java)
            return ElementPadding.Directional(vertical, horizontal)
        }
        json.objectWithName("all")?.let { all ->
            val top = context.deserialize<ParsedPadding>(all.tryObjectWithName("t"), ParsedPadding::class.java)
            val right = context.deserialize<ParsedPadding>(all.tryObjectWithName("r"), ParsedPadding::class.java)
            val bottom = context.deserialize<ParsedPadding>(all.tryObjectWithName("b"), ParsedPadding::class.java)
            val left = context.deserialize<ParsedPadding>(all.tryObjectWithName("l"), ParsedPadding::class.java)

            return ElementPadding.AllSides(top, right, bottom, left)
        }
        throw JsonParseException("Unrecognized ElementPadding type $json")
    }
}
