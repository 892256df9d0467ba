/*
 * Shows a Tooltip at a View and returns a Boolean; pauseDialogs returns a set of Tooltip.
 */
package fi.hs.android.common.api.providers

import android.app.Activity
import android.view.View

interface TooltipProvider {
    fun showTooltip(activity: Activity, tooltip: Tooltip, view: View): Boolean
    fun pauseDialogs(): Set<Tooltip>
}
