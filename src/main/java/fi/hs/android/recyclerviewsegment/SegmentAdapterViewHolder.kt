package fi.hs.android.recyclerviewsegment

import androidx.databinding.ViewDataBinding

/**
 * What a [Delegate] creates for one adapter row; [InternalViewHolder] takes the row view from it.
 */
typealias SegmentAdapterViewHolder = Any

/**
 * Holder of a data-binding row; the binding's root is the row view.
 */
class RecyclerViewBindingAdapterViewHolder<B : ViewDataBinding>(val binding: B)
