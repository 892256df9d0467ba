/*
 * Turns a JSON object into a FeedPage and back, one field at a time, through type adapters that it
 * takes from the Moshi instance once, at construction. fromJson reads keys in any order into
 * nullable locals. It checks the required ones only after the whole object has been read, then
 * calls the FeedPage constructor. toJson writes all nine keys in a fixed order. The fields are all
 * vals set at construction, so one instance can serve many reads and writes.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedType
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget

/**
 * Reads and writes FeedPage. description, splitTestVariant and articleImpressionSource may be null
 * or absent; an absent topBarWidgets or onboardingCardStack gives an empty list; every other field
 * is required.
 */
class FeedPageJsonAdapter(moshi: Moshi) : JsonAdapter<FeedPage>() {
    /**
     * selectName returns the index of a key in this list, so the order here must match the
     * branches 0 to 8 in fromJson; a key not in the list yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "id",
            "topBarWidgets", "splitTestVariant", "feedType", "url", "articleImpressionSource",
            "onboardingCardStack")

    /**
     * One adapter serves name, id and url; the "name" label only names the first field that asked
     * for it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    /**
     * Types.newParameterizedType keeps the element type, so Moshi can pick the TopBarWidget
     * adapter for each array item.
     */
    private val listOfTopBarWidgetAdapter: JsonAdapter<List<TopBarWidget>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TopBarWidget::class.java), emptySet(),
                "topBarWidgets")

    private val feedTypeAdapter: JsonAdapter<FeedType> = moshi.adapter(FeedType::class.java, emptySet(), "feedType")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
                "onboardingCardStack")

    override fun toString(): String = "GeneratedJsonAdapter(FeedPage)"

    override fun fromJson(reader: JsonReader): FeedPage {
        // A null local means the key has not been seen yet; a key that appears twice keeps its
        // last value.
        var name: String? = null
        var description: String? = null
        var id: String? = null
        var topBarWidgets: List<TopBarWidget>? = null
        var splitTestVariant: String? = null
        var feedType: FeedType? = null
        var url: String? = null
        var articleImpressionSource: String? = null
        var onboardingCardStack: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A required key that is present with a JSON null fails here, at once, whereas a
                // missing one fails only after endObject.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> description = nullableStringAdapter.fromJson(reader)
                2 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // An explicit null for topBarWidgets throws, even though leaving the key out
                // yields an empty list.
                3 -> topBarWidgets = listOfTopBarWidgetAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("topBarWidgets", "topBarWidgets", reader)
                4 -> splitTestVariant = nullableStringAdapter.fromJson(reader)
                5 -> feedType = feedTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("feedType", "feedType", reader)
                6 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                7 -> articleImpressionSource = nullableStringAdapter.fromJson(reader)
                8 -> onboardingCardStack = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("onboardingCardStack", "onboardingCardStack", reader)
                -1 -> {
                    // selectName does not consume an unknown name, so both the name and its value
                    // are skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object with name, id, feedType and url but no other keys gives empty
        // topBarWidgets and onboardingCardStack and null for the three optional strings.
        return FeedPage(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            description = description,
            id = id ?: throw Util.missingProperty("id", "id", reader),
            topBarWidgets = topBarWidgets ?: emptyList(),
            splitTestVariant = splitTestVariant,
            feedType = feedType ?: throw Util.missingProperty("feedType", "feedType", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            articleImpressionSource = articleImpressionSource,
            onboardingCardStack = onboardingCardStack ?: emptyList()
        )
    }

    override fun toJson(writer: JsonWriter, value: FeedPage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        // Null optional fields go to the writer as nulls; a JsonWriter drops a null name and value
        // unless serializeNulls is set.
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("topBarWidgets")
        listOfTopBarWidgetAdapter.toJson(writer, value.topBarWidgets)
        writer.name("splitTestVariant")
        nullableStringAdapter.toJson(writer, value.splitTestVariant)
        writer.name("feedType")
        feedTypeAdapter.toJson(writer, value.feedType)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("articleImpressionSource")
        nullableStringAdapter.toJson(writer, value.articleImpressionSource)
        writer.name("onboardingCardStack")
        listOfStringAdapter.toJson(writer, value.onboardingCardStack)
        writer.endObject()
    }
}
