/*
 * Pairs a yaol Observable<Boolean> with a data-binding ObservableBoolean derived from it through
 * primitive(), so one visibility can be read in code and used by data binding.
 */
package fi.hs.android.recyclerviewsegment

import androidx.databinding.ObservableBoolean
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.immutableObservable

interface Visibility {
    val visibilityObservable: Observable<Boolean>
    val visibilityField: ObservableBoolean

    companion object {
        fun create(isVisible: Boolean): Visibility {
            return object : Visibility {
                /**
                 * Fixed value, set once at creation.
                 */
                override val visibilityObservable = immutableObservable(isVisible)
                override val visibilityField = visibilityObservable.primitive()
            }
        }

        fun create(isVisibleObservable: Observable<Boolean>): Visibility {
            return object : Visibility {
                /**
                 * The caller's observable is used as is rather than read once for its current
                 * value.
                 */
                override val visibilityObservable = isVisibleObservable
                override val visibilityField = visibilityObservable.primitive()
            }
        }
    }
}
