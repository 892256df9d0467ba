/*
 * Builds the bottom-navigation more item from the remote config icon stored under the key "menu",
 * handing the URLs to the activity to create it.
 */
package fi.hs.android.front

import fi.hs.android.bottomnavigation.BottomNavigationView.Item
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Icon

internal class FrontActivityShowMoreItem(
    private val config: RemoteConfig,
    private val activity: FrontActivity
) : () -> Item {
    override fun invoke(): Item {
        val icon: Icon? = config.icons["menu"]
        // Without that icon the unselected URL falls back to an empty string, while the selected
        // URL stays null.
        val unselectedUrl = icon?.inactive ?: ""
        val selectedUrl = icon?.active
        return activity.createShowMoreNavigationItem(unselectedUrl, selectedUrl)
    }
}
