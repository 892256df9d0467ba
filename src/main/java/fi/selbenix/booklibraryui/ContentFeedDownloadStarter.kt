/*
 * Starts the library content feed download with ContentFeedDownloadCompleted as its result
 * handler; the Unit argument is ignored.
 */
package fi.selbenix.booklibraryui

internal object ContentFeedDownloadStarter : Function1<Unit, Unit> {
	override fun invoke(unit: Unit) {
		BookLibraryController.libraryContentFeedDownload.download(ContentFeedDownloadCompleted)
	}
}
