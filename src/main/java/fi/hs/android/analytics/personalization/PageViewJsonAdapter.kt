/*
 * Converts PageView records to and from JSON objects with Moshi, mapping each Kotlin property to a
 * fixed JSON key, some of which are spelled differently (profileId as "profileID", articleId as
 * "articleID", visitId as "visitID"). One per-type delegate adapter is built up front and shared
 * by both directions. fromJson reads fields in any order into local variables and only builds the
 * PageView after the object ends, so required fields can be checked at once. toJson writes every
 * property in one fixed order.
 */
package fi.hs.android.analytics.personalization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Required keys are brand, profileID, source, platform, deviceTime, url and referrer; the rest may
 * be absent or null.
 */
class PageViewJsonAdapter(moshi: Moshi) : JsonAdapter<PageView>() {
    /**
     * The position of each name here is the index that selectName returns, so the numbered
     * branches in fromJson depend on this exact order: inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("brand", "profileID", "source",
            "platform", "deviceTime", "articleID", "nodeId", "tagId", "url", "hasAccessToArticle",
            "referrer", "resourceType", "county", "city", "testGroup", "subscriptions", "loggedIn",
            "viewportSize", "visitID", "consent")

    /**
     * Shared by all seven required string fields; a JSON null read through it comes back as null,
     * and each caller turns that into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "brand")

    /**
     * Long::class.java is the primitive long type, so this adapter is for the one required numeric
     * field.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "deviceTime")

    /**
     * javaObjectType asks for the boxed java.lang.Long, whose adapter accepts JSON null;
     * articleID, nodeId and tagId all use it.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "articleId")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasAccessToArticle")

    /**
     * Same String class as stringAdapter, but the callers keep a null result instead of rejecting
     * it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "resourceType")

    /**
     * Used for both subscriptions and consent; the whole list may be null.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "subscriptions")

    /**
     * Gives a readable name when the adapter appears in logs or error messages.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("PageView").append(')')
    }

    /**
     * Streams one JSON object into locals, then builds the PageView; throws if a required key is
     * missing or explicitly null.
     */
    override fun fromJson(reader: JsonReader): PageView {
        // Null here means "not seen yet"; after the loop this is what tells a missing required key
        // from a present one.
        var brand: String? = null
        var profileId: String? = null
        var source: String? = null
        var platform: String? = null
        var deviceTime: Long? = null
        var articleId: Long? = null
        var nodeId: Long? = null
        var tagId: Long? = null
        var url: String? = null
        var hasAccessToArticle: Boolean? = null
        var referrer: String? = null
        var resourceType: String? = null
        var county: String? = null
        var city: String? = null
        var testGroup: String? = null
        var subscriptions: List<String>? = null
        var loggedIn: Boolean? = null
        var viewportSize: String? = null
        var visitId: String? = null
        var consent: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Matches the next key against options without allocating a string and returns its
            // index, or -1 for an unknown key. If a key appears twice, the later value overwrites
            // the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit "brand": null fails here, at the key, rather than later as a
                    // missing property.
                    brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand",
                            "brand", reader)
                }
                1 -> {
                    profileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "profileId", "profileID", reader)
                }
                2 -> {
                    source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
                            "source", reader)
                }
                3 -> {
                    platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "platform", "platform", reader)
                }
                4 -> {
                    deviceTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceTime", "deviceTime", reader)
                }
                5 -> {
                    // For optional fields an explicit null and an absent key both end up as null
                    // in the PageView.
                    articleId = nullableLongAdapter.fromJson(reader)
                }
                6 -> {
                    nodeId = nullableLongAdapter.fromJson(reader)
                }
                7 -> {
                    tagId = nullableLongAdapter.fromJson(reader)
                }
                8 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url",
                            "url", reader)
                }
                9 -> {
                    hasAccessToArticle = nullableBooleanAdapter.fromJson(reader)
                }
                10 -> {
                    referrer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "referrer", "referrer", reader)
                }
                11 -> {
                    resourceType = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    county = nullableStringAdapter.fromJson(reader)
                }
                13 -> {
                    city = nullableStringAdapter.fromJson(reader)
                }
                14 -> {
                    testGroup = nullableStringAdapter.fromJson(reader)
                }
                15 -> {
                    subscriptions = nullableListOfStringAdapter.fromJson(reader)
                }
                16 -> {
                    loggedIn = nullableBooleanAdapter.fromJson(reader)
                }
                17 -> {
                    viewportSize = nullableStringAdapter.fromJson(reader)
                }
                18 -> {
                    visitId = nullableStringAdapter.fromJson(reader)
                }
                19 -> {
                    consent = nullableListOfStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName only drops the key; the value is still in the stream and must be
                    // skipped too, or the next selectName would read it as a name.
                    reader.skipValue()
                }
            }
        }
        // Confirms the object is closed before the required-field checks, so a malformed object
        // fails first.
        reader.endObject()
        // Each required local that is still null means its key never appeared, e.g. an object
        // without "url" throws a missing-property error naming both url and its JSON key.
        return PageView(
                brand = brand ?: throw Util.missingProperty("brand", "brand", reader),
                profileId = profileId ?: throw Util.missingProperty("profileId", "profileID",
                reader),
                source = source ?: throw Util.missingProperty("source", "source", reader),
                platform = platform ?: throw Util.missingProperty("platform", "platform", reader),
                deviceTime = deviceTime ?: throw Util.missingProperty("deviceTime", "deviceTime",
                reader),
                articleId = articleId,
                nodeId = nodeId,
                tagId = tagId,
                url = url ?: throw Util.missingProperty("url", "url", reader),
                hasAccessToArticle = hasAccessToArticle,
                referrer = referrer ?: throw Util.missingProperty("referrer", "referrer", reader),
                resourceType = resourceType,
                county = county,
                city = city,
                testGroup = testGroup,
                subscriptions = subscriptions,
                loggedIn = loggedIn,
                viewportSize = viewportSize,
                visitId = visitId,
                consent = consent
                )
    }

    /**
     * Writes one object with all twenty keys in a fixed order; it does not accept a null PageView.
     */
    override fun toJson(writer: JsonWriter, value: PageView?) {
        // The adapter cannot write a top-level null itself; wrapping it with nullSafe() handles
        // that case before this method is reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Keys are written in the same order as options, though the reader does not depend on key
        // order.
        writer.beginObject()
        writer.name("brand")
        stringAdapter.toJson(writer, value.brand)
        // The JSON key keeps its own spelling ("profileID"), which must match the name in options
        // for the value to read back.
        writer.name("profileID")
        stringAdapter.toJson(writer, value.profileId)
        writer.name("source")
        stringAdapter.toJson(writer, value.source)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("deviceTime")
        longAdapter.toJson(writer, value.deviceTime)
        writer.name("articleID")
        // Null optional values are passed to the writer as nulls; whether the key then appears
        // depends on the writer's serializeNulls setting.
        nullableLongAdapter.toJson(writer, value.articleId)
        writer.name("nodeId")
        nullableLongAdapter.toJson(writer, value.nodeId)
        writer.name("tagId")
        nullableLongAdapter.toJson(writer, value.tagId)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("hasAccessToArticle")
        nullableBooleanAdapter.toJson(writer, value.hasAccessToArticle)
        writer.name("referrer")
        stringAdapter.toJson(writer, value.referrer)
        writer.name("resourceType")
        nullableStringAdapter.toJson(writer, value.resourceType)
        writer.name("county")
        nullableStringAdapter.toJson(writer, value.county)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value.city)
        writer.name("testGroup")
        nullableStringAdapter.toJson(writer, value.testGroup)
        writer.name("subscriptions")
        nullableListOfStringAdapter.toJson(writer, value.subscriptions)
        writer.name("loggedIn")
        nullableBooleanAdapter.toJson(writer, value.loggedIn)
        writer.name("viewportSize")
        nullableStringAdapter.toJson(writer, value.viewportSize)
        writer.name("visitID")
        nullableStringAdapter.toJson(writer, value.visitId)
        writer.name("consent")
        nullableListOfStringAdapter.toJson(writer, value.consent)
        writer.endObject()
    }
}
