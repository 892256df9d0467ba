/*
 * Turns a JSON object into either an inline colour-variant value or a list of reference strings,
 * choosing the form by which key is present; the nested variants are handed back to the Gson
 * context to parse.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import fi.selbenix.common.arrayWithName
import fi.selbenix.common.getStringValueOrNull
import java.lang.reflect.Type

internal class ColorVariantsOrReferenceDeserializer : JsonDeserializer<ColorVariantsOrReference> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext?): ColorVariantsOrReference {
        if (context == null) throw JsonParseException("Context required")
        if (json !is JsonObject) throw JsonParseException("Expected a JSON object for ColorVariantsOrReference, got $json")

        // "value" is checked before "ref", so an object holding both becomes a Value and its "ref"
        // list is never read.
        json["value"]?.let {
            val variants = context.deserialize<ColorVariants>(it, ColorVariants::class.java)
            return ColorVariantsOrReference.Value(variants)
        }
        json.arrayWithName("ref")?.let { refs ->
            return ColorVariantsOrReference.Ref(
                refs.map {
                    // Any non-string entry, such as a number, fails the whole object instead of
                    // being skipped.
                    it.getStringValueOrNull() ?: throw JsonParseException("ColorReference values must be strings, was $it")
                }
            )
        }
        throw JsonParseException("Unrecognized ColorVariantsOrReference value $json")
    }
}
