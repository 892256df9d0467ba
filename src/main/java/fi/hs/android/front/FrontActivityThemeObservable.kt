/*
 * Returns the holder's theme observable, or null when no holder is given.
 */
package fi.hs.android.front

import fi.hs.android.common.fragments.ThemeHolder
import info.ljungqvist.yaol.Observable

@Suppress("NOTHING_TO_INLINE")
internal inline fun FrontActivityThemeObservable(holder: ThemeHolder?): Observable<Int?>? = holder?.themeObservable
