/*
 * Maps a JSON object to one LayoutNode variant by finding the key that names the variant. That
 * key's value is then deserialized through the Gson context as the matching node type and wrapped
 * in the variant. Keys are tried in a fixed order: styling, container, text, foreach, fragment,
 * image, rectangle, spacer. The first one present wins, so any further keys in the object are
 * ignored.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type

internal class LayoutNodeDeserializer : JsonDeserializer<LayoutNode> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext?): LayoutNode {
        if (context == null) throw JsonParseException("Context required")
        if (json !is JsonObject) throw JsonParseException("Expected a JSON object for LayoutNode, got $json")

        json["styling"]?.let { styling ->
            val content = context.deserialize<StylingContentNode>(styling, StylingContentNode::class.java)
            return LayoutNode.StylingContent(content)
        }
        json["container"]?.let { container ->
            val content = context.deserialize<ContainerContentNode>(container, ContainerContentNode::class.java)
            return LayoutNode.ContainerContent(content)
        }
        json["text"]?.let { text ->
            val textNode = context.deserialize<TextNode>(text, TextNode::class.java)
            return LayoutNode.Text(textNode)
        }
        // The lower-case "foreach" key maps to ForEachNode, whose content, includeIf and source
        // fields are filled by whatever mapping the context has for that class.
        json["foreach"]?.let { foreach ->
            val forEach = context.deserialize<ForEachNode>(foreach, ForEachNode::class.java)
            return LayoutNode.ForEach(forEach)
        }
        json["fragment"]?.let { fragment ->
            val fragmentNode = context.deserialize<FragmentNode>(fragment, FragmentNode::class.java)
            return LayoutNode.Fragment(fragmentNode)
        }
        json["image"]?.let { image ->
            val imageNode = context.deserialize<ImageNode>(image, ImageNode::class.java)
            return LayoutNode.Image(imageNode)
        }
        json["rectangle"]?.let { rectangle ->
            val rectangleNode = context.deserialize<RectangleNode>(rectangle, RectangleNode::class.java)
            return LayoutNode.Rectangle(rectangleNode)
        }
        // Spacer carries no data, so whatever the "spacer" key holds, such as true or an empty
        // object, is never read.
        json["spacer"]?.let {
            return LayoutNode.Spacer
        }
        // Reaching here means none of the eight keys was present.
        throw JsonParseException("Unrecognized LayoutNode type $json")
    }
}
