/*
 * Converts FeaturePage to and from JSON with Moshi, field by field. fromJson keeps one nullable
 * local per property, fills it as keys appear in any order, and after endObject checks the
 * required properties and applies the topBarWidgets default. toJson passes all six properties to
 * the writer in a fixed order.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget

/**
 * Reads and writes FeaturePage. description and splitTestVariant may be null or absent; an absent
 * topBarWidgets gives an empty list; name, id and featureType are required.
 */
class FeaturePageJsonAdapter(moshi: Moshi) : JsonAdapter<FeaturePage>() {
    /**
     * A key's position in this list is what selectName returns in fromJson: 0 name, 1 description,
     * 2 id, 3 topBarWidgets, 4 splitTestVariant, 5 featureType. Reordering the list means
     * renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "id",
            "topBarWidgets", "splitTestVariant", "featureType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Shared by description and splitTestVariant; unlike with stringAdapter, a JSON null passes
     * through as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    private val listOfTopBarWidgetAdapter: JsonAdapter<List<TopBarWidget>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TopBarWidget::class.java), emptySet(),
                "topBarWidgets")

    private val featureTypeAdapter: JsonAdapter<FeatureType> =
        moshi.adapter(FeatureType::class.java, emptySet(), "featureType")

    override fun toString(): String = "GeneratedJsonAdapter(FeaturePage)"

    override fun fromJson(reader: JsonReader): FeaturePage {
        var name: String? = null
        var description: String? = null
        var id: String? = null
        var topBarWidgets: List<TopBarWidget>? = null
        var splitTestVariant: String? = null
        var featureType: FeatureType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                // There is no null check, so an explicit null and an absent key both leave
                // description null.
                1 -> description = nullableStringAdapter.fromJson(reader)
                2 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // An explicit null list throws; only an absent key falls back to the empty list
                // below.
                3 -> topBarWidgets = listOfTopBarWidgetAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("topBarWidgets", "topBarWidgets", reader)
                4 -> splitTestVariant = nullableStringAdapter.fromJson(reader)
                5 -> featureType = featureTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("featureType", "featureType", reader)
                -1 -> {
                    // Unknown keys are skipped together with their value, so extra fields in a
                    // page object are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object with only name, id and featureType gives null description and
        // splitTestVariant and empty topBarWidgets. The same object without id throws
        // missingProperty for id.
        return FeaturePage(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            description = description,
            id = id ?: throw Util.missingProperty("id", "id", reader),
            topBarWidgets = topBarWidgets ?: emptyList(),
            splitTestVariant = splitTestVariant,
            featureType = featureType ?: throw Util.missingProperty("featureType", "featureType", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FeaturePage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("topBarWidgets")
        listOfTopBarWidgetAdapter.toJson(writer, value.topBarWidgets)
        writer.name("splitTestVariant")
        nullableStringAdapter.toJson(writer, value.splitTestVariant)
        writer.name("featureType")
        featureTypeAdapter.toJson(writer, value.featureType)
        writer.endObject()
    }
}
