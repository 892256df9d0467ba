/*
 * Declares a file-level logger and helpers that report whether all or any Booleans are true.
 */
package fi.hs.android.article.delegate

import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

private fun Iterable<Boolean>.allTrue() = all { it }
private fun Iterable<Boolean>.anyTrue() = any { it }
