/*
 * Callback that asks the book library categories it receives to update.
 */
package fi.selbenix.booklibraryui

internal object LibraryUpdatedCategoriesUpdater : Function1<BookLibraryCategories, Unit> {
	override fun invoke(bookLibraryCategories: BookLibraryCategories) {
		bookLibraryCategories.update()
	}
}
