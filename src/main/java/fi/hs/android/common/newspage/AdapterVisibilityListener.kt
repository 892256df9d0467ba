/*
 * Tracks which adapter positions of a RecyclerView are on screen and how much of the first and
 * last visible item is cut off, and publishes the result as an observable VisibleState. attach
 * registers this listener on a SegmentAdapter, and onAttachedToRecyclerView then hooks one
 * combined scroll and attach-state listener onto the RecyclerView. Scrolls, window attach and
 * detach of the list, and window attach and detach of item views all lead to updateVisible, which
 * reads the LinearLayoutManager and writes visible. Detaching unhooks the listeners and resets the
 * state to EMPTY.
 */
package fi.hs.android.common.newspage

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.runInUi
import fi.hs.android.recyclerviewsegment.SegmentAdapter
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable

class AdapterVisibilityListener : SegmentAdapter.Listener {
    /**
     * The rateHiddenOf values are fractions of an item's height plus its margins that lie beyond
     * the edge, and each stays 0 when no view is found for that position.
     */
    data class VisibleState(
        val visibleRange: IntRange,
        val rateHiddenOfFirst: Float,
        val rateHiddenOfLast: Float
    ) {
        val isEmpty: Boolean
            get() = visibleRange.isEmpty()

        companion object {
            // Reported whenever there is no usable layout manager or no visible item.
            val EMPTY = VisibleState(IntRange.EMPTY, 0f, 0f)
        }
    }

    var adapter: SegmentAdapter? = null
        private set
    private var recyclerView: RecyclerView? = null

    private val visibleObservable = mutableObservable(VisibleState.EMPTY)
    /**
     * visible is the writable side of the observable, and visibleState is a read-only view of the
     * same value.
     */
    var visible by visibleObservable
    val visibleStateObservable: Observable<VisibleState> = visibleObservable
    val visibleState by visibleStateObservable

    private val listener =
        object : RecyclerView.OnScrollListener(), View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                updateVisible()

                runInUi { updateVisible() }
            }

            override fun onViewDetachedFromWindow(v: View) {
                updateVisible()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Zero-delta calls come from layout passes that change the visible range without
                // scrolling, so every call recomputes here.
                updateVisible()
            }
        }

    /**
     * Null unless the layout manager is a LinearLayoutManager that is attached to the window, so a
     * detached list reports EMPTY.
     */
    val layoutManager: LinearLayoutManager?
        get() = recyclerView
            ?.layoutManager
            ?.let { it as? LinearLayoutManager }
            ?.takeIf { m -> m.isAttachedToWindow }

    fun updateVisible() {
        var status = layoutManager?.run {
            var r: IntRange? = IntRange(
                findFirstVisibleItemPosition(),
                findLastVisibleItemPosition()
            )
            // The find methods return a negative position when nothing is visible, so the range is
            // dropped and the state becomes EMPTY.
            if (r!!.first < 0 || r.last < 0)
                r = null
            r
                ?.let { range ->
                    // Share of the first item (margins included) scrolled past the top edge
                    var rateHiddenOfFirst = 0f
                    findViewByPosition(range.first)?.let { fv ->
                        val margin = fv.layoutParams as ViewGroup.MarginLayoutParams
                        // Example: topMargin 8, top -42, height 84 and bottomMargin 8 give (8 +
                        // 42) / 100 = 0.5; an item whose top sits at its margin gives 0.
                        rateHiddenOfFirst = (margin.topMargin - fv.top) / (fv.height + margin.topMargin
                                + margin.bottomMargin).toFloat()
                    }

                    // Share of the last item (margins included) extending past the parent's bottom edge
                    var rateHiddenOfLast = 0f
                    findViewByPosition(range.last)?.let { lv ->
                        val margin = lv.layoutParams as ViewGroup.MarginLayoutParams
                        // Example: bottom 1030 in a 1000-pixel parent, bottomMargin 10, height 180
                        // and topMargin 10 give (10 + 30) / 200 = 0.2.
                        lv.parent.let { it as View }.let { p ->
                            rateHiddenOfLast = (margin.bottomMargin + (lv.bottom - p.height))
                                .toFloat() / (lv.height + margin.topMargin + margin.bottomMargin).toFloat()
                        }
                    }

                    VisibleState(range, rateHiddenOfFirst, rateHiddenOfLast)
                }
        }

        visible = status ?: VisibleState.EMPTY
    }

    /**
     * Any previous adapter is detached first, so only one adapter holds this listener at a time.
     */
    fun attach(adapter: SegmentAdapter) {
        this.adapter?.run {
            detach(this)
        }
        adapter.addListener(this)
        this.adapter = adapter
    }

    fun detach() {
        adapter?.run {
            detach(this)
        }
        adapter = null
    }

    /**
     * Unhooks from the RecyclerView before clearing it, then resets visible so observers see no
     * items.
     */
    fun detach(adapter: SegmentAdapter) {
        adapter.removeListener(this)
        recyclerView?.let { onDetachedFromRecyclerView(it) }
        recyclerView = null
        visible = VisibleState.EMPTY
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView.addOnAttachStateChangeListener(listener)
        recyclerView.addOnScrollListener(listener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnAttachStateChangeListener(listener)
        recyclerView.removeOnScrollListener(listener)
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Attaching or detaching an item view changes the visible range, so the state is recomputed.
     */
    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(viewHolder)
        updateVisible()

        runInUi { updateVisible() }
    }

    override fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(viewHolder)
        updateVisible()

        runInUi { updateVisible() }
    }
}
