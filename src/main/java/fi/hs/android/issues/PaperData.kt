/*
 * The model for one paper lane in a list: a child segment that supplies the lane's adapter, the
 * paper title, and a click handler for the show-all action. Its hash code comes from the value
 * passed in, not from its fields. forAll builds a paged lane that loads from the database, and
 * forLoaded builds a lane over a list of issues already in hand.
 */
package fi.hs.android.issues

import android.view.View
import com.fenravo.android.extensions.getActivity
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.Paper
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.database.Database
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.issues.archive.IssuesArchiveActivity
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.SegmentAdapter
import fi.hs.android.recyclerviewsegment.hashCodeOf

internal class PaperData(
    private val segment: Segment<*>,
    val paperTitle: String,
    val collection: String?,
    val showShowAll: Boolean,
    hash: Int,
) : HashCode by hash.hashCodeOf() {

    /**
     * The collection is used only when showShowAll is true and a collection is set. In every other
     * case a listener that does nothing is used, so the value is never null. For example, with
     * showShowAll false, a set collection is ignored.
     */
    val showAllClick = collection
        .let { if (showShowAll) collection else null }
        ?.let { collection ->
            View.OnClickListener { view ->
                view
                    .getActivity()
                    ?.startActivity(
                        IssuesArchiveActivity.createIntent(view.context, IssuesArchiveTab.ALL, collection)
                    )
            }
        }
        ?: View.OnClickListener { }

    /**
     * A getter that asks the segment on every access instead of storing the result.
     */
    val adapter: SegmentAdapter
        get() = segment.adapter()

    companion object {

        // The identity comes from the paper's own hash code. The shared reloadTrigger lets one
        // call reload every lane built this way.
        fun forAll(
            db: Database,
            issueDataFactory: IssueLayoutData.Factory,
            paper: Paper,
            showShowAll: Boolean,
            multiProductLane: Boolean,
            reloadTrigger: IssuesSegmentAll.ReloadTrigger,
        ) = PaperData(
            segment = IssuesSegmentAll.fixedHeight(
                db = db,
                issueDataFactory = issueDataFactory,
                filter = PagedLaneContent.Filter.of(paper),
                multiProductLane = multiProductLane,
                reloadTrigger = reloadTrigger,
            ),
            paperTitle = paper.title,
            collection = paper.collection,
            showShowAll = showShowAll,
            hash = paper.hashCode(),
        )

        // The lane never offers show-all. Its hash is the title's hash plus the issue list's hash,
        // with Int overflow wrapping, so two lanes with the same title and equal issue lists hash
        // alike.
        fun forLoaded(
            issueDataFactory: IssueLayoutData.Factory,
            paperTitle: String,
            issues: List<Issue>,
        ) = PaperData(
            segment = IssuesSegmentLoaded(
                issueDataFactory = issueDataFactory,
                issues = issues,
            ),
            paperTitle = paperTitle,
            collection = null,
            showShowAll = false,
            hash = paperTitle.hashCode() + issues.hashCode()
        )
    }
}
