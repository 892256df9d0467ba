/*
 * Holds the JSON fields of one composition member as Gson maps them by their serialized names,
 * with every field optional and defaulting to null. The raw style string is turned into a Style on
 * first read, and the two recommendation fields, each parsed by RecommendationsDeserializer, are
 * merged into one view that prefers the customer set.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import java.net.URL

/**
 * Fields for a single composition member.
 */
data class CompositionMember(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("image_url")
    val imageUrl: URL? = null,
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("text_color")
    val textColor: String? = null,
    @SerializedName("book_list_name")
    val bookListName: String? = null,
    @SerializedName("book_id")
    val bookId: Guid? = null,
    @SerializedName("link_icon")
    val linkIcon: String? = null,
    @SerializedName("style")
    private val _style: String? = null,
    @JsonAdapter(RecommendationsDeserializer::class)
    @SerializedName("customer_recommendations")
    val customerRecommendations: RecommendationsRequests? = null,
    @JsonAdapter(RecommendationsDeserializer::class)
    @SerializedName("product_recommendations")
    val productRecommendations: RecommendationsRequests? = null,
    @SerializedName("playlist_id")
    val playlistId: Guid? = null,
) {

    /**
     * Computed once on first access; a null string or any value other than the three known ones
     * gives null.
     */
    val style: Style? by lazy {
        _style.let { string ->
            when (string) {
                "horizontal" -> Style.HORIZONTAL
                "link" -> Style.LINK
                "inline" -> Style.INLINE
                else -> null
            }
        }
    }

    /**
     * True exactly when recommendations below is non-null.
     */
    val hasRecommendations: Boolean
        get() = customerRecommendations != null || productRecommendations != null

    // Returns the first non-null value of customerRecommendations and productRecommendations
    val recommendations: RecommendationsRequests?
        get() = customerRecommendations ?: productRecommendations

    enum class Style {
        HORIZONTAL,
        LINK,
        INLINE
    }
}
