/*
 * Keeps the width that normal measuring produces, but replaces the height with the status bar
 * height from ScreenUtils on every measure pass.
 */
package fi.hs.android.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import fi.hs.android.common.ScreenUtils

/**
 * A view whose height is always the height of the status bar.
 */
class StatusBarBackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

  public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    val width = measuredWidth

    val statusBarHeight = ScreenUtils.getStatusBarHeight(context)

    // The height spec from the parent is ignored.
    setMeasuredDimension(width, statusBarHeight)
  }

}
