@file:JvmName("SegmentKt")

package fi.hs.android.recyclerviewsegment

import info.ljungqvist.yaol.Observable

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
