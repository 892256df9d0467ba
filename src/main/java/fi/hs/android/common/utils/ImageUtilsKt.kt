@file:JvmName("ImageUtilsKt")

package fi.hs.android.common.utils

import android.view.View
import android.widget.ImageView

import fi.hs.android.common.R

import mu.KLogger
import mu.KotlinLogging

val logger: KLogger = KotlinLogging.logger {}

fun ImageView.setPictureOnLayoutChangeListener(listener: View.OnLayoutChangeListener?) {
  // The tag keeps the listener so the next call can remove it, leaving at most one per view.
  val key = R.id.setPictureOnLayoutChangeListener
  (getTag(key) as? View.OnLayoutChangeListener)?.let(this::removeOnLayoutChangeListener)
  setTag(key, listener)
  listener?.let(this::addOnLayoutChangeListener)
}
