@file:JvmName("CustomSpanKt")

package fi.hs.android.common.ui.spans

/**
 * The generic receiver returns the concrete builder type, so subclass setters can still be chained
 * after color().
 */
fun <T: CustomSpan.Builder> T.color(color: Int) = apply {
    this.color = color
}
