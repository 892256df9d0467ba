/*
 * Maps a list of long ids to a set of their decimal strings and ignores the given set.
 */
package fi.hs.android.article.articleViewTracker

object LongIdsToStrings : (Set<String>, List<Long>) -> Set<String> {
    override fun invoke(unused: Set<String>, longList: List<Long>) = longList.map {
        it.toString()
    }.toSet()
}
