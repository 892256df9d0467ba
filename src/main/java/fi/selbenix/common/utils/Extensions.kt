package fi.selbenix.common.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Handler

fun Resources.getDrawableCompat(id: Int): Drawable? = CompatUtils.getDrawableCompat(this, id)

fun Handler.postDelayed(delayMillis: Long, block: () -> Unit): Boolean = postDelayed({ block() }, delayMillis)

/** The value of the first key equal to key when case is ignored (HTTP header names). */
fun <V> Map<String, V>.getCaseInsensitive(key: String): V? =
    entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
