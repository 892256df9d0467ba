/*
 * Serves a flat list of delegate and value pairs to a RecyclerView, which the root segment and its
 * sub segments fill through transactions. The item count is derived from that list. View types are
 * delegate ids, resolved back to delegates through the types map. When infinite, positions wrap
 * modulo the content size. RecyclerView lifecycle callbacks go first to the segment tree or view
 * holder, then to each registered listener.
 */
package fi.hs.android.recyclerviewsegment

import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.isNonNull
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable

class SegmentAdapter internal constructor(
        internal val segment: Segment<*>,
        dataBindingComponent: Any?,
        val infinite: Boolean
) : RecyclerView.Adapter<InternalViewHolder<*>>() {

    init {
        // Stable ids come from getItemId, which packs the delegate id and the value's hash.
        setHasStableIds(true)
    }

    /**
     * The content list is replaced as a whole, and itemCountObservable follows it as its size.
     */
    internal val contentObservable = mutableObservable(emptyList<DelegateAndValue<*, *>>())
    val itemCountObservable: Observable<Int> = contentObservable.map { it.size }
    internal var content by contentObservable
    val count by itemCountObservable

    /**
     * onCreateViewHolder expects every id returned by getItemViewType to have a delegate here.
     */
    internal var types = emptyMap<Int, Delegate<*, *>>()

    /**
     * A non-null argument that is not a DataBindingComponent makes this cast throw
     * ClassCastException; null falls back to the default component.
     */
    private val component = (dataBindingComponent as DataBindingComponent?) ?: DataBindingUtil.getDefaultComponent()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InternalViewHolder<*> {
        return isNonNull(types[viewType]).viewHolder(parent, component)
    }

    /**
     * Empty content reports 0 even when infinite, so the position % count lookups below are never
     * reached with a zero divisor.
     */
    override fun getItemCount() = if (infinite && count > 0) Int.MAX_VALUE else count
    override fun getItemViewType(position: Int): Int = content[position % count].delegate.id
    /**
     * The delegate id fills the upper 32 bits and the hash the lower; the mask stops a negative
     * hash such as -1 from sign-extending over the id bits.
     */
    override fun getItemId(position: Int): Long = content[position % count].run {
        (delegate.id.toLong() shl 32) or (value.hashCode().toLong() and 0xFFFFFFFFL)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: InternalViewHolder<*>, position: Int) {
        // Wraps the position, for example count 4 and position 9 bind item 1.
        content[position % count].let {
            it.onBind((holder as InternalViewHolder<Any>).viewHolder)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // The segment passes the RecyclerView on to its sub segments before any listener is told.
        segment.onAttachedToRecyclerView(recyclerView)
        listeners.forEach { it.onAttachedToRecyclerView(recyclerView) }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        segment.onDetachedFromRecyclerView(recyclerView)
        listeners.forEach { it.onDetachedFromRecyclerView(recyclerView) }
    }

    override fun onViewAttachedToWindow(holder: InternalViewHolder<*>) {
        super.onViewAttachedToWindow(holder)

        holder.onViewAttachedToWindow()
        listeners.forEach { it.onViewAttachedToWindow(holder) }
    }

    override fun onViewDetachedFromWindow(holder: InternalViewHolder<*>) {
        super.onViewDetachedFromWindow(holder)

        holder.onViewDetachedFromWindow()
        listeners.forEach { it.onViewDetachedFromWindow(holder) }
    }

    override fun onViewRecycled(holder: InternalViewHolder<*>) {
        super.onViewRecycled(holder)

        holder.onViewRecycled()
        listeners.forEach { it.onViewRecycled(holder) }
    }

    internal fun transaction(body: SegmentAdapterTransaction.() -> Unit) {
        SegmentAdapterTransaction(this, body).execute()
    }

    // NOTE: null value doesn't indicate error.
    fun contentAt(index: Int) = content.run { if (isNotEmpty()) getOrNull(index % size) else null }

    // NOTE: null value doesn't indicate error.
    fun dataAt(index: Int) = contentAt(index)?.value

    // NOTE: null value doesn't indicate error.
    fun delegateAt(index: Int) = contentAt(index)?.delegate

    // NOTE: null value indicates that the data wasn't found.
    fun indexOf(data: Any): Int? = content
            .indexOfFirst { it.value === data }
            .takeIf { it >= 0 }

    /**
     * The set is replaced rather than mutated, so callbacks iterate a snapshot; adding the same
     * listener twice keeps one entry.
     */
    var listeners: Set<Listener> = emptySet()
        private set

    fun addListener(listener: Listener) {
        listeners = listeners.plus(listener)
    }

    fun removeListener(listener: Listener) {
        listeners = listeners.minus(listener)
    }

    /**
     * Every method defaults to a no-op, so implementers override only the events they need.
     */
    interface Listener {
        fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            // No-op
        }

        fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            // No-op
        }

        fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
            // No-op
        }

        fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
            // No-op
        }

        fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
            // No-op
        }
    }
}
