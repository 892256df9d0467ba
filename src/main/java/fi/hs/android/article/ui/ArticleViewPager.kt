/*
 * Article pager that lets a SnapWebView handler veto touch interception and treats any
 * IllegalArgumentException from ViewPager's touch handling as an unhandled event.
 */
package fi.hs.android.article.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import fi.hs.android.common.ui.SnapWebView

class ArticleViewPager(context: Context, attrs: AttributeSet?): ViewPager(context, attrs) {
    val doNotIntercept = SnapWebView.interceptTouchEventHandler()

    @SuppressLint("ClickableViewAccessibility")
    /**
     * Swallows an IllegalArgumentException thrown by ViewPager while handling the touch event.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean =
            try {
                super.onTouchEvent(event)
            } catch (e: IllegalArgumentException) {
                // Returning false reports the event as not consumed.
                false
            }

    /**
     * Same as onTouchEvent
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
            if (doNotIntercept(this, event)) {
                try {
                    super.onInterceptTouchEvent(event)
                } catch (e: IllegalArgumentException) {
                    false
                }
            } else {
                false
            }
}
