/*
 * Measures system bar heights in pixels from the current resources and theme, sums them for the
 * top bar, and converts dp to pixels.
 */
package fi.hs.android.common

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object ScreenUtils {

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when there is no such dimen, so the chain yields null and the
        // height falls back to 0.
        val resourceId = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
            .takeIf { it > 0 }

        return resourceId?.let { context.resources.getDimensionPixelSize(it) } ?: 0
    }

    @JvmStatic
    fun getActionBarHeight(context: Context): Int {
        val styledAttributes = context.theme.obtainStyledAttributes(
            intArrayOf(android.R.attr.actionBarSize)
        )

        // Fractions are truncated, so 56.5px becomes 56; the height is 0 if the theme lacks the
        // attribute.
        val actionBarHeight = styledAttributes.getDimension(0, 0f).toInt()
        styledAttributes.recycle()

        return actionBarHeight
    }

    @JvmStatic
    fun topBarHeight(context: Context): Int {
        return getActionBarHeight(context) + getStatusBarHeight(context)
    }

    fun dpToPx(dp: Float, context: Context?): Float {
        // Without a context it uses system metrics; at density 2.0, 8dp gives 16px.
        val displayMetrics = context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
    }
}

val Context.orientation get() = Orientation(resources.configuration.orientation)
