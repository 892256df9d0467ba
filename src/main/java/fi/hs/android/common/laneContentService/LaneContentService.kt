/*
 * Declares five operations that take a Context; some are keyed by an Issue and others by a puid
 * string.
 */
package fi.hs.android.common.laneContentService

import android.content.Context
import fi.hs.android.common.api.model.Issue

interface LaneContentService {
    fun startDownloadForOpen(context: Context, issue: Issue)

    fun startPushDownload(context: Context, puid: String, randomDelay: Boolean)

    fun cancel(context: Context, puid: String)

    fun cancelAndDelete(context: Context, issue: Issue)

    fun cancelAndDeleteAll(context: Context)
}
