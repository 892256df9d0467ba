package fi.selbenix.editions.internal.provider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Log

/**
 * Diff between two catalog versions, identified by their issues hashes.
 */
internal data class CatalogDiff(
        @SerializedName("issues_hash")
        val issuesHash: String,
        @SerializedName("previous_issues_hash")
        val previousIssuesHash: String,
        @SerializedName("issues_diff")
        val diff: Array<DiffOperation>
) {
    companion object {
        /**
         * Created on first parse and reused after that.
         */
        private val gson: Gson by lazy { Gson() }

        /**
         * Gson does not check Kotlin nullability, so fields missing from the JSON can still be
         * null here.
         */
        fun fromData(json: String): CatalogDiff? {
            return try {
                gson.fromJson(json, CatalogDiff::class.java)
            } catch (e: Exception) {
                // Parsing errors are logged and reported as null.
                Log.error("Error parsing CatalogDiff: $e")
                null
            }
        }
    }
}
