/*
 * Handles the end of a content feed download by refreshing the lists that depend on the feed and
 * reporting whether the feed is now ready.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.feed.LibraryContentFeedHolder
import fi.selbenix.common.Log
import fi.selbenix.common.networking.EtagDownload

internal object ContentFeedDownloadCompleted : Function1<EtagDownload.Result, Unit> {
	override fun invoke(result: EtagDownload.Result) {
		Log.debug { "app content feed download completed: $result" }
		// Success is judged by whether a feed is held, not by the download result, which is only
		// logged.
		if (LibraryContentFeedHolder.hasLibraryContentFeed) {
			BookLibraryController.refreshReadingList()
			// Skipped when no playlist store is available yet.
			Provider.playlistStore.get()?.value?.refresh()
			BookLibraryController.checkContentFeedState(ContentFeedState.State.READY)
		} else {
			BookLibraryController.checkContentFeedState(ContentFeedState.State.FAILED)
		}
	}
}
