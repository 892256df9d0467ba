/*
 * Applies an incremental issues diff to a stored catalog JSON string and emits the updated JSON
 * through a Single. applyDiffToCatalog checks that the catalog's issues_hash equals the diff's
 * previous hash. It then hands the issues array to applyDiff and stamps the new hash. applyDiff
 * runs each operation in order against that same array, using the insert helper for adds. Each
 * failure path is sent to RichieErrorReporting with the hashes, URL and response headers, then
 * ends in reject; resolve is reached only after every step succeeded.
 */
package fi.selbenix.editions.internal.provider

import fi.selbenix.common.rx.Singles
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.Single
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

private const val EXCEPTION = "EXCEPTION"
private const val CURRENT_HASH = "CURRENT_HASH"
private const val DIFF_HASH = "DIFF_HASH"
private const val DIFF_PREVIOUS_HASH = "DIFF_PREVIOUS_HASH"
private const val URL = "URL"
private const val RESPONSE_HEADERS = "RESPONSE_HEADERS"
private const val EXISTING_ISSUE_UUID = "EXISTING_ISSUE_UUID"
private const val DIFF_OPERATION_ISSUE_UUID = "DIFF_OPERATION_ISSUE_UUID"
private const val INDEX = "INDEX"
private const val ISSUES_COUNT = "ISSUES_COUNT"

/**
 * The download is optional and only feeds the error reports. The diff applies only to a catalog at
 * exactly its previous hash: a catalog at h1 accepts a diff from h1 to h2 and afterwards carries
 * h2, so applying the same diff again fails the hash check.
 */
internal fun applyDiffToCatalog(catalogData: String, download: URLDownload?, diff: CatalogDiff): Single<String> =
    Singles.fromClosure { resolve: (String) -> Unit, reject: (Throwable) -> Unit ->
        val url = download?.url?.toString() ?: "not_found"
        val responseHeaders = download?.responseHeaders ?: emptyMap()
        try {
            val catalogJson = JSONObject(catalogData)
            // A catalog without a hash can't be matched against any diff, so it is rejected rather
            // than patched.
            if (!catalogJson.has("issues_hash")) {
                reject(Exception("catalog doesn't have issues hash"))
                return@fromClosure
            }
            val currentHash = catalogJson.getString("issues_hash")
            // A mismatch means the catalog is not the base the diff was built from, so its
            // positional indices can't be trusted.
            if (currentHash != diff.previousIssuesHash) {
                RichieErrorReporting.sendErrorReport(
                    "Existing diff hash doesn't match previous hash",
                    "Catalog Diff",
                    mapOf(
                        CURRENT_HASH to currentHash,
                        DIFF_HASH to diff.issuesHash,
                        DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                        URL to url,
                        RESPONSE_HEADERS to responseHeaders
                    )
                )
                reject(Exception("Existing diff hash '${currentHash}' doesn't match previous hash '${diff.previousIssuesHash}' from response"))
                return@fromClosure
            }
            // A missing issues array counts as empty, so the first operation can then only succeed
            // as an add at index 0.
            val issues = catalogJson.optJSONArray("issues") ?: JSONArray()
            // applyDiff mutates the array held by catalogJson in place; null means a failure that
            // applyDiff has already reported.
            val updatedIssues = applyDiff(issues, diff.diff, currentHash, diff, url, responseHeaders)
            if (updatedIssues == null) {
                reject(Exception("unable to apply diff"))
                return@fromClosure
            }
            // Hash and issues are written only after all operations succeeded.
            catalogJson.put("issues_hash", diff.issuesHash)
            catalogJson.put("issues", updatedIssues)
            resolve(catalogJson.toString())
        } catch (e: Exception) {
            // Catches JSON parse errors in the catalog, and exceptions thrown from applyDiff
            // outside its own try blocks.
            RichieErrorReporting.sendErrorReport(
                "Exception applying diff",
                "Catalog Diff",
                mapOf(
                    DIFF_HASH to diff.issuesHash,
                    DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                    URL to url,
                    RESPONSE_HEADERS to responseHeaders,
                    EXCEPTION to e
                )
            )
            reject(e)
        }
    }

/**
 * Operations run in array order, and each index refers to the array as left by the previous
 * operations: with [A, B, C], removing index 1 and then adding X at index 0 gives [X, A, C].
 * Returns the given array instance, or null after reporting the first failing operation;
 * operations before that one stay applied. Any other operation type leaves the array untouched.
 */
private fun applyDiff(issues: JSONArray, operations: Array<DiffOperation>, currentHash: String, diff: CatalogDiff, url: String, responseHeaders: Map<String, Any>): JSONArray? {
    operations.forEach { op ->
        when (op.operation) {
            DiffOperationType.ADD -> {
                // An add accepts any index up to the current length, where the length itself
                // appends: with 3 issues, index 3 is allowed and index 4 is rejected.
                if (issues.length() < op.index) {
                    RichieErrorReporting.sendErrorReport(
                        "Diff add operation out of bounds",
                        "Catalog Diff",
                        mapOf(
                            CURRENT_HASH to currentHash,
                            DIFF_HASH to diff.issuesHash,
                            DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                            URL to url,
                            RESPONSE_HEADERS to responseHeaders,
                            INDEX to op.index,
                            ISSUES_COUNT to issues.length()
                        )
                    )
                    return null
                }
                val issueData = op.issue
                if (issueData == null) {
                    RichieErrorReporting.sendErrorReport(
                        "Diff add operation doesn't have an issue",
                        "Catalog Diff",
                        mapOf(
                            CURRENT_HASH to currentHash,
                            DIFF_HASH to diff.issuesHash,
                            DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                            URL to url,
                            RESPONSE_HEADERS to responseHeaders
                        )
                    )
                    return null
                }

                // Parsing the issue string and inserting it are guarded together, so malformed
                // issue JSON is reported as a failed add.
                try {
                    val issue = JSONObject(issueData)
                    issues.insert(op.index, issue)
                } catch (e: Exception) {
                    RichieErrorReporting.sendErrorReport(
                        "Diff add operation failed",
                        "Catalog Diff",
                        mapOf(
                            CURRENT_HASH to currentHash,
                            DIFF_HASH to diff.issuesHash,
                            DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                            URL to url,
                            RESPONSE_HEADERS to responseHeaders,
                            INDEX to op.index,
                            ISSUES_COUNT to issues.length()
                        )
                    )
                    return null
                }
            }
            DiffOperationType.REMOVE -> {
                // A remove needs an existing element, so its index must be below the length.
                if (issues.length() <= op.index) {
                    RichieErrorReporting.sendErrorReport(
                        "Diff remove operation out of bounds",
                        "Catalog Diff",
                        mapOf(
                            CURRENT_HASH to currentHash,
                            DIFF_HASH to diff.issuesHash,
                            DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                            URL to url,
                            RESPONSE_HEADERS to responseHeaders,
                            INDEX to op.index,
                            ISSUES_COUNT to issues.length()
                        )
                    )
                    return null
                }

                // getJSONObject throws if the element is not an object, which lands in the catch
                // of applyDiffToCatalog.
                val existingIssue = issues.getJSONObject(op.index)

                val existingIssueGuid = existingIssue.optString("guid")
                if (existingIssueGuid == null) {
                    RichieErrorReporting.sendErrorReport(
                        "Diff remove operation doesn't have a guid",
                        "Catalog Diff",
                        mapOf(
                            CURRENT_HASH to currentHash,
                            DIFF_HASH to diff.issuesHash,
                            DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                            URL to url,
                            RESPONSE_HEADERS to responseHeaders
                        )
                    )
                    return null
                }

                // The stored guid must parse as a UUID before it can be compared with the
                // operation's UUID; a parse failure is reported and stops the diff.
                val uuid = try {
                    UUID.fromString(existingIssueGuid)
                } catch (e: Exception) {
                    RichieErrorReporting.sendErrorReport(
                        "Unable to parse guid from diff remove operation",
                        "Catalog Diff",
                        mapOf(
                            CURRENT_HASH to currentHash,
                            DIFF_HASH to diff.issuesHash,
                            DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                            URL to url,
                            RESPONSE_HEADERS to responseHeaders
                        )
                    )
                    return null
                }

                // The remove only goes ahead when the issue at that index is the one the diff
                // names, which catches a catalog whose order differs from the diff's base.
                if (uuid != op.uuid) {
                    RichieErrorReporting.sendErrorReport(
                        "Diff remove doesn't match uuid",
                        "Catalog Diff",
                        mapOf(
                            CURRENT_HASH to currentHash,
                            DIFF_HASH to diff.issuesHash,
                            DIFF_PREVIOUS_HASH to diff.previousIssuesHash,
                            URL to url,
                            RESPONSE_HEADERS to responseHeaders,
                            EXISTING_ISSUE_UUID to existingIssue,
                            DIFF_OPERATION_ISSUE_UUID to op.uuid
                        )
                    )
                    return null
                }

                // Uses JSONArray's member remove, which removes the element in place, so later
                // elements shift down by one for the next operation.
                issues.remove(op.index)
            }
            else -> {
                // ignore
            }
        }
    }
    return issues
}

/**
 * Shifts the elements from index onward one slot right, working from the end so nothing is
 * overwritten before it is copied, then writes item at index. For length 3 and index 1, slot 3
 * gets slot 2 and slot 2 gets slot 1, then item goes to slot 1. When index equals the length there
 * is no shift and put appends.
 */
private fun JSONArray.insert(index: Int, item: Any) {
    if (index + 1 <= this.length()) {
        for (i in this.length() downTo index + 1) {
            this.put(i, this.get(i - 1))
        }
    }
    this.put(index, item)
}

/**
 * Builds a new array with every element except the one at index and leaves the receiver unchanged;
 * an index outside the range copies every element.
 */
private fun JSONArray.remove(index: Int): JSONArray {
    val newArray = JSONArray()
    (0 until this.length()).forEach { i ->
        if (i != index) {
            newArray.put(this.get(i))
        }
    }
    return newArray
}
