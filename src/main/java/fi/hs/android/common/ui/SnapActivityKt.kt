@file:JvmName("SnapActivityKt")

package fi.hs.android.common.ui

import android.content.Context
import android.view.View

import com.fenravo.android.extensions.findParent

import mu.KotlinLogging

/**
 * Walks the context chain to the nearest SnapActivity; null if there is none.
 */
fun Context.getSnapActivity() = findParent { this is SnapActivity }?.let { it as? SnapActivity }
fun View.getSnapActivity() = context.getSnapActivity()

internal val logger = KotlinLogging.logger {}
