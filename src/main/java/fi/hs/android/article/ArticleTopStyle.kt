package fi.hs.android.article

/**
 * How an article layout starts under the toolbar: right at the top, below a toolbar-high space, or
 * under a transparent toolbar.
 */
enum class ArticleTopStyle {
    NO_SPACE,
    SPACE,
    TRANSPARENT,
}
