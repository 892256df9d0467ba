/*
 * Converts LiveArticleModel to and from JSON with Moshi, reading isLive and liveTitle and skipping
 * any other names. A bit mask records whether isLive appeared. If it did, the plain constructor is
 * used; otherwise a cached default-argument constructor, found by reflection, receives the mask so
 * isLive takes its default. Writing always emits both names.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class LiveArticleModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveArticleModel>() {
    /**
     * Index 0 is isLive and index 1 is liveTitle, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isLive", "liveTitle")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isLive")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "liveTitle")

    @Volatile
    private var constructorRef: Constructor<LiveArticleModel>? = null

    /**
     * 38 is the exact length of GeneratedJsonAdapter(LiveArticleModel).
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("LiveArticleModel").append(')')
    }

    override fun fromJson(reader: JsonReader): LiveArticleModel {
        // Placeholder only: when isLive is absent, the mask bit stays set and the constructor
        // default applies instead.
        var isLive: Boolean? = false
        return reader.run {
            beginObject()
            var liveTitle: String? = null
            var mask = 0xffffffff.toInt()
            while (hasNext()) {
                when (selectName(this@LiveArticleModelJsonAdapter.options)) {
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                    0 -> {
                        isLive = this@LiveArticleModelJsonAdapter.booleanAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull("isLive", "isLive", this)
                        // Bit 0 stands for isLive, the only parameter with a default; clearing it
                        // leaves 0xfffffffe.
                        mask = mask and 0xfffffffe.toInt()
                    }
                    1 -> liveTitle = this@LiveArticleModelJsonAdapter.nullableStringAdapter.fromJson(this)
                }
            }
            endObject()
            // The mask equals 0xfffffffe only after isLive was read, so isLive!! cannot fail here.
            if (mask == 0xfffffffe.toInt()) {
                LiveArticleModel(
                    isLive = isLive!!,
                    liveTitle = liveTitle
                )
            } else {
                // The Boolean and String parameter types, then the int mask and the marker type,
                // select the synthetic default-argument constructor, which is cached after the
                // first lookup.
                val localConstructorRef = constructorRef
                    ?: LiveArticleModel::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorRef = it }
                // Here mask is still 0xffffffff, so the isLive placeholder is ignored and the
                // default false is used; liveTitle is null if it was absent.
                localConstructorRef.newInstance(
                    isLive,
                    liveTitle,
                    mask,
                    null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: LiveArticleModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.run {
            beginObject()
            name("isLive")
            booleanAdapter.toJson(writer, value.isLive)
            name("liveTitle")
            nullableStringAdapter.toJson(writer, value.liveTitle)
            endObject()
        }
    }
}
