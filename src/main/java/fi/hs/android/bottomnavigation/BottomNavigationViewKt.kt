package fi.hs.android.bottomnavigation

import fi.fenravo.snap.app.R

/**
 * The theme attribute the bar's background colour comes from.
 */
internal val backgroundColorAttr: Int = R.attr.colorSurface
