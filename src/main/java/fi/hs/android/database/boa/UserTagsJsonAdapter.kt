/*
 * Reads and writes the object that holds the user's tag list under "usertags". The whole array
 * goes to a List<TagModel> adapter built from a parameterized type, so each element is parsed by
 * whatever adapter Moshi supplies for TagModel. Unknown keys are skipped.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [UserTags]
 * */
internal class UserTagsJsonAdapter(moshi: Moshi) : JsonAdapter<UserTags>() {
    private val options: JsonReader.Options = JsonReader.Options.of("usertags")
    /**
     * The parameterized type keeps the element type, so Moshi can choose an adapter for lists of
     * TagModel.
     */
    private val listOfTagModelAdapter: JsonAdapter<List<TagModel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, TagModel::class.java), emptySet(), "usertags")

    /**
     * 30 is the length of "GeneratedJsonAdapter(UserTags)".
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("UserTags").append(')')
    }

    override fun fromJson(reader: JsonReader): UserTags {
        var listOfTagModel: List<TagModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted and gives an empty list; a JSON null fails here, and
                // an absent key fails at construction below.
                0 -> listOfTagModel = listOfTagModelAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("usertags", "usertags", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UserTags(
            usertags = listOfTagModel ?: throw Util.missingProperty("usertags", "usertags", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserTags?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("usertags")
        listOfTagModelAdapter.toJson(writer, value_.usertags)
        writer.endObject()
    }
}
