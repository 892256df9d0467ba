package fi.hs.android.common

import fi.hs.android.common.api.model.SectionThemeHolder

/**
 * The theme of the holder's section, or null.
 */
val SectionThemeHolder.themeRes: Int?
    get() = getThemeRes()
