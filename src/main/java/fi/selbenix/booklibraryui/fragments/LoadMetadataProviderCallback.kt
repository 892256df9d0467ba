/*
 * Once the metadata provider resolves, it asks for this guid and media kind and hands over the
 * cached and remote handlers. Both handlers share one flag, so firstLoadCallback runs once across
 * them.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.common.Guid

import kotlin.Unit
import kotlin.jvm.internal.Ref.BooleanRef

internal class LoadMetadataProviderCallback(
  private val guid: Guid,
  private val mediaKind: MediaKind,
  private val fragment: BookDetailsFragment,
  private val didPostCallback: BooleanRef,
  private val firstLoadCallback: (BookMetadata) -> Unit,
) : (BookMetadataProvider) -> Unit {
  override operator fun invoke(provider: BookMetadataProvider) {
    // Both handlers get the same BooleanRef instance, and that shared instance is what lets each
    // one see whether the other has already run firstLoadCallback.
    provider.metadata(
      guid,
      mediaKind,
      LoadMetadataCachedCallback(fragment, didPostCallback, firstLoadCallback),
      LoadMetadataRemoteCallback(fragment, didPostCallback, firstLoadCallback),
    )
  }
}
