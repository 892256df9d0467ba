/*
 * A settings header row holding only a string resource id for its title.
 */
package fi.hs.android.settings

import androidx.annotation.StringRes

data class HeaderData(@StringRes val header: Int)
