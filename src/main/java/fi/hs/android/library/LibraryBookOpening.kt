package fi.hs.android.library

import android.annotation.SuppressLint
import fi.selbenix.booklibraryui.library.Book
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Names are lowercased first, so any casing of "weeklybook" matches.
 */
@SuppressLint("DefaultLocale")
internal fun Book.isWeeklyBook(): Boolean = bookListNames
    .map { it.lowercase() }
    .contains("weeklybook")
