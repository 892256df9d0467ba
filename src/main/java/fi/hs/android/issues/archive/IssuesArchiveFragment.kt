/*
 * Shows the issue archive as a grid list fed by the segment's adapter, where lane issue items take
 * one column each and every other item spans the whole row. Pull-to-refresh and load both go to
 * segment.reload, and the segment's reload availability and loading state are mirrored into the
 * refresh widget. Subscriptions made in onCreateView are tied to the view and closed in
 * onDestroyView, together with the scroll listener. The analytics subscription lives only from
 * onResume to onPause and sends an Appear section view whenever metadata is present and an
 * activity is attached.
 */
package fi.hs.android.issues.archive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.fenravo.android.FenravoUtils
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.common.setup
import fi.hs.android.issues.LaneIssueDelegateMarker
import fi.hs.android.issues.R
import fi.hs.android.issues.databinding.PapersLayoutBinding
import fi.hs.android.issues.koin.issuesArchiveSegment
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Fragment that displays the vertical list of all issues (archive, loaded or filtered).
 */
class IssuesArchiveFragment : SnapFragment(), Loadable {

    // Holds the selected tab (All, Loaded or Filtered) and the anchor
    val viewModel: IssuesArchiveViewModel by sharedViewModel()
    // Segment that determines the visible data
    val segment: IssuesArchiveSegment by issuesArchiveSegment({ viewModel.tabObservable }, { viewModel.anchor })
    // Analytics
    val analytics: Analytics by inject()

    /**
     * View-bound subscriptions; reset to empty after closing so a recreated view starts with a
     * fresh list.
     */
    private var subscriptions: List<Subscription> = emptyList()
    /**
     * Opened in onResume and closed in onPause, so section views are only reported while the
     * fragment is resumed.
     */
    private var analyticsSubscription: Subscription? = null
    /**
     * Follows whichever child segment the current tab selects, switching to that child's metadata
     * stream when the tab changes.
     */
    val analyticsObservable by lazy {
        segment.observable.flatMap { it.analyticsMetadataObservable }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dataBinding = PapersLayoutBinding.inflate(inflater, container, false)

        // RecyclerView
        val columns = inflater.context.resources.getInteger(R.integer.issues_columns_in_filter_view)
        val layoutManager = GridLayoutManager(context, columns)
        // Scroll requests from the segment use a zero offset, so the target item lands at the top
        // edge of the list.
        segment.setOnScrollToListener { position -> layoutManager.scrollToPositionWithOffset(position, 0) }

        val recyclerViewAdapter = segment.adapter()
        // With columns = 3, a LaneIssueDelegateMarker item takes 1 span, giving three issues per
        // row, while any other delegate takes all 3 spans and fills the row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = when (recyclerViewAdapter.delegateAt(position)) {
                is LaneIssueDelegateMarker -> 1
                else -> columns
            }
        }
        val recyclerView = dataBinding.recyclerView
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = recyclerViewAdapter

        // RecyclerView margin
        val resources = inflater.context.resources
        val issueCoverTag = resources.getString(R.string.issues_issue_cover_tag)
        val horizontalMargin = resources.getDimensionPixelSize(R.dimen.issues_issue_horizontal_margin)
        val horizontalSpacing = resources.getDimensionPixelSize(R.dimen.issues_issue_horizontal_spacing)
        // The decoration gets the same column count as the grid, so both work from the same row
        // layout.
        val decoration = PaddingDecoration(issueCoverTag, horizontalMargin, horizontalSpacing, columns, 2)
        recyclerView.addItemDecoration(decoration)

        // SwipeRefresh
        dataBinding.swipeRefresh.setup { load(true) }
        // Swipe is enabled only while the current child segment exposes a reload function.
        subscriptions += segment.reloadEnabled.runAndOnChangeOnMain { dataBinding.swipeRefresh.isEnabled = it }

        // Loading indicator
        subscriptions += segment.loadingObservable.runAndOnChangeOnMain { dataBinding.swipeRefresh.isRefreshing = it }

        return dataBinding.root
    }

    override fun onDestroyView() {
        // Closing before the view is destroyed stops the callbacks from writing into the old
        // binding, and clearing the listener drops the reference to this view's layout manager.
        FenravoUtils.close(subscriptions)
        subscriptions = emptyList()
        segment.clearOnScrollToListener()
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()

        // Analytics
        analyticsSubscription = analyticsObservable.runAndOnChange {
            // The activity can be missing when the fragment is not attached, and the event is then
            // skipped.
            val activity = lifecycleActivity
            if (it != null && activity != null) {
                analytics.sendSectionView(activity, it, EventType.Appear)
            }
        }
    }

    override fun onPause() {
        FenravoUtils.close(analyticsSubscription)
        super.onPause()
    }

    override fun smoothScrollToTop() {
        // no op
    }


    /**
     * Forwards to the segment, which reloads the current child and fires the shared reload
     * trigger.
     */
    override fun load(force: Boolean) {
        segment.reload(force)
    }


}
