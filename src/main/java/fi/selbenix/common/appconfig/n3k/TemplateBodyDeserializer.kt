/*
 * Turns a JSON object into one of two TemplateBody variants, picked by which key it carries. A
 * textStyle key produces a TextStyle body built from a TextStyleTemplate. Failing that, an
 * expression key produces an Expression body built from an ExpressionTreeNode. Nested values are
 * deserialized through the supplied context, so any adapters registered for those types apply.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type

internal class TemplateBodyDeserializer : JsonDeserializer<TemplateBody> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TemplateBody {
        // The context is needed to deserialize the nested value, so a call without one cannot
        // proceed.
        if (context == null) {
            throw JsonParseException("Context required")
        }

        // Arrays, primitives, JSON null and a missing element all fail here.
        if (json !is JsonObject) {
            throw JsonParseException("Expected a JSON object for TemplateBody, got $json")
        }

        val textStyle = json.get("textStyle")

        // Only the presence of a key is checked, so an object holding both keys becomes TextStyle
        // and its expression is ignored.
        if (textStyle == null) {
          val expression = json.get("expression")

          if (expression == null) {
            throw JsonParseException("Unrecognized TemplateBody type $json")
          } else {
                  return TemplateBody.Expression(context.deserialize(expression, ExpressionTreeNode::class.java))
          }
        } else {
                return TemplateBody.TextStyle(context.deserialize(textStyle, TextStyleTemplate::class.java))
        }
    }
}
