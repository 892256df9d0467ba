/*
 * Works out which front page an incoming intent asks to open, returning null for a null intent or
 * when nothing matches. A feature keyword in openFragment is tried first, then a page whose name
 * equals openFragmentByName, then an id from openFragmentById. Each later lookup runs only when
 * the earlier ones gave no page.
 */
package fi.hs.android.front

import android.content.Intent
import fi.hs.android.common.api.config.RemoteConfig.Page
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Pages

internal class FrontActivityGetPageFromIntent(private val intent: Intent?, private val activity: FrontActivity) : (Pages) -> Page? {
    override fun invoke(pages: Pages): Page? {
        var page: Page? = null
        if (intent != null) {
            val openFragment = with(FrontActivity) { intent.openFragment }
            page = when (openFragment) {
                null -> null
                "PAPERS_OPEN" -> {
                    logger.debug { "Opening papers page" }
                    pages.featurePages(FeatureType.PAPERS).firstOrNull()
                }
                "LIBRARY_OPEN" -> {
                    logger.debug { "Opening library page" }
                    pages.featurePages(FeatureType.LIBRARY).firstOrNull()
                }
                else -> {
                    // Unrecognised values are only logged and yield null, so the name and id
                    // lookups below still run.
                    logger.debug { "Unknown page to open" }
                    null
                }
            }
            if (page == null) {
                val openFragmentName = with(FrontActivity) { intent.openFragmentByName }
                page = openFragmentName?.let {
                    pages.firstOrNull { page -> page.name == openFragmentName }
                }
                if (page == null) {
                    val openFragmentId = with(FrontActivity) { intent.openFragmentById }
                    // The id "podcasts" maps to a page built from the activity rather than one
                    // looked up in the remote pages.
                    page = openFragmentId?.let {
                        when (openFragmentId) {
                            "podcasts" -> activity.FAKE_PAGE_PODCASTS
                            else -> pages.pageById(openFragmentId)
                        }
                    }
                }
            }
        }
        return page
    }
}
