/*
 * Stores one issues hash per feed id in SharedPreferences under a fixed prefix plus the id. Saving
 * null removes the entry, and reading a missing one returns null.
 */
package fi.selbenix.editions.internal.model

import android.content.SharedPreferences

internal class IssuesHashStore constructor(private val sharedPreferences: SharedPreferences) {
    /**
     * The parameter named etag carries the hash value.
     */
    fun saveIssuesHashForFeedId(id: String, etag: String?) {
        if (etag == null) {
            sharedPreferences.edit().remove(KEY_ISSUES_HASH + id).apply()
        } else {
            sharedPreferences.edit().putString(KEY_ISSUES_HASH + id, etag).apply()
        }
    }

    fun issuesHashForFeedId(id: String): String? {
        return sharedPreferences.getString(KEY_ISSUES_HASH + id, null)
    }

    companion object {
        private const val KEY_ISSUES_HASH = "fi.selbenix.maggio.library.UserProfile.KEY_ISSUES_HASH"
    }
}
