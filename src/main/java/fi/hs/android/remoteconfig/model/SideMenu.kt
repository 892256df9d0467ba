/*
 * Parses the side menu as a JSON list of SideMenuSection stored under a key, then resolves each
 * section's page ids against the given Pages. sideMenu fixes the key to SIDE_MENU, while
 * sideMenuInternal accepts any key.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.Types

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

import java.lang.reflect.ParameterizedType

private val type: ParameterizedType
    get() = Types.newParameterizedType(List::class.java, SideMenuSection::class.java)

internal fun Parser.sideMenu(pages: RemoteConfig.Pages): RemoteConfig.SideMenu =
    sideMenuInternal(Key.SIDE_MENU, pages)

internal fun Parser.sideMenuInternal(key: Key, pages: RemoteConfig.Pages): RemoteConfig.SideMenu {
    data class SideMenu(
        val sectionsRaw: List<SideMenuSection>
    ) : RemoteConfig.SideMenu {

        /**
         * Each section is resolved as soon as SideMenu is built, not when sections is first read.
         */
        override val sections: List<RemoteConfig.SideMenuSection> =
            sectionsRaw.map { ResolvedSideMenuSection(it, pages) }
    }

    // A null parse result gives a menu with no sections.
    return SideMenu(
        sectionsRaw = parseJson(key, type) ?: emptyList()
    )
}
