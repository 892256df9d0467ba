package fi.selbenix.maggio.reader

import android.content.Context
import android.content.Intent
import android.view.Display
import fi.selbenix.ads.AdManager
import java.io.File

/**
 * The e-paper reader. This is a plain reader: it shows a downloaded issue's page images one after
 * another (MaggioReaderActivity); the ad and crossword options are kept for it.
 */
class Maggio private constructor(
    val adManager: AdManager,
    val display: Display,
    private val context: Context
) {
    var preplacedAdsEnabled: Boolean = false
    var crosswordsEnabled: Boolean = false

    /** Opens the issue downloaded into issueDir (manifest.json and its page images). */
    fun openIssue(context: Context, issueDir: File, issueGuid: String, title: String, productName: String) {
        val intent = Intent(context, MaggioReaderActivity::class.java)
            .putExtra(MaggioReaderActivity.EXTRA_ISSUE_DIR, issueDir.absolutePath)
            .putExtra(MaggioReaderActivity.EXTRA_ISSUE_GUID, issueGuid)
            .putExtra(MaggioReaderActivity.EXTRA_TITLE, title)
            .putExtra(MaggioReaderActivity.EXTRA_PRODUCT_NAME, productName)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        @Volatile
        private var instance: Maggio? = null

        @JvmStatic
        fun configureInstance(adManager: AdManager, display: Display, context: Context) {
            instance = Maggio(adManager, display, context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): Maggio = instance ?: throw IllegalStateException("Maggio is not configured")
    }
}
