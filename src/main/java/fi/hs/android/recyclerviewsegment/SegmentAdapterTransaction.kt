/*
 * Runs a body of content edits against a SegmentAdapter, then notifies the adapter once, after the
 * whole body has run; each edit assigns a freshly built list.
 */
package fi.hs.android.recyclerviewsegment

class SegmentAdapterTransaction internal constructor(private val adapter: SegmentAdapter,
                                                     private val body: (SegmentAdapterTransaction) -> Unit) {
    fun execute() {
        body(this)
        adapter.notifyDataSetChanged()
    }

    fun <U : Any> add(delegate: Delegate<in U, *>, value: U, beforeIndex: Int?) {
        addAll(delegate, listOf(value), beforeIndex)
    }

    fun <U : Any> addAll(delegate: Delegate<in U, *>, values: List<U>, beforeIndex: Int?) {
        // A null index appends; e.g. with 3 items and beforeIndex 1, take(1) keeps item 0, the new
        // values follow, then items 1 and 2.
        val idx = beforeIndex ?: adapter.content.size
        val beforeIdx = adapter.content.take(idx)
        val newItems = values.map {
            DelegateAndValue(delegate, it)
        }
        val afterIdx = adapter.content.drop(idx)
        adapter.content = beforeIdx + newItems + afterIdx
        // A delegate is stored by id only the first time; a later delegate with the same id is not
        // kept.
        if ( ! adapter.types.containsKey(delegate.id))
            adapter.types = adapter.types + Pair(delegate.id, delegate)
    }

    fun removeRange(startIndex: Int, count: Int?) {
        // A null count removes everything from startIndex to the end.
        val num = count ?: adapter.content.size - startIndex
        if (num > 0) {
            adapter.content = adapter.content.take(startIndex) + adapter.content.drop(startIndex + num)
        }
    }
}
