/*
 * Returns the page's name, or an empty string when page is null.
 */
package fi.hs.android.front

import fi.hs.android.common.api.config.RemoteConfig.Page

@Suppress("NOTHING_TO_INLINE")
internal inline fun FrontActivityPageName(page: Page?): String = page?.name ?: ""
