/*
 * Handles the remote metadata result. Success stores the metadata, runs firstLoadCallback unless
 * the cached load already did, and hides the offline notice. Failure shows the offline notice only
 * when no metadata is available at all.
 */
package fi.selbenix.booklibraryui.fragments

import android.view.View

import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.common.Log

import kotlin.Unit
import kotlin.jvm.internal.Ref.BooleanRef

internal class LoadMetadataRemoteCallback(
  private val fragment: BookDetailsFragment,
  private val didPostCallback: BooleanRef,
  private val firstLoadCallback: (BookMetadata) -> Unit,
) : (BookMetadata?) -> Unit {
  override operator fun invoke(metadata: BookMetadata?) {
    var remoteMetadataSuccess: Boolean

    if (metadata != null) {
      Log.debug { "Got remote metadata: ${metadata.guid}" }
      fragment.bookMetadata = metadata
      remoteMetadataSuccess = true
      // The cached load may already have delivered the first callback.
      if (!didPostCallback.element) {
        firstLoadCallback(metadata)
      }
      // Success always hides the offline container, even if an earlier failure showed it.
      fragment.binding?.booklibraryuiBookDetailOfflineContainer?.visibility = View.GONE
    } else {
      Log.debug { "Could not get remote metadata." }
      remoteMetadataSuccess = false
      // When cached metadata is present, a failed remote load keeps the cached content on screen
      // without the offline notice.
      if (fragment.bookMetadata == null) {
        fragment.binding?.booklibraryuiBookDetailOfflineContainer?.visibility = View.VISIBLE
      }
    }

    fragment.book?.let {
      // metadataUpdated is true only on remote success, and is passed on to the related-content
      // refresh.
      fragment.updateAllViews(libraryEntry = it, metadataUpdated = remoteMetadataSuccess)
    }
  }
}
