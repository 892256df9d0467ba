/*
 * Lists the history entry types; asQueryParameter returns the lowercase constant name, which
 * matches each serialized name.
 */
package fi.pridarel.core.history

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.Locale

@Keep
enum class HistoryItemType {
    @SerializedName("book") BOOK,
    @SerializedName("podcast") PODCAST,
    @SerializedName("video") VIDEO;

    fun asQueryParameter(): String = name.lowercase(Locale.ROOT)
}
