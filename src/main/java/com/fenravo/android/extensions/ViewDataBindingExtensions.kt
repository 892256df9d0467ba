package com.fenravo.android.extensions

import android.content.Context
import android.content.res.Resources
import androidx.databinding.ViewDataBinding

/**
 * The [android.content.Context] of this [ViewDataBinding]
 *
 * @see ViewDataBinding.getRoot
 * @see android.view.View.getContext
 */
val <B : ViewDataBinding> B.context: Context
    get() = root.context

/**
 * The [android.content.res.Resources] of this [ViewDataBinding]
 *
 * @see ViewDataBinding.getRoot
 * @see android.view.View.getResources
 */
val <B : ViewDataBinding> B.resources: Resources
    get() = context.resources
