/*
 * Inflates a typed data binding through the supplied factory when the view is created and drops it
 * when the view is destroyed. binding is non-null only between onCreateView and onDestroyView, and
 * onBindingDestroyed runs while it is still set.
 */
package com.fenravo.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * Extend [Fragment] to handle a binding so it can be type safe and nullify on destroy
 */
abstract class BindingFragment<B: ViewDataBinding> (
    val bindingInflater: (
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean,
        bindingComponent: DataBindingComponent?
    ) -> B
): Fragment() {

    var binding: B? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws if dataBindingComponent is overridden to return something other than a
        // DataBindingComponent.
        val binding = bindingInflater(inflater, container, false, dataBindingComponent() as DataBindingComponent?)
        this.binding = binding
        onBindingCreated(binding, savedInstanceState)
        return binding.root
    }

    override fun onDestroyView() {
        onBindingDestroyed()
        binding = null
        super.onDestroyView()
    }

    open fun onBindingCreated(binding: B, savedInstanceState: Bundle?) { }

    open fun onBindingDestroyed() { }

    open fun dataBindingComponent(): Any? = null
}
