/*
 * Logs the open event for the details view with the first metadata delivered, once the event
 * logger resolves.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.common.Optional

import kotlin.Unit

internal class OnCreateLogCallback(
  private val metadata: BookMetadata,
) : (Optional<BookEventLogger>) -> Unit {
  override operator fun invoke(bookEventLogger: Optional<BookEventLogger>) {
    // Nothing is logged when no event logger is available.
    bookEventLogger.value?.logEvent("Did open book details view", metadata)
  }
}
