package fi.hs.android.recyclerviewsegment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The RecyclerView holder of [SegmentAdapter]: pairs a delegate's holder with the delegate, which
 * gets the window and recycling callbacks.
 */
class InternalViewHolder<H : SegmentAdapterViewHolder> internal constructor(
    private val delegate: Delegate<*, H>,
    val viewHolder: H,
) : RecyclerView.ViewHolder(rowView(viewHolder)) {

    fun onViewAttachedToWindow() = delegate.onViewAttachedToWindow(viewHolder)

    fun onViewDetachedFromWindow() = delegate.onViewDetachedFromWindow(viewHolder)

    fun onViewRecycled() = delegate.onViewRecycled(viewHolder)
}

private fun rowView(holder: SegmentAdapterViewHolder): View = when (holder) {
    is RecyclerViewBindingAdapterViewHolder<*> -> holder.binding.root
    is RecyclerView.ViewHolder -> holder.itemView
    else -> holder as View
}

/** The id the next [Delegate] takes. */
internal var nextDelegateId = 0
