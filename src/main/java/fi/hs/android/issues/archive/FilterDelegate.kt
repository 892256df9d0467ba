/*
 * Drives the filter row of the issues archive, where one shared nullable filter observable holds
 * the chosen paper, year, month and day. Availability is loaded from the database for the chosen
 * paper's product tag and combined with the filter to enable or disable the year, month and day
 * pickers. Each click listener opens a single-choice dialog built from that availability and
 * writes a new filter back, which in turn recomputes the enabled flags and texts. Choosing a year
 * clears month and day, and choosing a month clears day, so finer fields never outlive a change
 * above them.
 */
package fi.hs.android.issues.archive

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.Paper
import fi.hs.android.common.ui.dialog.alertDialogBuilder
import fi.hs.android.common.ui.dialog.snapDismiss
import fi.hs.android.common.ui.dialog.snapShow
import fi.hs.android.database.Database
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.database.boa.PapersArchive
import fi.hs.android.issues.R
import fi.hs.android.issues.databinding.IssuesArchiveFilterBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive

object FilterDelegate : BindingDelegate<FilterDelegate.Data, IssuesArchiveFilterBinding>(IssuesArchiveFilterBinding::inflate) {

    /**
     * The whole Data instance is handed to the binding, which then reaches the listeners, enabled
     * flags and text getters through it.
     */
    override fun onBind(binding: IssuesArchiveFilterBinding, value: Data) {
        binding.data = value
    }

    class Data(
        private val db: Database,
        private val archive: PapersArchive,
        private val filterDataObservable: MutableObservable<PagedLaneContent.Filter?>
    ) {

        /**
         * Reading gives the current filter; assigning pushes a new value into
         * filterDataObservable, so every observable derived from it recomputes.
         */
        var filterDataOpt by filterDataObservable

        /**
         * When the filter is null no database lookup is made and the result stays null; otherwise
         * it follows the availability stored for the selected paper's product tag.
         */
        private val availableDatesObservable = filterDataObservable
            .flatMapNullable { filterArg ->

                filterArg?.let { filter ->
                    val productTag = filter.paper.productTag
                    db.getArchiveAvailability(productTag)
                }
                    ?.observable { null }
            }
        val availableDates by availableDatesObservable

        /**
         * False while availability is missing or has no years, so the year picker can only open
         * once data exists.
         */
        val yearEnabled: ObservableBoolean =
            availableDatesObservable.map { it?.years?.isNotEmpty() == true }
                .primitive()
        /**
         * True only when a year is chosen and availability lists at least one month under that
         * year; a year missing from the map also gives false.
         */
        val monthEnabled: ObservableBoolean = filterDataObservable
            .join(availableDatesObservable) { filter, archiveAvailability ->

                val year = filter?.year

                if (year == null || archiveAvailability == null) {
                    false

                } else {
                    archiveAvailability.years?.get(year)?.months?.isNotEmpty() == true
                }
            }
            .primitive()
        /**
         * Needs both year and month chosen plus a non-empty day collection under that year and
         * month; any missing link yields false.
         */
        private val dayEnabledObservable: Observable<Boolean> = filterDataObservable
            .join(availableDatesObservable) { filter, archiveAvailability ->

                val year = filter?.year
                val month = filter?.month

                if (year == null || month == null || archiveAvailability == null) {
                    false

                } else {
                    archiveAvailability.years?.get(year)?.months?.get(month)
                        ?.days?.isNotEmpty() == true
                }
            }
        val dayEnabled: ObservableBoolean = dayEnabledObservable.primitive()

        val paperOnClickListener = View.OnClickListener { v ->

            val papers = archive.papers

            alertDialogBuilder(v.context) {

                setTitle(R.string.issues_archive_filter_selet_paper)

                val items = archive.papers.map(Paper::title).toTypedArray()
                // indexOf gives -1 both when no filter is set and when the current paper is not in
                // the archive list, so the dialog then shows nothing checked.
                val selected = filterDataOpt?.paper?.let(archive.papers::indexOf) ?: -1

                setSingleChoiceItems(items, selected) { dialog, which ->

                    val paper = papers.getOrNull(which)

                    // getOrNull guards against an index outside the list, in which case the filter
                    // is left unchanged but the dialog still closes.
                    if (paper != null) {
                        // Builds a fresh filter from the paper alone rather than copying, so
                        // earlier year, month and day choices are not carried over.
                        filterDataOpt = PagedLaneContent.Filter.of(paper)
                    }
                    dialog.snapDismiss()
                }
            }.snapShow()
        }

        val yearOnClickListener = View.OnClickListener { v ->

            val filter = filterDataOpt
            // Year keys are offered newest first by sorting ascending and then reversing.
            val yearOptions = availableDates?.years?.keys?.sorted()?.reversed()

            // Nothing opens while there is no filter or availability has not arrived yet.
            if (filter != null && yearOptions != null) {

                alertDialogBuilder(v.context) {

                    setTitle(R.string.issues_archive_filter_year)

                    val items = yearOptions.map(Int::toString).toTypedArray()
                    val selected = filter.year?.let(yearOptions::indexOf) ?: -1

                    setSingleChoiceItems(items, selected) { dialog, which ->

                        val year = yearOptions.getOrNull(which)

                        if (year != null) {
                            // Month and day are cleared because they were chosen for the previous
                            // year and may not exist in the new one.
                            filterDataOpt = filter.copy(year = year, month = null, day = null)
                        }

                        dialog.snapDismiss()
                    }
                }.snapShow()
            }
        }

        val monthOnClickListener = View.OnClickListener { v ->

            val filter = filterDataOpt
            val yearOptions = availableDates?.years

            if (filter != null && yearOptions != null) {
                // Months are listed in ascending key order; a year with no entry in availability
                // gives null and no dialog opens.
                val monthOptions = filter.year
                    ?.let(yearOptions::get)?.months?.keys?.sorted()

                if (monthOptions != null) {

                    val context = v.context

                    alertDialogBuilder(context) {

                        setTitle(R.string.issues_archive_filter_month)

                        val items = monthOptions.mapNotNull { monthName(context, it) }.toTypedArray()
                        // The checked item is the current month's position in the sorted keys, or
                        // -1 when no month is set.
                        val selected = filter.month?.let(monthOptions::indexOf) ?: -1

                        setSingleChoiceItems(items, selected) { dialog, which ->

                            val month = monthOptions.getOrNull(which)

                            if (month != null) {
                                // Only day is reset here; the year stays as chosen.
                                filterDataOpt = filter.copy(month = month, day = null)
                            }

                            dialog.snapDismiss()
                        }
                    }.snapShow()
                }
            }
        }

        val dayOnClickListener = View.OnClickListener { v ->

            val filter = filterDataOpt
            val yearOptions = availableDates?.years

            if (filter != null && yearOptions != null) {
                // Walks year, then month, then days; a missing year, month or entry at any step
                // stops the chain with null. Days keep the order availability gives, unlike years
                // and months, which are sorted.
                val dayOptions = filter.year
                    ?.let { year -> yearOptions[year]?.months }
                    ?.let { months -> filter.month?.let(months::get) }
                    ?.days

                if (dayOptions != null) {

                    alertDialogBuilder(v.context) {

                        setTitle(R.string.issues_archive_filter_day)

                        val items = dayOptions.map(Int::toString).toTypedArray()
                        val selected = filter.day?.let(dayOptions::indexOf) ?: -1

                        setSingleChoiceItems(items, selected) { dialog, which ->

                            val day = dayOptions.getOrNull(which)

                            if (day != null) {
                                filterDataOpt = filter.copy(day = day)
                            }

                            dialog.snapDismiss()
                        }
                    }.snapShow()
                }
            }
        }

        /**
         * Maps each filter change through the field extractor; a null filter or a null field both
         * fall back to the prompt string resolved from defaultText.
         */
        private fun text(
            context: Context,
            @StringRes defaultText: Int,
            field: PagedLaneContent.Filter.() -> String?
        ): ObservableField<String> {

            return filterDataObservable.map {
                it?.run(field) ?: context.getString(defaultText)

            }.observableField()
        }

        private fun textInt(
            context: Context,
            @StringRes defaultText: Int,
            field: PagedLaneContent.Filter.() -> Int?
        ): ObservableField<String> {
            // Turns the number into its decimal text, for example a day of 5 becomes "5", before
            // the shared null fallback applies.
            return text(context, defaultText) { field()?.toString() }
        }

        fun paperText(context: Context): ObservableField<String> {
            return text(
                context,
                R.string.issues_archive_filter_selet_paper
            ) { paper.title }
        }

        fun yearText(context: Context): ObservableField<String> {
            return textInt(context, R.string.issues_archive_filter_year) { year }
        }

        fun monthText(context: Context): ObservableField<String> {
            return text(context, R.string.issues_archive_filter_month) {
                // Uses the same monthName lookup as the month dialog, so the button label matches
                // the chosen dialog entry.
                month?.run { monthName(context, this) }
            }
        }

        fun dayText(context: Context): ObservableField<String> {
            return textInt(context, R.string.issues_archive_filter_day) { day }
        }
    }
}
