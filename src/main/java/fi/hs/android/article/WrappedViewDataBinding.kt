/*
 * Wraps a typed binding B in a ViewDataBinding built on another binding's root view. Executing
 * bindings and checking for pending ones are passed on to that delegate. Observed field changes
 * are never handled.
 */
package fi.hs.android.article

import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

internal class WrappedViewDataBinding<out B: ViewDataBinding>(
        dataBindingComponent: DataBindingComponent?,
        private val delegate: ViewDataBinding,
        val binding: B
) : ViewDataBinding(dataBindingComponent, delegate.root, 0) {
    override fun executeBindings() = delegate.executePendingBindings()
    override fun hasPendingBindings() = delegate.hasPendingBindings()
    override fun onFieldChange(localFieldId: Int, flagObj: Any?, fieldId: Int) = false
}
