/*
 * Pairs a delegate with a value it accepts, so onBind can bind a holder without the caller knowing
 * T. The delegate is cast unchecked.
 */
package fi.hs.android.recyclerviewsegment

@Suppress("UNCHECKED_CAST")
data class DelegateAndValue<T : Any, B : SegmentAdapterViewHolder>(
    val delegate: Delegate<in T, B>,
    val value: T,
) {
    fun onBind(holder: SegmentAdapterViewHolder) {
        (delegate as Delegate<T, SegmentAdapterViewHolder>)
            .onBind(holder, value)
    }
}
