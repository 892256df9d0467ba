package fi.hs.android.common.api.model

/**
 * A paper (product) of the papers page, e.g. a daily paper or a magazine, with the url of its
 * issue archive.
 */
interface Paper {
    val title: String
    val url: String
    val collection: String
    val productTag: String
}
