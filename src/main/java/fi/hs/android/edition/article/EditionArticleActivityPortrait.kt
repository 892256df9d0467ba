package fi.hs.android.edition.article

/**
 * An edition's articles on phones, held in portrait.
 */
class EditionArticleActivityPortrait : EditionArticleActivity()

/**
 * An edition's articles on tablets (and phones set to rotate), in any orientation.
 */
class EditionArticleActivityTablet : EditionArticleActivity()
