package fi.hs.android.article.comments

/**
 * The comments page held in portrait, for phones that do not rotate activities.
 */
class CommentsActivityPortrait : CommentsActivity()
