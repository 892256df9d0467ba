// Stand-in for yaol-android (info.ljungqvist.yaol.android, not served by any registry): data
// binding fields that follow an observable, written from the callers in src/main/java.
package info.ljungqvist.yaol.android

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import info.ljungqvist.yaol.Observable

/** A data binding field that holds the current value and follows every change. */
fun <T> Observable<T>.observableField(): ObservableField<T> =
    ObservableField<T>().also { field ->
        onChange { field.set(it) }
        field.set(value)
    }

/** An ObservableBoolean that follows this observable (a null value reads as false). */
fun Observable<Boolean>.primitive(): ObservableBoolean =
    ObservableBoolean().also { field ->
        onChange { field.set((it as Boolean?) == true) }
        field.set((value as Boolean?) == true)
    }

/** An ObservableInt that follows this observable. */
@JvmName("primitiveInt")
fun Observable<Int>.primitive(): ObservableInt =
    ObservableInt().also { field ->
        onChange { field.set(it) }
        field.set(value)
    }
