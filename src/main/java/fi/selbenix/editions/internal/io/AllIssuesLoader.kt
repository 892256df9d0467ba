/*
 * Turns the stored issues list into MaggioIssue objects on the background executor, checking each
 * issue's directory and completion marker on disk. The result goes to the completion on the main
 * executor.
 */
package fi.selbenix.editions.internal.io

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.internal.catalog.MaggioIssue
import fi.selbenix.editions.internal.model.RemoteIssue
import java.util.Date
import java.util.concurrent.Executor

/**
 * Reads issues.json on the background executor and gives its issues, with their on-disk state,
 * on the main thread. An unreadable list calls onCorruptData (so the next sync downloads it
 * again) and gives the error; a missing list gives no issues.
 */
internal data class AllIssuesLoader(
    val context: Context,
    val mainThreadExecutor: Executor,
    val backgroundExecutor: Executor,
    val storageLocationProvider: () -> StorageOption,
    val onCorruptData: () -> Unit
) {
    fun loadIssues(completion: (issues: List<MaggioIssue>?, error: Exception?) -> Unit) {
        backgroundExecutor.execute {
            val storage = storageLocationProvider()
            val file = IssueFiles.issuesJsonFile(context, storage)
            val result: Pair<List<MaggioIssue>?, Exception?> = try {
                // A missing file gives an empty list with no error, which is not the null list
                // given on corruption.
                if (!file.exists()) {
                    Pair(emptyList(), null)
                } else {
                    // A null from loadJsonObject is thrown, so it reaches the outer catch and
                    // counts as corrupt data.
                    val json = Helpers.loadJsonObject(file) ?: throw IllegalStateException("Unreadable issues list $file")
                    val array = json.optJSONArray("issues")
                    // A missing "issues" array gives length 0 and an empty list.
                    val issues = (0 until (array?.length() ?: 0)).mapNotNull { index ->
                        try {
                            val remoteIssue = RemoteIssue.fromJson(array!!.getJSONObject(index))
                            val issueDir = IssueFiles.issueDir(context, storage, remoteIssue.uuid)
                            val marker = IssueFiles.completeMarker(issueDir)
                            // An issue is ready only when its completion marker exists, and the
                            // marker's modification time becomes the download date.
                            MaggioIssue(remoteIssue, issueDir.exists(), marker.exists(), if (marker.exists()) Date(marker.lastModified()) else null)
                        } catch (e: Exception) {
                            // One bad entry is skipped and the rest are kept, so it does not
                            // trigger onCorruptData.
                            Log.warn("Skipping invalid issue at index $index: $e")
                            null
                        }
                    }
                    Pair(issues, null)
                }
            } catch (e: Exception) {
                Log.error(e)
                // onCorruptData runs on the background executor's thread.
                onCorruptData()
                Pair(null, e)
            }
            // The completion is called exactly once, on the main executor, with issues null
            // exactly when there is an error.
            mainThreadExecutor.execute { completion(result.first, result.second) }
        }
    }
}
