package fi.hs.android.recyclerviewsegment

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

/**
 * A segment whose content never changes: [init] fills it once, when it is attached.
 */
abstract class ConstantSegment : Segment<Unit>() {

    abstract val init: Segment.SegmentTransaction.() -> Unit

    override val observable: Observable<Unit> = immutableObservable(Unit)

    override val update: Segment.SegmentTransaction.(Unit) -> Unit = { init() }
}
