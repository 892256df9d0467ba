/*
 * Holds the book library's app configuration as read from JSON through Gson's SerializedName keys:
 * extra categories, a Widevine license URL and review-prompt thresholds. Every top-level field is
 * nullable, so any key can be absent.
 */
package fi.selbenix.booklibraryui

import com.google.gson.annotations.SerializedName

import java.net.URL

data class BookLibraryAppconfig(
    @SerializedName("extra_categories") val extraCategories: List<Category>?,
    @SerializedName("widevine_license_url") val licenseUrl: URL?,
    @SerializedName("books_review_prompt") val reviewPrompt: ReviewPrompt?,
) {
    /**
     * BookLibraryCategories adds an extra category only when a composition with exactly this name
     * exists, and shows it under displayName.
     */
    data class Category(
        @SerializedName("display_name") val displayName: String,
        @SerializedName("name") val name: String
    )

    data class ReviewPrompt(
        @SerializedName("minimum_books_read") private val _minimumBooksRead: Int?,
        @SerializedName("minimum_days_as_user") private val _minimumDaysAsUser: Int?,
        @SerializedName("minimumDaysBetweenPrompts") private val _minimumDaysBetweenPrompts: Int?
    ) {
        /**
         * When a key is missing, its backing field is null and each getter returns 0 instead, so
         * an empty prompt object gives thresholds of 0, 0 and 0.
         */
        val minimumBooksRead: Int
            get() = _minimumBooksRead ?: 0

        val minimumDaysAsUser: Int
            get() = _minimumDaysAsUser ?: 0

        val minimumDaysBetweenPrompts: Int
            get() = _minimumDaysBetweenPrompts ?: 0
    }
}
