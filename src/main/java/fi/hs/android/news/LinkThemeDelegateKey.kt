/*
 * Value key: equal only when theme resource, layout width and link theme all match.
 */
package fi.hs.android.news

import androidx.annotation.VisibleForTesting
import fi.hs.android.common.api.model.LinkTheme

@VisibleForTesting
data class LinkThemeDelegateKey(
    val themeRes: Int?,
    val layoutWidth: Int,
    val linkTheme: LinkTheme
)
