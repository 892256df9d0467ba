package fi.hs.android.news.segment

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView

/**
 * The text without bracketed references such as "[1]", trimmed.
 */
internal fun String.cleanFromReferences(): String = replace(Regex("\\[[^\\]]*]"), "").trim()

/**
 * Shows the text with its first word (up to the first space) in bold.
 */
internal fun TextView.setTextWithBoldFirstWord(text: String) {
    val end = text.indexOf(' ').takeIf { it >= 0 } ?: text.length
    this.text = SpannableString(text).apply { setSpan(StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}
