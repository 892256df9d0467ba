/*
 * Reads and writes InArticleAds as a JSON object whose only recognised key is "ads", and hands the
 * list contents to a Moshi adapter for List<InArticleAd>. fromJson records in a bit mask whether
 * "ads" was present. If it was, fromJson calls the primary constructor directly. If it was not,
 * fromJson calls the Kotlin defaults constructor, which takes that mask plus a marker argument.
 * That constructor is found by reflection on first need and then cached in constructorRef.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InArticleAdsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InArticleAds>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ads")

    private val listOfInArticleAdAdapter: JsonAdapter<List<InArticleAd>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, InArticleAd::class.java),
                emptySet(), "ads")

    @Volatile
    private var constructorRef: Constructor<InArticleAds>? = null

    override fun toString(): String = "GeneratedJsonAdapter(InArticleAds)"

    override fun fromJson(reader: JsonReader): InArticleAds {
        // All bits start set, and bit 0 stands for ads. Reading "ads" clears bit 0: -1 and 1.inv()
        // is -1 and -2, which gives -2.
        var mask0 = -1
        var ads: List<InArticleAd>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any key not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its value, so extra fields in the
                    // payload do not cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for "ads" throws here rather than leaving ads null.
                    ads = listOfInArticleAdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ads",
                            "ads", reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        return if (mask0 == -2) {
            InArticleAds(
                ads = ads as List<InArticleAd>
            )
        } else {
            // Concurrent first calls may each look up the constructor and store the same result in
            // the volatile field.
            val localConstructor: Constructor<InArticleAds> = this.constructorRef ?:
            InArticleAds::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter. The mask tells the constructor that
            // ads was not supplied.
            localConstructor.newInstance(ads, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: InArticleAds?) {
        // Null is rejected here, so callers that may pass null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ads")
        listOfInArticleAdAdapter.toJson(writer, value.ads)
        writer.endObject()
    }
}
