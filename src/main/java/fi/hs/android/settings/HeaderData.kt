package fi.hs.android.settings

import androidx.annotation.StringRes

/**
 * header is a string resource id.
 */
internal data class HeaderData(@StringRes val header: Int)
