package fi.selbenix.booklibraryui.ratings

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid

/** A book's ratings: the user's own (1..5, null when not rated) and everyone's summary. */
data class Rating(
    @SerializedName("guid") val guid: Guid,
    @SerializedName("user_rating") val userRating: Double?,
    @SerializedName("summary") val summary: RatingsSummary?
)

/** The ratings server's answer: {"ratings": [...]}. */
internal class RatingsResponse(@SerializedName("ratings") val ratings: List<Rating>)
