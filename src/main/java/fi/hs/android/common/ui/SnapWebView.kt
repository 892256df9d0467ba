package fi.hs.android.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.fenravo.android.extensions.findAnyChildOfType
import com.fenravo.android.isNotNull
import fi.hs.android.common.network.getUserAgent

/*
 * WebView that tracks whether a touch gesture is active on it. The flag is set when a touch goes down
 * and cleared when the view overscrolls. [interceptTouchEventHandler] lets a parent decide whether to
 * intercept touch events depending on the SnapWebView children under the touch.
 */
open class SnapWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

  // True from a touch-down until the view overscrolls
  var isGestureActive = false
    private set

  companion object {
    /**
     * Each call returns a handler with its own down point and last result, so each intercepting
     * parent needs its own handler.
     */
    fun interceptTouchEventHandler(): View.(MotionEvent) -> Boolean {
      var origin = 0 to 0
      var state = true

      return { ev: MotionEvent ->
        when (ev.action) {
          MotionEvent.ACTION_DOWN -> {
            origin = ev.toOrigin()
            true
          }

          MotionEvent.ACTION_UP -> true

          MotionEvent.ACTION_MOVE ->
            !intercept(this, origin)

          MotionEvent.ACTION_CANCEL -> true

          else -> state
        }.also { state = it }
      }
    }

    private fun intercept(view: View, origin: Pair<Int, Int>): Boolean =
        view.findAnyChildOfType<SnapWebView> { child ->
          child.isGestureActive && Rect().also(child::getHitRect).contains(origin.first, origin.second)
        }.isNotNull()

    private fun MotionEvent.toOrigin() = x.toInt() to y.toInt()

  }

  init {
    // The layout editor preview skips the user agent setup.
    if (!isInEditMode) {
      settings.userAgentString = getUserAgent()
    }
  }

  override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
    // Overscroll detected -> ignore further nested touch events until new gesture begins
    isGestureActive = false
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    if (ev.action == MotionEvent.ACTION_DOWN) {
      isGestureActive = true
    }
    return super.onTouchEvent(ev)
  }
}
