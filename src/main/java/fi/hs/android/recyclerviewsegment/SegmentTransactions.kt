package fi.hs.android.recyclerviewsegment

/**
 * Replaces the [overwriteCount] items the segment had at [index] with what its update adds for the
 * new value, and records its own item count and sub segments.
 */
internal fun <T> SegmentAdapterTransaction.attachTransaction(index: Int, overwriteCount: Int, segment: Segment<T>, update: T) {
    removeRange(index, overwriteCount)
    val transaction = Segment.SegmentTransaction(index, this)
    segment.update(transaction, update)
    segment.internalSize = transaction.added
    segment.subSegments = transaction.addedSegments
    segment.indexGetter = { index }
}

/**
 * Removes the [removeCount] items a segment has from its index on.
 */
internal fun SegmentAdapterTransaction.removeTransaction(getIndex: () -> Int, removeCount: Int) {
    removeRange(getIndex(), removeCount)
}
