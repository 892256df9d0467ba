/*
 * Sorts books newest first by latestPublicationDate, with equal dates ordered alphabetically.
 */
package fi.selbenix.booklibraryui.feed

import java.util.Comparator
import java.util.Date

object RemoteBookPublicationDateComparator : Comparator<RemoteBook> {

    /**
     * Books without a date get the earliest possible Date, so they sort after every dated book.
     */
    private val distantPast = Date(Long.MIN_VALUE)

    override fun compare(lhs: RemoteBook, rhs: RemoteBook): Int {
        val leftDate = lhs.latestPublicationDate ?: distantPast
        val rightDate = rhs.latestPublicationDate ?: distantPast
        return if (leftDate == rightDate) {
            RemoteBookAlphabeticalComparator.compare(lhs, rhs)
        } else {
            // Arguments are swapped to give descending order, with later dates first.
            rightDate.compareTo(leftDate)
        }
    }
}
