package fi.hs.android.saved

import com.fenravo.android.time.seconds

/** How long the save service waits for the saved-articles service to answer. */
internal val SAVE_ARTICLE_TIMEOUT = 30.seconds
