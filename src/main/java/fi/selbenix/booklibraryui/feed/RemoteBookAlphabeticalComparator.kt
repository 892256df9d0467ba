/*
 * Orders books by title ignoring case, then by authorOrArtist; RemoteBookPublicationDateComparator
 * uses it to break ties.
 */
package fi.selbenix.booklibraryui.feed

import java.util.Comparator

object RemoteBookAlphabeticalComparator : Comparator<RemoteBook> {

    override fun compare(lhs: RemoteBook, rhs: RemoteBook): Int {
        val result = lhs.title.lowercase().compareTo(rhs.title.lowercase())
        // Equal titles fall through with result 0.
        if (lhs.title.lowercase() != rhs.title.lowercase()) return result
        // If either side lacks both author and artist, the pair stays tied at 0.
        val lhsAuthor = lhs.authorOrArtist?.lowercase() ?: return result
        val rhsAuthor = rhs.authorOrArtist?.lowercase() ?: return result
        return lhsAuthor.compareTo(rhsAuthor)
    }
}
