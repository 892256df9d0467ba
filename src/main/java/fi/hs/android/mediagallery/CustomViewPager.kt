/*
 * Gives a ViewPager two touch behaviours: an IllegalArgumentException raised while handling a
 * touch is swallowed, and a zoomed PhotoView keeps the drag instead of the pager turning. Both
 * touch overrides go through one wrapper, and canScroll settles per child view whether paging
 * yields.
 */
package fi.hs.android.mediagallery

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView

class CustomViewPager(context: Context, attrs: AttributeSet?) :  ViewPager(context, attrs){
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return falseOnIllegalArgumentException {
            super.onTouchEvent(event)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return falseOnIllegalArgumentException {
            super.onInterceptTouchEvent(event)
        }
    }

    /**
     * Returns false, meaning not consumed or not intercepted, when the call throws
     * IllegalArgumentException; any other exception still propagates.
     */
    fun falseOnIllegalArgumentException(function: () -> Boolean): Boolean {
        return try {
            function()
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    // A zoomed-in PhotoView keeps the scroll gesture for itself
    override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return when(v) {
            is PhotoView -> {
                // A scale of exactly 1f counts as unzoomed; any other value, such as 2.0, reports
                // the child as scrollable so the pager does not change page.
                v.scale != 1f
            }
            else -> super.canScroll(v, checkV, dx, x, y)
        }
    }
}
