/*
 * Converts LocalNewsBoxModel to and from a JSON object with the keys url, areas and segments,
 * passing each value to an adapter taken from Moshi. fromJson records in a bit mask whether areas,
 * the only defaulted parameter, was missing. If it was, the object is built through the defaults
 * constructor, so that Kotlin supplies emptyList(). Otherwise the primary constructor is called
 * directly. toJson always writes all three keys in a fixed order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class LocalNewsBoxModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocalNewsBoxModel>() {
    /**
     * The key order sets the indices that selectName returns: url is 0, areas is 1, segments is 2,
     * and any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "areas", "segments")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "url")

    private val listOfAreaModelAdapter: JsonAdapter<List<LocalNewsBoxModel.AreaModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LocalNewsBoxModel.AreaModel::class.java),
            emptySet(), "areas")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "segments")

    @Volatile
    private var constructorRef: Constructor<LocalNewsBoxModel>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("LocalNewsBoxModel").append(')')
    }

    override fun fromJson(reader: JsonReader): LocalNewsBoxModel {
        reader.beginObject()
        var url: String? = null
        var areas: List<LocalNewsBoxModel.AreaModel>? = null
        var segments: List<String>? = null
        // A set bit means that parameter still needs its default. Bit 1 stands for areas.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                    reader)
                1 -> {
                    areas = listOfAreaModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "areas", "areas", reader)
                    // Clearing bit 1 marks areas as supplied: -1 and 2.inv() gives -3.
                    mask0 = mask0 and 2.inv()
                }
                2 -> segments = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "segments", "segments", reader)
                -1 -> {
                    // Unknown keys and their values are skipped, and a repeated known key
                    // overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals -3 only when areas was read, so every value is present and no default is
        // needed.
        if (mask0 == -3) {
            return LocalNewsBoxModel(
                url = url ?: throw Util.missingProperty("url", "url", reader),
                areas = areas ?: throw NullPointerException("null cannot be cast to non-null type kotlin.collections.List<fi.hs.android.database.boa.LocalNewsBoxModel.AreaModel>"),
                segments = segments ?: throw Util.missingProperty("segments", "segments", reader)
            )
        } else {
            // The signature lists the three properties, then the mask int, then Kotlin's
            // default-constructor marker. areas arrives here as null, and mask bit 1 makes the
            // constructor substitute emptyList().
            val localConstructor: Constructor<LocalNewsBoxModel> = this.constructorRef ?:
                LocalNewsBoxModel::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                url ?: throw Util.missingProperty("url", "url", reader),
                areas,
                segments ?: throw Util.missingProperty("segments", "segments", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LocalNewsBoxModel?) {
        // A null value is rejected; nullable writes need nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("areas")
        listOfAreaModelAdapter.toJson(writer, value_.areas)
        writer.name("segments")
        listOfStringAdapter.toJson(writer, value_.segments)
        writer.endObject()
    }
}
