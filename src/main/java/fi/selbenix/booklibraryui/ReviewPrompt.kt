/*
 * Decides whether now is a good moment to show a review prompt. It checks three things in order:
 * the last prompt date kept in shared preferences, the number of read books, and the days since
 * the earliest added book. The cheap preference check runs first, so only a prompt that is allowed
 * by that gap waits on the read-books store. A true result also stores now as the last prompt
 * date, so calling this method counts as prompting.
 */
package fi.selbenix.booklibraryui

import android.content.SharedPreferences

import fi.selbenix.ads.NormalClock
import fi.selbenix.ads.interfaces.Clock
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Optional
import fi.selbenix.common.getDate
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.putDate
import fi.selbenix.rxjava.Single

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class ReviewPrompt(
    var reviewPromptConfig: BookLibraryAppconfig.ReviewPrompt,
    private val preferences: SharedPreferences,
    private val clock: Clock = NormalClock(),
) {

    private val readBooksListStore: ProviderSingleWrapper<Optional<ReadBooksListStore>> = Provider.readBooksListStore

    fun opportuneMomentForReviewPrompt(): Single<Boolean> {
        val requiredDaysBetweenPrompts = reviewPromptConfig.minimumDaysBetweenPrompts
        val lastDate: Date? = preferences.getDate(LAST_PROMPT)
        val now = clock.currentDate
        // If last date is defined, we need to ensure the previous prompt was long enough ago
        if (lastDate != null) {
            // pastDate is now minus minimumDaysBetweenPrompts days; with a 7-day minimum, a prompt
            // 5 days ago is later than pastDate and yields false.
            val pastDate = Calendar.getInstance().apply {
                time = now
                add(Calendar.DAY_OF_YEAR, -requiredDaysBetweenPrompts)
            }.time
            if (lastDate > pastDate) {
                return Single.just(false)
            }
        }
        // An absent store or list counts as zero read books.
        return readBooksListStore.single.map { activeReadBooksListStore ->
            val items = activeReadBooksListStore?.value?.serverReadBooksList?.items ?: emptyList()
            // We need at least a minimum number read books
            if (items.size < reviewPromptConfig.minimumBooksRead) {
                return@map false
            }

            val earliestDate = items.minOf { it.addDate }
            // Current date must be at least a minimum number of days after the earliest date
            if (TimeUnit.DAYS.convert(now.time - earliestDate.time, TimeUnit.MILLISECONDS) < reviewPromptConfig.minimumDaysAsUser) {
                return@map false
            }

            // Saving here makes later calls inside the gap return false; apply writes
            // asynchronously.
            preferences.edit()
                .putDate(LAST_PROMPT, now)
                .apply()

            true
        }
    }

    companion object {
        /**
         * Preference key read by getDate and written by putDate above.
         */
        private const val LAST_PROMPT = "lastpromptdate"
    }
}
