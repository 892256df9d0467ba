/*
 * Callback that runs the controller's review prompt check once the read books list has synced.
 */
package fi.selbenix.booklibraryui

internal object ReadBooksListSyncReviewPrompt : Function1<Unit, Unit> {
	override fun invoke(unit: Unit) {
		BookLibraryController.checkForReviewPrompt()
	}
}
