/*
 * Persists issue ETags in SharedPreferences, with one global value held through the etag property.
 * Per-feed values are stored under the same key with the feed id appended. Setting null removes
 * the entry instead of storing it.
 */
package fi.selbenix.editions.internal.model

import android.content.SharedPreferences

internal class IssuesEtagStore constructor(private val sharedPreferences: SharedPreferences) {
    var etag: String?
        get() = sharedPreferences.getString(KEY_ISSUES_ETAG, null)
        set(etag) {
            if (etag == null) {
                // With apply(), this preferences object sees the removal at once, but the disk
                // write happens later.
                sharedPreferences.edit().remove(KEY_ISSUES_ETAG).apply()
            } else {
                sharedPreferences.edit().putString(KEY_ISSUES_ETAG, etag).apply()
            }
        }

    fun saveEtagForFeedId(id: String, etag: String?) {
        if (etag == null) {
            sharedPreferences.edit().remove(KEY_ISSUES_ETAG + id).apply()
        } else {
            sharedPreferences.edit().putString(KEY_ISSUES_ETAG + id, etag).apply()
        }
    }

    fun etagForFeedId(id: String): String? {
        return sharedPreferences.getString(KEY_ISSUES_ETAG + id, null)
    }
}
