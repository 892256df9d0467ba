package fi.selbenix.booklibraryui.analytics

import java.text.Collator

/** Sorts category names alphabetically in the device's language. */
internal class CategoryComparator : Comparator<String> {
    private val collator = Collator.getInstance()

    override fun compare(a: String, b: String): Int = collator.compare(a, b)
}
