/*
 * Maps a section theme name to a style resource; only business has one.
 */
package fi.hs.android.common

import fi.hs.android.common.api.model.SectionThemeHolder

fun SectionThemeHolder.getThemeRes(): Int? =
    when (sectionTheme) {
        "business" -> R.style.Theme_Snap_Business
        else -> null
    }
