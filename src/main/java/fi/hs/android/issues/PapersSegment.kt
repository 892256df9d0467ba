/*
 * Builds the rows of the papers page from the database's papers result: one horizontal lane per
 * paper, followed by two fixed links to issue archive tabs. The segment is obtained as a view
 * model for a fragment, so it outlives view recreation. reload refreshes the papers data and
 * notifies all lanes through one shared trigger.
 */
package fi.hs.android.issues

import androidx.fragment.app.Fragment
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.database.Database
import fi.hs.android.database.boa.Papers
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable
import org.koin.androidx.viewmodel.ext.android.viewModel

class PapersSegment(
    db: Database,
    segmentProvider: SegmentProvider,
    issueDataFactory: IssueLayoutData.Factory
) : Segment<Papers?>() {

    private val papers: Observable<DbResult<Papers>> = db.getPapersPage()
    internal val reloadTrigger = IssuesSegmentAll.ReloadTrigger()

    override val observable: Observable<Papers?> = papers.observable { null }

    /**
     * When data or its papers list is null, only the two links are added.
     */
    override val update: SegmentTransaction.(Papers?) -> Unit = { data ->
        data?.papers?.forEach { paper ->
            add(
                PaperLaneDelegate,
                PaperData.forAll(db, issueDataFactory, paper, showShowAll = true, multiProductLane = false, reloadTrigger = reloadTrigger)
            )
        }
        add(PageLinkDelegate, PageLinkDelegate.data(R.string.issues_archive_title, R.string.papers_link_archive_description, IssuesArchiveTab.FILTERED))
        add(PageLinkDelegate, PageLinkDelegate.data(R.string.papers_link_loaded_title, R.string.papers_link_loaded_description, IssuesArchiveTab.LOADED))
    }

    internal fun reload(force: Boolean) {
        papers.reload.invoke(force)
        // Every lane is built with this same trigger, so one call reaches them all together with
        // the page reload.
        reloadTrigger.trigger(force)
    }
}

fun Fragment.papersSegment(): Lazy<PapersSegment> = viewModel<PapersSegment>()
