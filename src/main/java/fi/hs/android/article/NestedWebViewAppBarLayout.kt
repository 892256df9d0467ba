/*
 * Supplies an AppBarLayout whose behavior, while inUse, finds and caches a Toolbar child on each
 * nested pre-scroll. Once a Toolbar is found, it passes true and the scroll delta to a
 * NestedWebView found under the scroll target, then runs the default handling. With inUse false,
 * nested pre-scroll is ignored entirely, including the default handling.
 */
package fi.hs.android.article

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.fenravo.android.extensions.findAnyChild

class NestedWebViewAppBarLayout(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {

  internal val internalBehavior: NestedWebViewAppBarLayout.Behavior by lazy { Behavior() }

  /**
   * Returns one lazily created instance, so changes to inUse reach the behavior the layout
   * actually uses.
   */
  override fun getBehavior(): NestedWebViewAppBarLayout.Behavior {
    return internalBehavior
  }

  class Behavior : AppBarLayout.Behavior() {

    private var toolbar: Toolbar? = null

    var inUse = true
      internal set

    override fun onNestedPreScroll(
      coordinatorLayout: CoordinatorLayout,
      abl: AppBarLayout,
      target: View,
      dx: Int,
      dy: Int,
      consumed: IntArray,
      type: Int
    ) {
      if (inUse) {
        if (toolbar == null) {
          toolbar = abl.findAnyChild { it is Toolbar } as Toolbar?
        }
        if (toolbar != null) {
          target.findAnyChild { it is NestedWebView }
            ?.let { it as NestedWebView }
            ?.onChangeCollapseToolbar(true, dy)
        }

        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type)
      }
    }
  }
}
