package fi.hs.android.recyclerviewsegment

import android.view.LayoutInflater
import android.view.ViewGroup
import info.ljungqvist.yaol.Observable

/**
 * The receiver form of [bindingInflaterWithComponent] that the edition screens call.
 */
fun <B, DBC> ((LayoutInflater, ViewGroup?, Boolean, DBC) -> B).bindingInflaterWithComponent(component: DBC) =
    bindingInflaterWithComponent(this, component)

/**
 * A segment that shows the given segment once the observable has a value, and again after each
 * change.
 */
fun <T> Observable<out T>.observableSegment(segment: (T) -> Segment<*>): Segment<T> =
    observableSegment(this) { addSegment(segment(it)) }
