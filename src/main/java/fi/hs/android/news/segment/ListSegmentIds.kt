package fi.hs.android.news.segment

/** Gives every list segment its own id, used as the key of its header and footer rows. */
internal var idCounter = 0
