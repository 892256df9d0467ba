package com.fenravo.android.extensions

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Extension function to disable the change animations for the RecyclerItemView.
 */

/**
 * Disable the change animations for the RecyclerItemView.
 */
public fun RecyclerView.disableChangeAnimation() {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
}
