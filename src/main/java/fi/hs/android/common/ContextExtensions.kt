/*
 * Reads the site brand name from the app's string resources.
 */
package fi.hs.android.common

import android.content.Context

fun Context.getSiteBrand(): String = getString(R.string.site_brand)
