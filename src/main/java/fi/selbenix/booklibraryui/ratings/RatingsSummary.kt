/*
 * Holds a rating count and mean, exposing the mean formatted to one decimal place.
 */
package fi.selbenix.booklibraryui.ratings

import com.google.gson.annotations.SerializedName

data class RatingsSummary(
    @SerializedName("count") val count: Int,
    @SerializedName("mean") val mean: Double
) {
    val formattedMean
        get() = String.format("%.1f", mean)
}
