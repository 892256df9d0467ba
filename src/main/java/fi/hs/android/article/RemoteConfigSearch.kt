package fi.hs.android.article

import fi.hs.android.common.api.config.RemoteConfig

/**
 * Search is on when the remote config has a search page.
 */
val RemoteConfig.isSearchEnabled: Boolean
    get() = pages.feedPages(RemoteConfig.Page.FeedType.SEARCH).isNotEmpty()
