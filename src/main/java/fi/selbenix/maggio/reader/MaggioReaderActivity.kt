/*
 * Builds a vertical, scrollable page list from the issue directory's manifest.json, with the title
 * first, then one ImageView per listed page file, each decoded to the screen width. onCreate
 * records when the pages became visible. onDestroy uses that time to send one page event when
 * there were pages, then always sends the destroyed-activity event.
 */
package fi.selbenix.maggio.reader

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.internal.event.AnalyticsEventWriter
import fi.selbenix.maggio.reader.cache.BitmapUtils
import fi.selbenix.maggio.reader.cache.ImageCache
import java.io.File

/**
 * Shows a downloaded issue: its title and its pages, top to bottom. Closing sends the page view
 * (page 1, with its view time, as the page disappears) and the reading-activity-destroyed event.
 */
class MaggioReaderActivity : Activity() {
    /**
     * Stays 0 when the manifest or its "pages" array is missing, which leaves the page list empty
     * and skips the page event.
     */
    private var pageCount = 0
    private var openedAt = 0L
    private val issueGuid: String
        get() = intent.getStringExtra(EXTRA_ISSUE_GUID) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val issueDir = File(intent.getStringExtra(EXTRA_ISSUE_DIR) ?: "")
        // A missing or unreadable manifest gives null here, and the title then comes only from the
        // intent extra.
        val manifest = Helpers.loadJsonObject(File(issueDir, "manifest.json"))
        val pages = manifest?.optJSONArray("pages")
        pageCount = pages?.length() ?: 0
        val width = resources.displayMetrics.widthPixels
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(TextView(this).apply {
            // The title extra takes precedence over the manifest's "title".
            text = intent.getStringExtra(EXTRA_TITLE) ?: manifest?.optString("title")
            textSize = 20f
        })
        for (index in 0 until pageCount) {
            // pages is non-null whenever this loop runs, since pageCount is 0 otherwise. Entries
            // are file names relative to issueDir.
            val path = File(issueDir, pages!!.getString(index)).absolutePath
            content.addView(ImageView(this).apply {
                adjustViewBounds = true
                contentDescription = "${index + 1}/$pageCount"
                try {
                    // A page that fails to decode is logged and left as an empty ImageView, so the
                    // other pages still show.
                    setImageBitmap(BitmapUtils.decodeSampledBitmapFromFile(path, width, 0, cache, BitmapFactory.Options()))
                } catch (e: Exception) {
                    Log.warn(e)
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(ScrollView(this).apply { addView(content) })
        // Taken after all pages are decoded, so decoding time does not count as viewing time.
        openedAt = SystemClock.elapsedRealtime()
    }

    override fun onDestroy() {
        // Integer division rounds down to whole seconds; for example, 2500 ms is reported as "2".
        if (pageCount > 0) writePageEvent(((SystemClock.elapsedRealtime() - openedAt) / 1000).toString())
        AnalyticsEventWriter.write(AnalyticsEventId.EVENT_DID_DESTROY_READING_ACTIVITY, issueGuid, emptyMap(), this)
        super.onDestroy()
    }

    private fun writePageEvent(viewDurationSeconds: String) {
        AnalyticsEventWriter.write(
            AnalyticsEventId.EVENT_DID_NAVIGATE_TO_PAGE, issueGuid,
            mapOf(
                "IssuePageNumber" to "1",
                "IssuePageCount" to pageCount.toString(),
                "PageViewDuration" to viewDurationSeconds,
                "Orientation" to if (resources.displayMetrics.widthPixels > resources.displayMetrics.heightPixels) "landscape" else "portrait"
            ),
            this
        )
    }

    companion object {
        const val EXTRA_ISSUE_DIR = "fi.selbenix.maggio.reader.ISSUE_DIR"
        const val EXTRA_ISSUE_GUID = "fi.selbenix.maggio.reader.ISSUE_GUID"
        const val EXTRA_TITLE = "fi.selbenix.maggio.reader.TITLE"
        const val EXTRA_PRODUCT_NAME = "fi.selbenix.maggio.reader.PRODUCT_NAME"

        /**
         * Lives in the companion object, so one cache is shared by every reader activity in the
         * process.
         */
        private val cache = ImageCache(16 * 1024 * 1024)
    }
}
