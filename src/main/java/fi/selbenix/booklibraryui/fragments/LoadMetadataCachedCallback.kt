/*
 * Handles the cached metadata result. On a hit it stores the metadata and sets the shared flag
 * before running firstLoadCallback. Either way it refreshes the views if the entry is loaded.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.common.Log

import kotlin.Unit
import kotlin.jvm.internal.Ref.BooleanRef

internal class LoadMetadataCachedCallback(
  private val fragment: BookDetailsFragment,
  private val didPostCallback: BooleanRef,
  private val firstLoadCallback: (BookMetadata) -> Unit,
) : (BookMetadata?) -> Unit {
  override operator fun invoke(metadata: BookMetadata?) {
    if (metadata != null) {
      Log.debug { "Got cached metadata: ${metadata.guid}" }
      fragment.bookMetadata = metadata
      // The flag is set before the callback runs, so the remote handler sees it and skips
      // firstLoadCallback.
      didPostCallback.element = true
      firstLoadCallback(metadata)
    } else {
      Log.debug { "No cached metadata." }
    }
    fragment.book?.let {
      fragment.updateAllViews(it)
    }
  }
}
