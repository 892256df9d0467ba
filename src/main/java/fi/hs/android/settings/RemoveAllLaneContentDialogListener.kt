/*
 * Confirmation callback for a dialog: invoking it reports a settings "remove_lehdet" analytics
 * event, then asks the lane content service to cancel and delete all content.
 */
package fi.hs.android.settings

import android.content.Context
import android.content.DialogInterface
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.laneContentService.LaneContentService

class RemoveAllLaneContentDialogListener(val analytics: Analytics, val laneContentService: LaneContentService): (Context, DialogInterface) -> Unit {
    override fun invoke(context: Context, dialogInterface: DialogInterface) {
        analytics.sendEvent("settings", "remove_lehdet", "ok")
        laneContentService.cancelAndDeleteAll(context)
    }
}
