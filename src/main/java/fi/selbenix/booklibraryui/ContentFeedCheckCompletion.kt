/*
 * Maps each Editions init completion to a content feed action, using the feed state given when
 * this handler was built.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.EditionsInitToken
import fi.selbenix.common.Log

internal class ContentFeedCheckCompletion(private val state: ContentFeedState.State) : Function1<EditionsInitToken.InitCompletion, Unit> {
	override fun invoke(initCompletionState: EditionsInitToken.InitCompletion) {
		// WAITING only logs, FAILED reports a failed feed fetch, and only COMPLETED passes the
		// stored state on to the controller.
		when (initCompletionState) {
			EditionsInitToken.InitCompletion.WAITING -> Log.debug { "Waiting for Editions init." }
			EditionsInitToken.InitCompletion.FAILED -> {
				ContentFeedState.onContentFeedFetchFailed()
			}
			EditionsInitToken.InitCompletion.COMPLETED -> {
				BookLibraryController.checkContentFeedState(state)
			}
		}
	}
}
