/*
 * Shows or hides two indicator views depending on whether the ScrollView's first child is taller
 * than its padded viewport and whether content remains above or below the scroll position. The
 * check runs immediately, again through runInUi, and on each scroll change.
 */
package fi.hs.android.common.ui

import android.view.View
import android.widget.ScrollView
import com.fenravo.android.runInUi
import com.fenravo.android.extensions.invisible
import com.fenravo.android.extensions.visible

fun ScrollView.addScrollPossibleIndicators(topIndicator: View, bottomIndicator: View) {
    fun setIndicator() {
        val v = getChildAt(0)?.let { v ->
            if (v.height > (height - paddingTop - paddingBottom)) v else null
        }?.let { v ->
            if (scrollY > 0) topIndicator.visible() else topIndicator.invisible()

            // The maximum scroll is the child height minus the viewport height: a 1000px child in
            // a 600px viewport keeps the bottom indicator visible while scrollY is below 400.
            if (scrollY < (v.height - (height - paddingTop - paddingBottom)))
                bottomIndicator.visible()
            else
                bottomIndicator.invisible()
            Unit
        }

        // Null means there is no child or the child fits, so both indicators are hidden.
        if (v == null) {
            topIndicator.invisible()
            bottomIndicator.invisible()
        }
    }

    setIndicator()

    runInUi {
        setIndicator()
    }

    viewTreeObserver.addOnScrollChangedListener(::setIndicator)
}
