package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.common.Guid
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/** A book on a reading list, with when it was added. */
data class ReadingListItem(
    @SerializedName("guid") val guid: Guid,
    @SerializedName("changed_at") @JsonAdapter(ReadingListSyncDateSerializer::class) val changedAt: Date
) {
    /** When the book was put on the list. */
    val addDate: Date get() = changedAt

    companion object {
        fun new(guid: Guid) = ReadingListItem(guid, Date())
    }
}

/** One change of a reading list: a book added (ACTIVE) or removed (REMOVED). */
data class ReadingListEdit(
    @SerializedName("content_guid") val contentGuid: Guid,
    @SerializedName("new_state") val newState: NewState,
    @SerializedName("changed_at") @JsonAdapter(ReadingListSyncDateSerializer::class) val changedAt: Date = Date()
) {
    enum class NewState {
        @SerializedName("active") ACTIVE,
        @SerializedName("removed") REMOVED
    }
}

/** An edit with its own id, so the server's acceptance can remove exactly it from the store. */
data class IdentifiedReadingListEdit(
    @SerializedName("edit") val edit: ReadingListEdit,
    @SerializedName("id") val id: String = UUID.randomUUID().toString()
)

/** The server's answer to an update: the whole reading list. */
class ReadingListResponse(@SerializedName("reading_list") val readingList: ReadingList)

/** Reading list dates as ISO 8601 UTC ("2024-01-31T12:00:00.000Z"). */
class ReadingListSyncDateSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    override fun serialize(src: Date, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonPrimitive(format().format(src))

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Date =
        format().parse(json.asString) ?: Date(0)
}
