/*
 * Keeps a fragment subscribed to BookLibraryHolder from onCreate to onDestroy, and forwards every
 * library update to the abstract onBookLibraryUpdated.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle

import androidx.fragment.app.Fragment

import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.library.BookLibrary

abstract class BookLibraryListeningFragment : Fragment() {
  abstract fun onBookLibraryUpdated(bookLibrary: BookLibrary)

  /**
   * One fixed listener instance, so the same object that was added in onCreate is the one removed
   * in onDestroy.
   */
  private val libraryListener = object : BookLibrary.LibraryListener {
    override fun onLibraryUpdated(bookLibrary: BookLibrary) {
      onBookLibraryUpdated(bookLibrary)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    BookLibraryHolder.addLibraryListener(libraryListener)
  }

  override fun onDestroy() {
    BookLibraryHolder.removeLibraryListener(libraryListener)
    super.onDestroy()
  }
}
