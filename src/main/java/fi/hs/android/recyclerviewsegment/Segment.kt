package fi.hs.android.recyclerviewsegment

import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.FenravoUtils
import com.fenravo.android.extensions.getActivity
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

/**
 * The anatomy of a [Segment]: Contains data items represented by the parametrized [T] type, a
 * visibility flag, an [observable] providing the data, and an [update] function that's invoked
 * whenever the observed data changes.
 *
 * In addition, a hierarchy of sub segments can be declared using [SegmentTransaction.addSegment].
 *
 * A segment is attached / detached to an adapter using the [attach] / [detach] methods (or
 * [onCleared], since [Segment] extends [ViewModel]).
 */
abstract class Segment<T> : ViewModel() {

    /**
     * The size contributed by this segment
     */
    val size: Int get() = internalSize + subSegments.sumBy { it.segment.size }

    abstract val observable: Observable<T>
    abstract val update: SegmentTransaction.(T) -> Unit

    internal var subSegments: List<SubSegment> = emptyList<SubSegment>()
    internal var internalSize = 0

    /**
     * Visibility of this segment
     */
    open val visibility: Visibility = Visibility.create(true)

    /**
     * The parent index of the first item contributed by this segment
     */
    internal var indexGetter: (() -> Int)? = null

    var adapter: SegmentAdapter? = null

    @SuppressLint("StaticFieldLeak")
    private var recyclerView: RecyclerView? = null

    /**
     * The activity of the RecyclerView to which this segment is attached (if any)
     *
     * @return The activity if any, or null
     */
    val activity: Activity? get() = recyclerView?.getActivity()

    /**
     * Used to provide selective updates whenever the internal data is invalidated
     */
    class SegmentTransaction internal constructor(
            val topIndex: Int,
            private val parent: SegmentAdapterTransaction) {

        /**
         * Add a new data item to the parent at ([topIndex] + [index])
         *
         * @param delegate The delegate to represent the data
         * @param value The data item to add
         * @param index The index to add the data item at (optional)
         */
        fun <U : Any> add(delegate: Delegate<in U, *>, value: U, index: Int? = null) {
            // Without an explicit index the item is appended after everything added so far in this
            // transaction. added grows even when an explicit index is given.
            val transactionIndex = index ?: added
            parent.add(delegate, value, beforeIndex = topIndex + transactionIndex)
            added++

            // Any segments at index or higher must end up with an extra padding; an appended item
            // goes after a segment added before it at the same index
            changeAt(if (index == null) transactionIndex + 1 else transactionIndex, 1)
        }

        /**
         * Add a list of data items to the parent at ([topIndex] + [index])
         *
         * @param delegate The delegate to represent the data
         * @param values The data items to add
         * @param index The index to add the data items at (optional)
         */
        fun <U : Any> addAll(delegate: Delegate<in U, *>, values: List<U>, index: Int? = null) {
            val transactionIndex = index ?: added
            parent.addAll(delegate, values, beforeIndex = topIndex + transactionIndex)
            added += values.size

            // Any segments at index or higher must end up with an extra padding; appended items go
            // after a segment added before them at the same index
            changeAt(if (index == null) transactionIndex + 1 else transactionIndex, values.size)
        }

        fun addSegment(segment: Segment<*>, index: Int? = null) {
            val transactionIndex = index ?: added
            // Keeps addedSegments sorted by index, with a new segment placed after existing ones
            // at the same index. For example, inserting at 2 into [0, 2, 5] gives [0, 2, 2(new),
            // 5]. The drop relies on that ordering.
            val earlier = addedSegments.filter { it.index <= transactionIndex }
            val later = addedSegments.drop(earlier.size)
            addedSegments = earlier + SubSegment(transactionIndex, segment) + later
        }

        internal var added: Int = 0
        internal var addedSegments = emptyList<SubSegment>()

        fun changeAt(index: Int, delta: Int) {
            // Shifts every sub segment at index or above by delta. For example, sub segments at
            // [1, 3] become [1, 5] after two items are added at 2. A segment sitting exactly at
            // the index moves behind the new items. Shifted entries go to the end, which
            // keeps the list sorted for positive delta.
            val segmentsToChange = addedSegments.asSequence().filter { it.index >= index }
            addedSegments = (addedSegments - segmentsToChange) + segmentsToChange.map { it + delta }
        }
    }

    /**
     * Attach this segment to an adapter
     *
     * @param adapter The adapter to attach to
     */
    fun attach(adapter: SegmentAdapter) {
        // A root segment's first item is at adapter position 0.
        attach(adapter) { 0 }
    }

    /**
     * Attach this segment to an adapter
     *
     * @param adapter The adapter to attach to
     * @param indexGetter A mechanism to figure out the parent index of the first item of this segment
     */
    fun attach(adapter: SegmentAdapter, indexGetter: () -> Int) {
        onAttach(adapter, indexGetter = indexGetter)

        // Drops any previous subscription so a repeated attach leaves a single observer.
        FenravoUtils.close(subscription)
        this.adapter = adapter
        subscription = observable.runAndOnChangeOnMain(false) { value ->
            this@Segment.adapter?.let { currentAdapter ->
                val index = indexGetter.invoke()
                // Captured before the sub segments are cleared, because size also sums their
                // sizes; this is how many items the previous update of this segment and its sub
                // segments occupies in the adapter.
                val overwriteCount = size
                // Sub segments are detached without touching the adapter, since their items lie
                // inside the range this segment's transaction rewrites.
                subSegments.forEach { it.segment.detach(updateAdapter = false) }
                subSegments = emptyList()
                currentAdapter.transaction {
                    attachTransaction(index = index, overwriteCount = overwriteCount, segment = this@Segment, update = value)
                }

                // Each sub segment starts after its index plus the sizes of the sub segments before it
                subSegments.fold(emptyList<Segment<*>>()) { allAttached, (subIndex, segment) ->
                    segment.attach(currentAdapter) { indexGetter.invoke() + subIndex + allAttached.sumBy(Segment<*>::size) }
                    allAttached + segment
                }

                // The sub segments were just replaced, so the current RecyclerView is handed on to
                // the new ones.
                recyclerView?.let { onAttachedToRecyclerView(it) }
            }
        }
    }

    /**
     * Convenience function for [attach], returning an existing or new adapter.
     */
    fun adapter(dataBindingComponent: Any? = null, infinite: Boolean = false): SegmentAdapter {
        return adapter ?: SegmentAdapter(this, dataBindingComponent, infinite).also { attach(it) }
    }

    /**
     * Detach from the adapter
     */
    fun detach() = detach(updateAdapter = true)

    /**
     * Detach from adapter and - optionally - remove this segment's data from the adapter.
     *
     * @param updateAdapter Should this segment's data be removed from the adapter
     */
    fun detach(updateAdapter: Boolean) {
        // Runs before the sub segments are cleared so they also get the detach callback.
        recyclerView?.let { onDetachedFromRecyclerView(it) }

        adapter?.let { currentAdapter ->
            val removeCount = size
            subSegments.forEach { it.segment.detach(updateAdapter = false) }
            subSegments = emptyList()
            indexGetter?.let {
                if (updateAdapter) it.apply { currentAdapter.transaction { removeTransaction(getIndex = it, removeCount = removeCount) } }
            }
            indexGetter = null

            adapter = null
            // Together with the cleared sub segments, this makes size 0 while detached.
            internalSize = 0

            FenravoUtils.close(subscription)
            subscription = null

            onDetach(currentAdapter)
        }
    }

    public override fun onCleared() {
        detach()
        super.onCleared()
    }

    /**
     * Callback when being attached to an Adapter
     */
    open fun onAttach(adapter: SegmentAdapter, indexGetter: () -> Int) {
    }

    /**
     * Callback when being detached from an Adapter
     */
    open fun onDetach(adapter: SegmentAdapter) {
    }

    /**
     * Callback when the Adapter is attached to a RecyclerView
     */
    open fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        subSegments.forEach { it.segment.onAttachedToRecyclerView(recyclerView) }
    }

    /**
     * Callback when the Adapter is detached from a RecyclerView
     */
    open fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        subSegments.forEach { it.segment.onDetachedFromRecyclerView(recyclerView) }
        this.recyclerView = null
    }

    private var subscription: Subscription? = null

    /**
     * index is relative to the parent segment's first item and counts only the parent's own items,
     * not the sizes of earlier sub segments.
     */
    internal data class SubSegment(val index: Int, val segment: Segment<*>) {
        operator fun plus(add: Int): SubSegment = SubSegment(index + add, segment)
    }
}

/**
 * Copied to a local so that the override's initializer refers to the parameter, not to the
 * property being declared.
 */
fun constantSegment(init: (Segment.SegmentTransaction).() -> Unit): ConstantSegment {
    val initFun = init
    return object : ConstantSegment() {
        override val init = initFun
    }
}

fun <T> observableSegment(observable: Observable<out T>, update: Segment.SegmentTransaction.(T) -> Unit): Segment<T> {
    val observableObservable = observable
    val updateFunction = update
    return object : Segment<T>() {
        override val observable = observableObservable
        override val update = updateFunction
    }
}
