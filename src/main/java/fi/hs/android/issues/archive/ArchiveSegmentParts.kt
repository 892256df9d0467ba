package fi.hs.android.issues.archive

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.Reference
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Issue
import fi.hs.android.database.Database
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.database.boa.PapersArchive
import fi.hs.android.issues.IssuesSegmentAll
import fi.hs.android.issues.PaperData
import fi.hs.android.issues.PaperLaneDelegate
import fi.hs.android.issues.databinding.IssuesArchiveTabBarBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.SelfReference
import info.ljungqvist.yaol.immutableObservable

/**
 * The loaded tab has no analytics of its own in the archive data, so it reports a fixed page.
 */
val LOADED_ANALYTICS_METADATA_OBSERVABLE: Observable<AnalyticsMetadata?> =
    immutableObservable(FILTERED_ANALYTICS_METADATA.copy(fullCategory = "arkisto/ladatut"))

/**
 * The All tab: one lane of issues per paper of the archive. When the archive was opened at a paper
 * (its collection as the anchor), the list scrolls to that paper's lane the first time it is drawn.
 */
internal class AllArchiveSegmentFactory(
    private val name: String?,
    private val db: Database,
    private val issueDataFactory: IssueLayoutData.Factory,
    private val reloadTrigger: IssuesSegmentAll.ReloadTrigger,
    private val setOnScrollToListener: Reference<((Int) -> Unit)?>,
) : (SelfReference<ArchiveSegment<PapersArchive?>>) -> ArchiveSegment<PapersArchive?> {

    override fun invoke(self: SelfReference<ArchiveSegment<PapersArchive?>>): ArchiveSegment<PapersArchive?> {
        val archive = db.getArchivePage()
        var scrolled = name == null
        return ArchiveSegment.create(
            archive.observable { null },
            immutableObservable({ force: Boolean -> archive.reload(force) }),
            db.isArchivePageLoading(),
            archive.observable { null }.map(ArchiveAnalyticsMetadataMapper),
        ) { transaction, papersArchive ->
            papersArchive?.papers?.forEachIndexed { index, paper ->
                transaction.add(
                    PaperLaneDelegate,
                    PaperData.forAll(db, issueDataFactory, paper, showShowAll = false, multiProductLane = false, reloadTrigger = reloadTrigger)
                )
                if (!scrolled && paper.collection == name) {
                    scrolled = true
                    val position = transaction.topIndex + index
                    self.self.activity?.runOnUiThread { setOnScrollToListener.value?.invoke(position) }
                }
            }
        }
    }
}

/**
 * The Loaded tab: one lane per paper that has downloaded issues.
 */
internal class LoadedArchiveUpdate(
    private val issueDataFactory: IssueLayoutData.Factory,
) : (Segment.SegmentTransaction, Map<String, List<Issue>>) -> Unit {
    override fun invoke(transaction: Segment.SegmentTransaction, loaded: Map<String, List<Issue>>) {
        loaded.forEach { (paperTitle, issues) ->
            transaction.add(PaperLaneDelegate, PaperData.forLoaded(issueDataFactory, paperTitle, issues))
        }
    }
}

/**
 * The filter buttons (paper, year, month, day); the papers to choose from come from the archive.
 */
internal class FilterSegment(
    private val db: Database,
    private val filterDataObservable: MutableObservable<PagedLaneContent.Filter?>,
) : Segment<PapersArchive?>() {
    override val observable: Observable<PapersArchive?> = db.getArchivePage().observable { null }
    override val update: SegmentTransaction.(PapersArchive?) -> Unit = { archive ->
        if (archive != null) {
            add(FilterDelegate, FilterDelegate.Data(db, archive, filterDataObservable))
        }
    }
}

/**
 * The Filtered tab: the filter buttons, then a grid of the issues that match the filter.
 */
internal class FilteredArchiveUpdate(
    private val filterSegment: FilterSegment,
    private val db: Database,
    private val issueDataFactory: IssueLayoutData.Factory,
    private val reloadTrigger: IssuesSegmentAll.ReloadTrigger,
) : (Segment.SegmentTransaction, PagedLaneContent.Filter?) -> Unit {
    override fun invoke(transaction: Segment.SegmentTransaction, filter: PagedLaneContent.Filter?) {
        transaction.addSegment(filterSegment)
        if (filter != null) {
            transaction.addSegment(
                IssuesSegmentAll.fixedWidth(db, issueDataFactory, filter, multiProductLane = false, reloadTrigger = reloadTrigger)
            )
        }
    }
}

/**
 * The tab bar over every tab of the archive.
 */
internal val tabBarDelegate: BindingDelegate<TabBarData, IssuesArchiveTabBarBinding> =
    BindingDelegate.create(IssuesArchiveTabBarBinding::inflate) { binding, data -> binding.data = data }

/**
 * Margins of the archive grid: items tagged as issue covers get the outer margin on the row's
 * edges and the spacing between columns; other rows keep their own width.
 */
class PaddingDecoration(
    private val issueCoverTag: String,
    private val horizontalMargin: Int,
    private val horizontalSpacing: Int,
    private val columns: Int,
    private val verticalSpacingFactor: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (view.tag != issueCoverTag) return
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val column = params.spanIndex
        outRect.left = if (column == 0) horizontalMargin else horizontalSpacing / 2
        outRect.right = if (column == columns - 1) horizontalMargin else horizontalSpacing / 2
        outRect.bottom = horizontalSpacing * verticalSpacingFactor
    }
}
