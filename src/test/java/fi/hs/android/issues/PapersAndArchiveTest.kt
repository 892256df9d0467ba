/*
 * Each test starts StandInServer, then takes the app's Database from Koin's GlobalContext. The
 * await helper polls the main looper until a result leaves NotReady. The lane tests build an
 * IssuesSegmentAll for one paper's Filter and page through its issues. The filter test sets
 * FilterDelegate.Data.filterDataOpt step by step and reads which of the year, month and day
 * choices become enabled.
 */
package fi.hs.android.issues

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.paging.PagedSegment
import fi.hs.android.database.Database
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.issues.archive.FilterDelegate
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer
import testing.awaitMain
import testing.fake

/**
 * The papers page and the issues archive read the papers, the archive availability and the
 * paged issue lanes from the stand-in server through the app's Database, and the archive filter
 * narrows a paper's issues by year and month.
 */
@RunWith(RobolectricTestRunner::class)
class PapersAndArchiveTest {

    /**
     * A getter, so Koin is asked for the Database on every access rather than once.
     */
    private val db: Database get() = GlobalContext.get().get()

    @Before
    fun server() = StandInServer.start()

    /**
     * Fails with the value when the result is anything but Success.
     */
    private fun <T> Observable<DbResult<T>>.await(): T {
        awaitMain { value != DbResult.Failure.NotReady }
        return (value as? DbResult.Success<T> ?: throw AssertionError("got $value")).value
    }

    /**
     * Taps are not used in these tests, so a bare fake factory is enough.
     */
    private val noTaps = fake<IssueLayoutData.Factory>()

    @Test
    fun papersPageListsThePapersAndEachPaperLaneItsIssuesNewestFirst() {
        val papers = db.getPapersPage().await().papers
        assertEquals(listOf("Päivän lehti", "Viikkoliite"), papers.map { it.title })

        // nextPage(0, null) asks for the first page. The expected ids 5017, 5016, 5015 run from
        // newest to oldest.
        val lane = IssuesSegmentAll.fixedHeight(db, noTaps, PagedLaneContent.Filter.of(papers[0]), false, IssuesSegmentAll.ReloadTrigger())
        val issues = lane.nextPage(0, null).await().issues
        assertEquals(listOf("5017", "5016", "5015"), issues.map { it.id })
        assertEquals("Päivän lehti", issues.first().product)
    }

    @Test
    fun laneLoadsMorePagesUntilTheServerHasNoNext() {
        val paper = db.getPapersPage().await().papers[0]
        val lane = IssuesSegmentAll.fixedWidth(db, noTaps, PagedLaneContent.Filter.of(paper), false, IssuesSegmentAll.ReloadTrigger())

        // Asks for two issues from index 0. While the request runs, showMore is Loading, so the
        // wait ends once it changes.
        lane.onLoadMore(PagedSegment.ShowMore.Yes(from = 0, count = 2))
        awaitMain { lane.observable.value.showMore !is PagedSegment.ShowMore.Loading }
        val first = lane.observable.value
        assertEquals(listOf("5017", "5016"), first.results.flatMap { it.issues }.map { it.id })
        val more = first.showMore as PagedSegment.ShowMore.Yes
        assertEquals(2, more.from)

        // Handing back the returned Yes(from = 2) continues after 5016. The server sends only 5015
        // and no next, so showMore becomes No.
        lane.onLoadMore(more)
        awaitMain { lane.observable.value.showMore !is PagedSegment.ShowMore.Loading }
        val all = lane.observable.value
        assertEquals(listOf("5017", "5016", "5015"), all.results.flatMap { it.issues }.map { it.id })
        assertEquals(PagedSegment.ShowMore.No, all.showMore)
    }

    @Test
    fun archiveFilterOffersYearThenMonthThenDayAndNarrowsTheIssues() {
        val archive = db.getArchivePage().await()
        val filterObservable = mutableObservable<PagedLaneContent.Filter?>(null)
        val data = FilterDelegate.Data(db, archive, filterObservable)
        // With a null filter there is no paper, so year choice is disabled.
        assertFalse(data.yearEnabled.get())

        val paper = archive.papers.first { it.title == "Päivän lehti" }
        // Choosing a paper starts loading its available dates, and the test waits until they are
        // non-null.
        data.filterDataOpt = PagedLaneContent.Filter.of(paper)
        awaitMain { data.availableDates != null }
        assertEquals(setOf(2026), data.availableDates!!.years!!.keys)
        assertTrue(data.yearEnabled.get())
        assertFalse(data.monthEnabled.get())

        // Each level opens once the one above is set: year 2026 enables month, and month 12
        // enables day.
        data.filterDataOpt = data.filterDataOpt!!.copy(year = 2026)
        assertTrue(data.monthEnabled.get())
        assertFalse(data.dayEnabled.get())
        assertEquals(setOf(11, 12), data.availableDates!!.years!![2026]!!.months!!.keys)

        data.filterDataOpt = data.filterDataOpt!!.copy(month = 12)
        assertTrue(data.dayEnabled.get())

        // December 2026 gives 5017 and 5016, November gives 5015, and adding day 16 narrows
        // December to 5016.
        assertEquals(listOf("5017", "5016"), db.getPagedLaneContent(data.filterDataOpt!!).await().issues.map { it.id })
        assertEquals(listOf("5015"), db.getPagedLaneContent(data.filterDataOpt!!.copy(month = 11)).await().issues.map { it.id })
        assertEquals(listOf("5016"), db.getPagedLaneContent(data.filterDataOpt!!.copy(day = 16)).await().issues.map { it.id })
    }
}
