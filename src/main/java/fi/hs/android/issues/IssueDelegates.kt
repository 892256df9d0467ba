package fi.hs.android.issues

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.hs.android.common.api.issue.EditionLayoutData
import fi.hs.android.common.api.issue.FacsimileLayoutData
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.model.Issue
import fi.hs.android.issues.databinding.IssuesIssueViewBinding
import fi.hs.android.issues.databinding.PapersShowMoreLoadingBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate

/**
 * Marks the delegates whose items are single issues, so a grid gives them one span each.
 */
interface LaneIssueDelegateMarker

/**
 * One issue cover with its title, date and download state. In a lane (fixed height) the item
 * keeps its own width; in a grid (fixed width) it fills its column.
 */
internal abstract class IssueDelegate<T : IssueLayoutData>(
    private val fixedWidth: Boolean,
    private val issueOf: (T) -> Issue,
) : BindingDelegate<T, IssuesIssueViewBinding>(IssuesIssueViewBinding::inflate) {

    override fun initBinding(root: ViewGroup, binding: IssuesIssueViewBinding) {
        super.initBinding(root, binding)
        if (fixedWidth) {
            binding.root.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            binding.root.tag = root.context.getString(R.string.issues_issue_cover_tag)
        }
    }

    override fun onBind(binding: IssuesIssueViewBinding, value: T) {
        val issue = issueOf(value)
        binding.title = issue.title
        binding.date = issue.date(binding.root.context)
        binding.data = value
    }
}

internal object FacsimileFixedHeightDelegate : IssueDelegate<FacsimileLayoutData>(false, { it.issue })
internal object EditionFixedHeightDelegate : IssueDelegate<EditionLayoutData>(false, { it.issue })
internal object FacsimileFixedWidthDelegate :
    IssueDelegate<FacsimileLayoutData>(true, { it.issue }), LaneIssueDelegateMarker
internal object EditionFixedWidthDelegate :
    IssueDelegate<EditionLayoutData>(true, { it.issue }), LaneIssueDelegateMarker

/**
 * Shown while the next page of a lane is still loading.
 */
internal object LoadingDelegate : BindingDelegate<Any, PapersShowMoreLoadingBinding>(PapersShowMoreLoadingBinding::inflate) {
    override fun onBind(binding: PapersShowMoreLoadingBinding, value: Any) {}
}

/**
 * Space between the issues of a horizontal lane.
 */
internal object PaddingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = parent.resources.getDimensionPixelSize(R.dimen.issues_issue_horizontal_spacing)
        val margin = parent.resources.getDimensionPixelSize(R.dimen.issues_issue_horizontal_margin)
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position == 0) margin else spacing / 2
        outRect.right = if (position == (parent.adapter?.itemCount ?: 0) - 1) margin else spacing / 2
    }
}
