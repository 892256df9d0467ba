package fi.selbenix.booklibraryui.fragments.details

/** Whether the details rows show one or two label/value pairs side by side. */
enum class DetailListMode {
    SINGLE,
    DOUBLE
}

/** The texts of a details view: titles, description, review and the review's article. */
internal class DetailStrings(
    val mainTitle: String?,
    val subTitle: String?,
    val description: String?,
    val review: String?,
    val articleId: String?
)
