/*
 * Reads the top-level layout specification from JSON. Each named field is turned into a typed
 * array, map or node through the Gson context, and the results are assembled into one
 * LayoutSpecification. Unlike the other deserializers here, most failures do not propagate. A null
 * element, a non-object, a disabled flag or any exception while reading fields all yield null, and
 * the last three are logged. Only a missing context throws, because that check sits before the try
 * block.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import fi.selbenix.common.Log
import java.lang.reflect.Type

internal class LayoutSpecificationDeserializer : JsonDeserializer<LayoutSpecification> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LayoutSpecification? {
        if (json == null) return null
        if (context == null) throw JsonParseException("Context must not be null")
        if (json !is JsonObject) {
            Log.error("Expected a JSON object for LayoutSepcification, got $json")
            return null
        }

        try {
            // "enable" is read first, so a disabled specification skips every other field. For
            // example, {"enable": false, "colors": "bad"} returns null without touching "colors".
            val isEnabled = context.deserialize<Boolean>(json["enable"], Boolean::class.java)
            if (!isEnabled) {
                Log.info("LayoutSpecification.enable was false, returning null")
                return null
            }

            // Arrays are requested as array classes, which keep their element type at runtime, and
            // are turned into lists when the result is built.
            val articleLayouts = context.deserialize<Array<ItemLayout>>(json["articleLayouts"], Array<ItemLayout>::class.java)
            val fragmentLayouts = context.deserialize<Array<FragmentLayout>>(json["fragmentLayouts"], Array<FragmentLayout>::class.java)
            val ignoreArticles = context.deserialize<ExpressionTreeNode>(json["ignoreArticles"], ExpressionTreeNode::class.java)
            val titleLayouts = context.deserialize<Array<ItemLayout>>(json["titleLayouts"], Array<ItemLayout>::class.java)
            val bannerLayouts = context.deserialize<Array<ItemLayout>>(json["bannerLayouts"], Array<ItemLayout>::class.java)
            val colors = context.deserialize<Array<LayoutColor>>(json["colors"], Array<LayoutColor>::class.java)
            val fonts = context.deserialize<Array<FontFamily>>(json["fonts"], Array<FontFamily>::class.java)
            // Generic maps and lists need TypeToken.getParameterized because a plain class literal
            // carries no type arguments, and without them Gson could not know to build TextStyle
            // values.
            val textStylesType = TypeToken.getParameterized(HashMap::class.java, String::class.java, TextStyle::class.java).type
            val textStyles = context.deserialize<HashMap<String, TextStyle>>(json["textStyles"], textStylesType)
            val dateFormatListType = TypeToken.getParameterized(ArrayList::class.java, ConditionalDateFormat::class.java).type
            // Describes HashMap<String, ArrayList<ConditionalDateFormat>>, so each name maps to a
            // list of formats. This map is passed on directly, without the toMap call used for
            // textStyles.
            val conditionalDateFormatsType = TypeToken.getParameterized(HashMap::class.java, String::class.java, dateFormatListType).type
            val dateFormats = context.deserialize<HashMap<String, ArrayList<ConditionalDateFormat>>>(
                json["conditionalDateFormats"],
                conditionalDateFormatsType,
            )

            val screenLayouts = context.deserialize<Array<ScreenLayout>>(json["screenLayouts"], Array<ScreenLayout>::class.java)
            val bindings = context.deserialize<Array<ConditionalBindings>>(json["bindings"], Array<ConditionalBindings>::class.java)
            val layoutModifiers = context.deserialize<LayoutModifiers>(json["layoutModifiers"], LayoutModifiers::class.java)

            // Describes a list of maps, each mapping String names to Template values.
            val templatesType = TypeToken.getParameterized(
                ArrayList::class.java,
                TypeToken.getParameterized(HashMap::class.java, String::class.java, Template::class.java).type,
            ).type
            val templates = context.deserialize<ArrayList<HashMap<String, Template>>>(json["templates"], templatesType)

            return LayoutSpecification(
                isEnabled,
                articleLayouts.toList(),
                fragmentLayouts.toList(),
                ignoreArticles,
                titleLayouts.toList(),
                bannerLayouts.toList(),
                colors.toList(),
                fonts.toList(),
                textStyles.toMap(),
                dateFormats,
                screenLayouts.toList(),
                bindings.toList(),
                layoutModifiers,
                templates.toList(),
            )
        } catch (e: Exception) {
            // A failure in any field above, including one thrown by a nested deserializer, ends
            // here, so one bad field discards the whole specification.
            Log.warn("Caught an error parsing LayoutSpecification")
            Log.warn(e)
            return null
        }
    }
}
