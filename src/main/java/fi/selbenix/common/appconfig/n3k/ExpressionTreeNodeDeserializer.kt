/*
 * Builds an expression tree from JSON, where each node is either an atom or a binary operation
 * whose two operands are themselves nodes. Operands go back through the Gson context as
 * ExpressionTreeNode, so nested operations are parsed depth-first, with the whole first operand
 * finished before the second starts. Each shape must be a JSON object, and any malformed level
 * fails the whole tree.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type

internal class ExpressionTreeNodeDeserializer : JsonDeserializer<ExpressionTreeNode> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext?): ExpressionTreeNode {
        if (context == null) throw JsonParseException("Context required")
        if (json !is JsonObject) throw JsonParseException("Expected a JSON object for ExpressionTreeNode, got $json")

        if (json.has("atom")) {
            // The whole object, not the "atom" child, is handed on as the Atom type, so Atom's own
            // mapping sees the "atom" key. "atom" wins if "operation" is also present.
            return context.deserialize(json, ExpressionTreeNode.Atom::class.java)
        } else if (json.has("operation")) {
            val operationElement = json.get("operation")
            if (!operationElement.isJsonObject) throw JsonParseException("Expected a JSON object for operation")
            val operation = operationElement.asJsonObject

            if (!operation.has("operator") || !operation.has("operands")) {
                throw JsonParseException("Expected operator and operands for operation $operation")
            }
            val operator = context.deserialize<ExpressionOperator>(operation.get("operator"), ExpressionOperator::class.java)
            val operandsElement = operation.get("operands")

            if (!operandsElement.isJsonArray) {
                throw JsonParseException("Expected an array of operands, got $operandsElement")
            }
            val operands = operandsElement.asJsonArray

            // Arrays of three or more pass this check, but only elements 0 and 1 are read below.
            // For example, [a, b, c] yields Operation(operator, a, b).
            if (operands.size() < 2) {
                throw JsonParseException("Expected two operands, got $operands")
            }
            val first = context.deserialize<ExpressionTreeNode>(operands[0], ExpressionTreeNode::class.java)
            val second = context.deserialize<ExpressionTreeNode>(operands[1], ExpressionTreeNode::class.java)

            return ExpressionTreeNode.Operation(operator, first, second)
        }
        throw JsonParseException("Unrecognized ExpressionTreeNode type")
    }
}
