/*
 * Only the end callback acts; start and repeat events are ignored.
 */
package fi.hs.android.common.ui

import android.view.View
import android.view.animation.Animation

/**
 * Hides the view when its closing animation ends.
 */
class AnimationCloseListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        // GONE rather than INVISIBLE, so the view also leaves the layout and frees its space.
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
