/*
 * Turns a plain binder function into a BindingDelegate: the base class does the inflating, and
 * each onBind passes the binding and value straight to binder.
 */
package fi.hs.android.recyclerviewsegment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import mu.KLogger
import mu.KotlinLogging

/**
 * [BindingDelegate] that binds with the given function.
 */
open class BindingDelegateImpl<T : Any, B : ViewDataBinding>(
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
    private val binder: (B, T) -> Unit,
) : BindingDelegate<T, B>(inflater) {

    /**
     * A logger for subclasses to use; this class itself logs nothing.
     */
    protected val logger: KLogger = KotlinLogging.logger {}

    override fun onBind(binding: B, value: T) = binder(binding, value)
}
