/*
 * Converts LinkModel to and from JSON with Moshi, handing each field to a per-type adapter that is
 * obtained once from the Moshi instance. Reading matches each name against a fixed options list
 * and collects the values into locals. A bit mask records which parameters with defaults were
 * present. When both were present, the plain constructor is called; otherwise a default-argument
 * constructor is looked up by reflection once, cached, and given the mask so Kotlin fills in the
 * missing defaults. Writing always emits all nine names in a fixed order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class LinkModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LinkModel>() {
    /**
     * The order of these names fixes the indices that selectName returns, so it must match the
     * branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "date",
        "mainHeader", "storyLogo", "picture", "paidType", "showPaywall", "sectionName",
        "sectionTheme")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "date")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "storyLogo")

    private val nullableBoaPictureModelAdapter: JsonAdapter<BoaPictureModel?> =
        moshi.adapter(BoaPictureModel::class.java, emptySet(), "picture")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "showPaywall")

    /**
     * Default-argument constructor, looked up by reflection when first needed and then cached;
     * volatile so that a value stored by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<LinkModel>? = null

    /**
     * Capacity 31 is the exact length of GeneratedJsonAdapter(LinkModel).
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("LinkModel").append(')')
    }

    override fun fromJson(reader: JsonReader): LinkModel {
        // False is only a placeholder: if the name never appears, mask bit 6 stays set and the
        // constructor uses its default of true instead.
        var showPaywall: Boolean? = false
        return reader.run {
            beginObject()
            var id: String? = null
            var date: Long? = null
            var mainHeader: String? = null
            var storyLogo: String? = null
            var picture: BoaPictureModel? = null
            var paidType: String? = null
            var sectionName: String? = null
            var sectionTheme: String? = null
            // All bits set means every parameter with a default is still missing; bit 4 (picture)
            // and bit 6 (showPaywall) are the positions of those parameters, and each is cleared
            // when its name is read.
            var mask = 0xffffffff.toInt()
            while (hasNext()) {
                when (selectName(this@LinkModelJsonAdapter.options)) {
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                    0 -> {
                        // Required field: an explicit JSON null fails here with unexpectedNull,
                        // while an absent name is caught later by missingProperty.
                        id = this@LinkModelJsonAdapter.stringAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull("id", "id", this)
                    }
                    1 -> {
                        date = this@LinkModelJsonAdapter.longAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull("date", "date", this)
                    }
                    2 -> {
                        mainHeader = this@LinkModelJsonAdapter.stringAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull("mainHeader", "mainHeader", this)
                    }
                    3 -> storyLogo = this@LinkModelJsonAdapter.nullableStringAdapter.fromJson(this)
                    4 -> {
                        picture = this@LinkModelJsonAdapter.nullableBoaPictureModelAdapter.fromJson(this)
                        // Clears bit 4, so an explicit null for picture counts as given rather
                        // than defaulted.
                        mask = mask and 0xffffffef.toInt()
                    }
                    5 -> paidType = this@LinkModelJsonAdapter.nullableStringAdapter.fromJson(this)
                    6 -> {
                        showPaywall = this@LinkModelJsonAdapter.booleanAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull("showPaywall", "showPaywall", this)
                        mask = mask and 0xffffffbf.toInt()
                    }
                    7 ->
                        sectionName = this@LinkModelJsonAdapter.nullableStringAdapter.fromJson(this)
                    8 ->
                        sectionTheme = this@LinkModelJsonAdapter.nullableStringAdapter.fromJson(this)
                }
            }
            endObject()
            // 0xffffffff with bits 4 and 6 cleared is 0xffffffaf, so only JSON containing both
            // picture and showPaywall takes this direct path; showPaywall!! holds because bit 6 is
            // cleared only after a non-null read.
            if (mask == 0xffffffaf.toInt()) {
                LinkModel(
                    id = id ?: throw Util.missingProperty("id", "id", this),
                    date = date ?: throw Util.missingProperty("date", "date", this),
                    mainHeader = mainHeader ?: throw Util.missingProperty("mainHeader", "mainHeader", this),
                    storyLogo = storyLogo,
                    picture = picture,
                    paidType = paidType,
                    showPaywall = showPaywall!!,
                    sectionName = sectionName,
                    sectionTheme = sectionTheme
                )
            } else {
                // The nine property types, then the int mask and the marker type, identify the
                // synthetic default-argument constructor.
                val localConstructorRef = constructorRef
                    ?: LinkModel::class.java.getDeclaredConstructor(
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        BoaPictureModel::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorRef = it }
                // Passes null in the marker slot; any bit still set in mask makes the constructor
                // replace that argument with its default, e.g. 0xffffffef (picture read,
                // showPaywall absent) yields showPaywall = true.
                localConstructorRef.newInstance(
                    id ?: throw Util.missingProperty("id", "id", this),
                    date ?: throw Util.missingProperty("date", "date", this),
                    mainHeader ?: throw Util.missingProperty("mainHeader", "mainHeader", this),
                    storyLogo,
                    picture,
                    paidType,
                    showPaywall,
                    sectionName,
                    sectionTheme,
                    mask,
                    null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: LinkModel?) {
        if (value == null) {
            // Null values are rejected rather than written as a JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.run {
            // Every property is written under its name in declaration order, nullable ones
            // included; whether null values appear depends on the writer's serializeNulls setting.
            beginObject()
            name("id")
            stringAdapter.toJson(writer, value.id)
            name("date")
            longAdapter.toJson(writer, value.date)
            name("mainHeader")
            stringAdapter.toJson(writer, value.mainHeader)
            name("storyLogo")
            nullableStringAdapter.toJson(writer, value.storyLogo)
            name("picture")
            nullableBoaPictureModelAdapter.toJson(writer, value.picture)
            name("paidType")
            nullableStringAdapter.toJson(writer, value.paidType)
            name("showPaywall")
            booleanAdapter.toJson(writer, value.showPaywall)
            name("sectionName")
            nullableStringAdapter.toJson(writer, value.sectionName)
            name("sectionTheme")
            nullableStringAdapter.toJson(writer, value.sectionTheme)
            endObject()
        }
    }
}
