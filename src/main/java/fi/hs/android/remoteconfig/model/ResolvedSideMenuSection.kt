/*
 * Wraps a parsed SideMenuSection together with the shared Pages so that its page id strings become
 * page objects. The name is copied unchanged. The page list is computed once, during construction,
 * so later changes seen through allPages do not reach an existing section.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.throwIfDebug

import fi.hs.android.common.api.config.RemoteConfig

internal class ResolvedSideMenuSection(
        private val section: SideMenuSection,
        private val allPages: RemoteConfig.Pages
) : RemoteConfig.SideMenuSection {
    
    override val name: String? = section.name
    
    // Page ids that cannot be resolved are left out of the section
    override val pages: List<RemoteConfig.Page> =
            section.pages.mapNotNull { pageId ->
                allPages.pageById(pageId) ?: throwIfDebug<RemoteConfig.Page?>(
                        "Side menu contains unknown page id $pageId"
                ) { null }
            }
}
