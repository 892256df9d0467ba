/*
 * Article list that lets a SnapWebView handler veto touch interception and ignores focus changes
 * coming from ArticleWebView children.
 */
package fi.hs.android.article.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import fi.hs.android.common.ui.SnapWebView

class ArticleRecyclerView: RecyclerView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    val doNotIntercept = SnapWebView.interceptTouchEventHandler()

    /**
     * Because of the &&, super is not called when the handler returns false, and the list then
     * never intercepts that event.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        doNotIntercept(this, event) && super.onInterceptTouchEvent(event)

    override fun requestChildFocus(child: View?, focused: View?) {
        // Skipping super means the list does not react when an ArticleWebView gains focus, for
        // example by scrolling to it.
        if (focused !is ArticleWebView) {
            super.requestChildFocus(child, focused)
        }
    }
}
