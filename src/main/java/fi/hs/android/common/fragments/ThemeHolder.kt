package fi.hs.android.common.fragments

import info.ljungqvist.yaol.Observable

/**
 * A screen part whose content has its own theme (null: the theme of its activity).
 */
interface ThemeHolder {
    val themeObservable: Observable<Int?>
}
