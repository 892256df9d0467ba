@file:JvmName("BoaLinkHandlingKt")

package fi.hs.android.common.utils

import android.content.Intent
import android.net.Uri

/**
 * Any action other than ACTION_VIEW yields null, so the path and search helpers return null too.
 */
fun Intent.getActionViewData(): Uri? = if (action == Intent.ACTION_VIEW) data else null

fun Intent.getActionViewPath(): String? = getActionViewData()?.path

fun Intent.getAppSearchData(): String? = getActionViewData()?.toString()?.let { BoaLinkHandling.getSearchQueryFromUrl(it) }
