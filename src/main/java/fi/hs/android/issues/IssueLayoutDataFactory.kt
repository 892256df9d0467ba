package fi.hs.android.issues

import android.view.View
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.issue.IssueStatus
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.laneContentService.LaneContentService
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive

/**
 * Layout data of an issue cover: its state and progress follow the issue status service; a tap
 * downloads the issue and opens it when ready (or opens it at once if it is loaded), a long tap
 * on a loading or loaded issue cancels and deletes it.
 */
class IssueLayoutDataFactory(
    private val statusService: IssueStatusService,
    private val laneContentService: LaneContentService,
) : IssueLayoutData.Factory {

    override fun create(issue: Issue, multiProductLane: Boolean): IssueLayoutData {
        val status = statusService.statusObservable(issue.id)
        return IssueLayoutData.create(
            issue = issue,
            status = status.map(::layoutStatus).observableField(),
            progressPercentage = status.map { "${(progressOf(it) * 100).toInt()} %" }.observableField(),
            progressMillis = status.map { (progressOf(it) * 1000).toInt() }.primitive(),
            onClick = View.OnClickListener { view -> laneContentService.startDownloadForOpen(view.context, issue) },
            onLongClick = View.OnLongClickListener { view ->
                when (statusService.status(issue.id)) {
                    is IssueStatus.Loading, is IssueStatus.Loaded -> {
                        laneContentService.cancelAndDelete(view.context, issue)
                        true
                    }
                    else -> false
                }
            },
            multiProductLane = multiProductLane,
        )
    }

    companion object {
        fun layoutStatus(status: IssueStatus): IssueLayoutData.Status = when (status) {
            is IssueStatus.NotLoaded -> IssueLayoutData.Status.NOT_LOADING
            is IssueStatus.Loading -> IssueLayoutData.Status.LOADING
            is IssueStatus.Opening -> IssueLayoutData.Status.OPENING
            is IssueStatus.Loaded -> IssueLayoutData.Status.LOADED
        }

        private fun progressOf(status: IssueStatus): Float = (status as? IssueStatus.Loading)?.progress ?: 0f
    }
}
