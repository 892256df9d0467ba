/*
 * Reads and writes LeikiModel, all of whose fields have defaults. fromJson records in a bitmask
 * which keys it has read. If all seven keys were present, it calls the normal constructor. If not,
 * it calls Kotlin's synthetic defaults constructor through reflection, so unread fields take their
 * declared defaults. That constructor is looked up once and then cached in a volatile field shared
 * by later calls. toJson always writes every field.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeikiModelJsonAdapter(moshi: Moshi) : JsonAdapter<LeikiModel>() {
    /**
     * The index of each name is also its bit in mask0: reading key n clears bit n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "articleId",
            "kwLoc",
            "kwComp",
            "kwInd",
            "kwCont",
            "kwIab2",
            "brandsf")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "articleId")

    /**
     * This one list adapter serves all six keyword lists.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "kwLoc")

    override fun toString(): String = "GeneratedJsonAdapter(LeikiModel)"

    /**
     * Volatile makes a constructor found on one thread visible to others. Threads racing on the
     * first lookup may each fetch it and store it.
     */
    @Volatile
    private var constructorRef: Constructor<LeikiModel>? = null

    override fun fromJson(reader: JsonReader): LeikiModel? = reader.run {
        beginObject()
        var articleId: String? = null
        var kwLoc: List<String>? = null
        var kwComp: List<String>? = null
        var kwInd: List<String>? = null
        var kwCont: List<String>? = null
        var kwIab2: List<String>? = null
        var brandsf: List<String>? = null
        // All bits start set; each key read clears its bit, and any bit still set tells the
        // defaults constructor to use that field's default. Example: with only kwLoc read, mask0
        // is 0xfffffffd.
        var mask0 = -1
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    articleId = nullableStringAdapter.fromJson(this)
                    // A JSON null for articleId still counts as present and clears its bit.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // A JSON null for a list throws instead of falling back to the empty default.
                    kwLoc = listOfStringAdapter.fromJson(this) ?: throw Util.unexpectedNull("kwLoc", "kwLoc", this)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    kwComp = listOfStringAdapter.fromJson(this) ?: throw Util.unexpectedNull("kwComp", "kwComp", this)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    kwInd = listOfStringAdapter.fromJson(this) ?: throw Util.unexpectedNull("kwInd", "kwInd", this)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    kwCont = listOfStringAdapter.fromJson(this) ?: throw Util.unexpectedNull("kwCont", "kwCont", this)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    kwIab2 = listOfStringAdapter.fromJson(this) ?: throw Util.unexpectedNull("kwIab2", "kwIab2", this)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    brandsf = listOfStringAdapter.fromJson(this) ?: throw Util.unexpectedNull("brandsf", "brandsf", this)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // 0xffffff80 means the low seven bits are all cleared, so every key was read. The !! below
        // then holds, because each list branch throws on null.
        if (mask0 == 0xffffff80.toInt()) {
            LeikiModel(
                    articleId = articleId,
                    kwLoc = kwLoc!!,
                    kwComp = kwComp!!,
                    kwInd = kwInd!!,
                    kwCont = kwCont!!,
                    kwIab2 = kwIab2!!,
                    brandsf = brandsf!!
            )
        } else {
            // The argument types are the seven fields, then the int mask and the marker type,
            // matching the signature Kotlin generates for a constructor with defaults. Fields that
            // were not read are passed as null, and the constructor replaces each one whose bit is
            // set.
            val localConstructor: Constructor<LeikiModel> = this@LeikiModelJsonAdapter.constructorRef ?:
                    LeikiModel::class.java.getDeclaredConstructor(String::class.java, List::class.java,
                            List::class.java, List::class.java, List::class.java, List::class.java,
                            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
                        this@LeikiModelJsonAdapter.constructorRef = this
                    }
            // The trailing null fills the marker slot.
            localConstructor.newInstance(
                    articleId,
                    kwLoc,
                    kwComp,
                    kwInd,
                    kwCont,
                    kwIab2,
                    brandsf,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LeikiModel?): Unit = writer.run {
        // A null model is refused here, as in the other adapters; callers must use nullSafe() to
        // write null.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        beginObject()
        name("articleId")
        nullableStringAdapter.toJson(this, value_.articleId)
        name("kwLoc")
        listOfStringAdapter.toJson(this, value_.kwLoc)
        name("kwComp")
        listOfStringAdapter.toJson(this, value_.kwComp)
        name("kwInd")
        listOfStringAdapter.toJson(this, value_.kwInd)
        name("kwCont")
        listOfStringAdapter.toJson(this, value_.kwCont)
        name("kwIab2")
        listOfStringAdapter.toJson(this, value_.kwIab2)
        name("brandsf")
        listOfStringAdapter.toJson(this, value_.brandsf)
        endObject()
    }

}
