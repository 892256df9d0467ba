/*
 * Hands a view group's touch event to its first RecyclerView child and stops any running scroll
 * when a new gesture starts.
 */
package com.fenravo.android.ui

import android.view.MotionEvent
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenravo.android.extensions.children

internal fun passTouchToRecyclerView(group: ViewGroup, event: MotionEvent): Boolean {
    val rv = group.children.firstOrNull { it is RecyclerView } as? RecyclerView
    return rv?.apply {
        // Stopping on ACTION_DOWN means a touch during a fling halts the list before the event is
        // handled. With no RecyclerView child, the function returns false.
        if (event.action == MotionEvent.ACTION_DOWN) {
            stopScroll()
        }
    }?.onTouchEvent(event) ?: false
}
