package fi.selbenix.editions.internal.provider

import android.content.Context
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.internal.io.IssueFiles
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.model.IssuesHashStore
import fi.selbenix.rxjava.Single
import java.util.Locale
import java.util.concurrent.Executor

/**
 * The editions of the appconfig's organizations: one feed per org, its URL made from the
 * editions_issue_list_url_template by putting the org in place of %s, merged into issues.json.
 */
internal class EditionsListProvider(
    private val context: Context,
    urlTemplate: String,
    orgIds: List<String>,
    networking: IAppdataNetworking,
    issuesEtagStore: IssuesEtagStore,
    issuesHashStore: IssuesHashStore,
    backgroundExecutor: Executor,
    private val storageLocationProvider: () -> StorageOption
) : EditionsProvider {
    private val provider = MultiListProvider(
        orgIds.map { String.format(Locale.ENGLISH, urlTemplate, it) },
        networking,
        issuesEtagStore,
        issuesHashStore,
        backgroundExecutor,
        { IssueFiles.issuesJsonFile(context, storageLocationProvider()).also { it.parentFile?.mkdirs() } },
        { feedId -> IssueFiles.feedJsonFile(context, storageLocationProvider(), feedId).also { it.parentFile?.mkdirs() } }
    )

    override fun update(): Single<Boolean> = provider.update()
}
