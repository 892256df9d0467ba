/*
 * Chooses the widget type shown at the top centre for a page, defaulting to plain text.
 */
package fi.hs.android.front

import com.fenravo.android.extensions.isTrue
import fi.hs.android.common.api.config.RemoteConfig.Page
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget.SUBSCRIPTION_BUTTON
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget.VISIO
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData.Type

@Suppress("NOTHING_TO_INLINE")
internal inline fun FrontActivityTopCenterWidgetType(page: Page?, isToolbar: Boolean): Type =
    when {
        // Checked first, so a page listing both widgets gets the logo.
        page?.topBarWidgets?.contains(VISIO).isTrue -> Type.HS_VISIO_LOGO
        // The subscribe button is chosen only when isToolbar is true.
        isToolbar && page?.topBarWidgets?.contains(SUBSCRIPTION_BUTTON).isTrue -> Type.SUBSCRIBE_BUTTON
        else -> Type.TEXT
    }
