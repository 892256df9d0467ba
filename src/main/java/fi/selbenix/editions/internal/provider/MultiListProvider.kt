/*
 * Refreshes several issue feeds at once and merges them into one issues JSON file. update builds
 * one SingleListProvider per URL, waits for all of their updates, and compares a composite of the
 * per-feed etags with the stored one. When anything changed, consolidateEditionsFeed reads each
 * feed's own issues file on the background executor, concatenates the issues in URL order and
 * writes the result out. The stored composite etag is the shared state, changed only after a
 * successful merge.
 */
package fi.selbenix.editions.internal.provider

import fi.selbenix.common.Helpers
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.error
import fi.selbenix.common.rx.success
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.model.IssuesHashStore
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONObject

internal class MultiListProvider(
    private val urlList: List<String>,
    private val downloadQueue: IUrlDownloadQueue,
    val issuesEtagStore: IssuesEtagStore,
    private val issuesHashStore: IssuesHashStore,
    private val backgroundExecutor: Executor,
    private val issuesJsonFileFactory: () -> File?,
    private val issuesOrgJsonFileFactory: (String) -> File?
) : EditionsProvider {
    override fun update(): Single<Boolean> {
        val singleSubject = SingleSubject.create<Boolean>()
        // Providers are created afresh on each call and share the same stores, executor and
        // per-feed file factory.
        val providers = urlList.map {
            SingleListProvider(
                it,
                downloadQueue,
                issuesEtagStore,
                issuesHashStore,
                backgroundExecutor,
                issuesOrgJsonFileFactory
            )
        }

        val singles = providers.map { it.update() }
        // zip emits only when every feed update succeeded; a single failing feed fails the whole
        // update.
        Single.zip(singles) { results ->
            val dataFetchResults = results.filterIsInstance<Boolean>()
            val feedIds = urlList.map { url -> urlToId(url) }
            // Per-feed etags in URL order joined with "_", skipping feeds that have none; etags x
            // and y give x_y.
            val newEtag = feedIds.mapNotNull { feedId -> issuesEtagStore.etagForFeedId(feedId) }.joinToString("_")

            val dataChanged = dataFetchResults.contains(true)
            // A missing or empty stored etag forces a merge, so the first run always writes the
            // combined file.
            val etagChanged = issuesEtagStore.etag != newEtag || issuesEtagStore.etag.isNullOrEmpty()

            if (dataChanged || etagChanged) {
                consolidateEditionsFeed().success {
                    // Saving the etag only after the merge succeeds means a failed merge is
                    // retried on the next update.
                    issuesEtagStore.etag = newEtag
                    singleSubject.onSuccess(true)
                }.error {
                    singleSubject.onError(it)
                }
            } else {
                // Nothing changed, so the existing merged file is kept and false is emitted.
                singleSubject.onSuccess(false)
            }
        }.error {
            singleSubject.onError(it)
        }
        return singleSubject
    }

    private fun consolidateEditionsFeed(): Single<Unit> {
        val subject = SingleSubject.create<Unit>()
        backgroundExecutor.execute {
            try {
                val array = JSONArray()
                for (feedId in urlList.map { urlToId(it) }) {
                    // Feeds whose file is unavailable or fails to load are skipped, but a loaded
                    // file without an issues array throws and fails the whole merge.
                    val jsonObj = Helpers.loadJsonObject(issuesOrgJsonFileFactory(feedId) ?: continue) ?: continue
                    val issues = jsonObj.getJSONArray("issues")
                    array.append(issues)
                }
                val issuesObj = JSONObject()
                issuesObj.put("issues", array)

                // A null target file ends the task with an error before anything is written.
                Helpers.saveStringToDisk(issuesJsonFileFactory() ?: run {
                    subject.onError(Exception("Unable to access issues json file"))
                    return@execute
                }, issuesObj.toString()).let { success ->
                    if (success) {
                        subject.onSuccess(Unit)
                    } else {
                        subject.onError(Exception("Unable to save merged issues to json file"))
                    }
                }
            } catch (e: Exception) {
                subject.onError(e)
            }
        }
        return subject
    }
}
