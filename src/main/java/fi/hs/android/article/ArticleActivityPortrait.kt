package fi.hs.android.article

/**
 * The article pager held in portrait, for phones that do not rotate activities.
 */
class ArticleActivityPortrait : ArticleActivity()
