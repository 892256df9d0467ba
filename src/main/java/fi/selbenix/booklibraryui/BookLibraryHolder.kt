/*
 * Keeps the one current BookLibrary and passes its events on to any number of registered
 * listeners. configure builds a library wired to one internal forwarding listener, so every update
 * and delete callback from it reaches each listener added here. Until configure runs, bookLibrary
 * stays null.
 */
package fi.selbenix.booklibraryui

import android.content.Context

import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.EditionsBooksContext
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider

object BookLibraryHolder {

	/**
	 * A set, so a listener added twice is still notified once per event.
	 */
	private val listeners = mutableSetOf<BookLibrary.LibraryListener>()

	/**
	 * Given to each BookLibrary built by configure; it only forwards to the notify methods below.
	 */
	private val libraryListener = object : BookLibrary.LibraryListener {
		override fun onLibraryUpdated(bookLibrary: BookLibrary) {
			notifyListenersOnLibraryUpdated(bookLibrary)
		}

		override fun onEntriesDeleted(deletedEntries: List<BookLibraryEntry>) {
			notifyListenersOnEntriesDeleted(deletedEntries)
		}
	}

	/**
	 * Renames the generated JVM getter so it does not clash with the explicit getBookLibrary
	 * function.
	 */
	@get:JvmName("bookLibraryValue")
	var bookLibrary: BookLibrary? = null
		private set

	fun getBookLibrary(): BookLibrary? = bookLibrary

	@Suppress("LongParameterList")
	fun configure(
		context: Context,
		adManager: AdManager,
		editionsBooksContext: EditionsBooksContext?,
		tokenProvider: TokenProvider,
		urlProvider: BookLibraryUrlProvider,
		downloadFactory: UrlDownloadFactory,
		downloadQueue: IUrlDownloadQueue,
		coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider>,
	): BookLibrary {
		val library = BookLibrary(
			context,
			adManager,
			editionsBooksContext,
			urlProvider,
			tokenProvider,
			downloadFactory,
			downloadQueue,
			coverInfoProvider,
			libraryListener
		)
		// Calling configure again replaces the held library; nothing here detaches the earlier one
		// from libraryListener.
		bookLibrary = library
		return library
	}

	fun addLibraryListener(listener: BookLibrary.LibraryListener) {
		listeners.add(listener)
	}

	fun removeLibraryListener(listener: BookLibrary.LibraryListener) {
		listeners.remove(listener)
	}

	fun notifyListenersOnLibraryUpdated(bookLibrary: BookLibrary) {
		// Iterates a copy so a callback can add or remove listeners without a
		// ConcurrentModificationException.
		val listenersSet = listeners.toSet()
		for (listener in listenersSet) {
			listener.onLibraryUpdated(bookLibrary)
		}
	}

	fun notifyListenersOnEntriesDeleted(deletedEntries: List<BookLibraryEntry>) {
		val listenersSet = listeners.toSet()
		for (listener in listenersSet) {
			listener.onEntriesDeleted(deletedEntries)
		}
	}
}
