/*
 * Reads a padding amount either as a fixed number with a unit or as an expression tree. The form
 * is chosen by whether the object has a "value" object or an "expression" key, checked in that
 * order, and anything else is rejected.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import fi.selbenix.common.objectWithName
import java.lang.reflect.Type

internal class ParsedPaddingDeserializer : JsonDeserializer<ParsedPadding> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext?): ParsedPadding {
        if (json == null) throw JsonParseException("Can't parse null")
        if (context == null) throw JsonParseException("Context required")
        if (json !is JsonObject) throw JsonParseException("Expected a JSON object for ParsedPadding, got $json")

        json.objectWithName("value")?.let { padding ->
            val amount = context.deserialize<Double>(padding["v"], Double::class.java)
            val unit = context.deserialize<SizeUnit>(padding["u"], SizeUnit::class.java)

            return ParsedPadding.Value(amount, unit)
        }

        // "expression" is fetched with a plain get, so the shape of its content is checked only
        // when it is parsed as an ExpressionTreeNode.
        json["expression"]?.let { expression ->
            val expressionNode = context.deserialize<ExpressionTreeNode>(expression, ExpressionTreeNode::class.java)

            return ParsedPadding.Expression(expressionNode)
        }

        throw JsonParseException("Unrecognized ParsedPadding type $json")
    }
}
