package fi.hs.android.localnews

/** Gives every local news segment its own id, used as the key of its header and footer rows. */
internal var idCounter = 0
