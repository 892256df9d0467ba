/*
 * Turns a remote-config JSON list of page ids into bottom menu pages, resolving each id against
 * pages and icons that are already parsed. bottomMenu fixes the key to BOTTOM_MENU, and
 * bottomMenuInternal reads whichever key it is given.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.isNotNull
import com.fenravo.android.throwIfDebug
import com.squareup.moshi.Types
import dev.drewhamilton.poko.Poko
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

/**
 * Describes List<String> for parseJson, and the getter builds a new type object on each access.
 */
private val type get() = Types.newParameterizedType(List::class.java, String::class.java)

internal fun Parser.bottomMenu(
    configPages: RemoteConfig.Pages,
    configIcons: RemoteConfig.Icons
) = bottomMenuInternal(Key.BOTTOM_MENU, configPages, configIcons)

internal fun Parser.bottomMenuInternal(
    key: Key,
    configPages: RemoteConfig.Pages,
    configIcons: RemoteConfig.Icons
): RemoteConfig.BottomMenu {
    @Poko
    class BottomMenu(
        val pageIds: List<String>
    ) : RemoteConfig.BottomMenu {

        // Pages that are unknown or have no icon are dropped (or throw in debug builds)
        override val pages = pageIds.mapNotNull { pageId ->
            val page = configPages.pageById(pageId) ?: throwIfDebug(
                "Bottom menu contains unknown page id $pageId",
                elseBlock = { null }
            )
            page?.takeIf { configIcons[it.id].isNotNull() } ?: throwIfDebug(
                "Bottom menu page with $pageId must define an icon",
                elseBlock = { null }
            )
        }
    }

    // A missing or null list becomes empty, which gives a menu with no pages.
    return BottomMenu(
        parseJson<List<String>>(key, type = type).orEmpty()
    )
}
