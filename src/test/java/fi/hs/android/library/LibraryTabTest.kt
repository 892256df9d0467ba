/*
 * Checks the library page through helpers from LibraryScreens: openLibraryPage hosts the page,
 * awaitText waits until a text shows under a root, find walks the view tree and tap clicks. Roots
 * are passed as lambdas so every wait reads the view afresh. One test opens a book from the feed
 * and checks its details; the other logs a reader in, switches to the second tab and waits for the
 * one saved book.
 */
package fi.hs.android.library

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import fi.selbenix.booklibraryui.LibraryScreens
import fi.selbenix.booklibraryui.LibraryScreens.awaitText
import fi.selbenix.booklibraryui.LibraryScreens.find
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The LIBRARY page shows the book library's feed from the server (the featured lists of
 * library.json), a book opens in its details with the metadata the server gives, and the library
 * tab lists the books the reader saved on boa.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w411dp-h731dp-xhdpi")
class LibraryTabTest {

    @Test
    fun theLibraryPageShowsTheServersBooksAndABookOpensInItsDetails() {
        val activity = LibraryScreens.openLibraryPage()
        // A lambda, so each poll reads the current decor view.
        val root = { activity.window.decorView }

        awaitText(root, "Uutuudet")
        awaitText(root, "Viikon kirja")
        // awaitText returns the view it found, so the tap reaches the book as soon as it shows.
        LibraryScreens.tap(awaitText(root, "Saariston kesä"))

        awaitText(root, "Kesä ulkosaaristossa, kolme sukupolvea ja yksi vene.")
        awaitText(root, "Kustannus Esimerkki")
        // The author is read from its own view id, not found by text.
        assertEquals("Aino Metsä", activity.findViewById<TextView>(R.id.bookDetailsAuthor).text.toString())
    }

    @Test
    fun theLibraryTabListsTheBooksTheReaderSavedOnTheServer() {
        // Logs the reader in before the page is opened.
        LibraryScreens.logIn("lukija")
        val activity = LibraryScreens.openLibraryPage()
        val root = { activity.window.decorView }
        awaitText(root, "Uutuudet")

        (find(root()) { it is TabLayout } as TabLayout).getTabAt(1)!!.select()

        // Looked up again on each call, because the list may not exist until the tab builds it;
        // the result is null until then.
        val list = { find(root()) { it.id == R.id.bookListView } as RecyclerView? }
        // Exactly one saved book is expected.
        LibraryScreens.await { list()?.adapter?.itemCount == 1 }
        awaitText({ list()!! }, "Saariston kesä")
        // The empty-state container stays INVISIBLE while the list holds a book.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.booklibraryuiLibraryEmptyContainer).visibility)
    }
}
