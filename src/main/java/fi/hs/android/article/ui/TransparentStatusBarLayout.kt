/*
 * Strips only the top system window inset, so insets (0, 48, 0, 96) become (0, 0, 0, 96).
 */
package fi.hs.android.article.ui

import android.view.WindowInsets

fun removeTopSystemWindowInset(insets: WindowInsets): WindowInsets =
        insets.replaceSystemWindowInsets(
                insets.systemWindowInsetLeft,
                0,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
        )
