/*
 * Reads and writes an IFrameModel as a JSON object with the keys src, width and height, using
 * Moshi's streaming reader and writer. fromJson collects each key into a local while scanning the
 * object, skips names it does not know, then builds the model once the object is closed. toJson
 * writes all three keys in a fixed order, including null sizes.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IFrameModelJsonAdapter(moshi: Moshi) : JsonAdapter<IFrameModel>() {
    /**
     * The order of these names sets the index that selectName returns (0 to 2) and must match the
     * when branches in fromJson; any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "src",
            "width",
            "height")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "src")

    /**
     * width and height share one boxed Int adapter, so a JSON null becomes a Kotlin null instead
     * of an error.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "width")

    override fun toString(): String = "GeneratedJsonAdapter(IFrameModel)"

    override fun fromJson(reader: JsonReader): IFrameModel? = reader.run {
        beginObject()
        var src: String? = null
        var width: Int? = null
        var height: Int? = null
        while (hasNext()) {
            when (selectName(options)) {
                // An explicit JSON null for src throws at once; an absent src is caught after the
                // loop by missingProperty.
                0 -> src = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("src", "src", this)
                1 -> width = nullableIntAdapter.fromJson(this)
                2 -> height = nullableIntAdapter.fromJson(this)
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // width and height stay null when their keys never appear.
        IFrameModel(
                src = src ?: throw Util.missingProperty("src", "src", this),
                width = width,
                height = height
        )
    }

    override fun toJson(writer: JsonWriter, value_: IFrameModel?) {
        writer.run {
            // A null model is refused here; writing null needs the adapter wrapped in nullSafe().
            if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            beginObject()
            name("src")
            stringAdapter.toJson(this, value_.src)
            name("width")
            nullableIntAdapter.toJson(this, value_.width)
            name("height")
            nullableIntAdapter.toJson(this, value_.height)
            endObject()
        }
    }

}
