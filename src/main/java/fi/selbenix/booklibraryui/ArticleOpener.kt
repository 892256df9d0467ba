package fi.selbenix.booklibraryui

/** Opens an article of the host app, e.g. a review linked from a book's details. */
interface ArticleOpener {
    /** Without a host opener, articles don't open. */
    fun openArticle(id: String) = Unit
}
