/*
 * Holds a search suggestion's text together with the view model and click listener for a list row.
 * Equality compares all three fields, but the hash uses only the text. Objects that are equal
 * therefore always share a hash, while different listeners with the same text collide.
 */
package fi.hs.android.search

import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

class SearchDataDelegateData(
        val viewModel: SearchFragment.ViewModel,
        val listener: (String) -> Unit,
        val text: String) : HashCode {

    // The hash code depends on the text only
    private val textHashCode: HashCode = hashCodeOf(text)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchDataDelegateData) return false

        if (viewModel != other.viewModel) return false
        // Lambdas are compared with equals, so two separately created listeners usually make the
        // objects unequal.
        if (listener != other.listener) return false
        if (text != other.text) return false
        return true
    }

    override fun hashCode(): Int {
        return textHashCode.hashCode()
    }

    override fun toString(): String =
        "SearchDataDelegateData(viewModel=$viewModel, listener=$listener, text=$text)"
}
