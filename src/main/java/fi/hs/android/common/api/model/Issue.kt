/*
 * Closed issue model, either Facsimile or EditionData, with start-date formatting and helpers that
 * branch on the subtype.
 */
package fi.hs.android.common.api.model

import android.content.Context
import com.fenravo.android.extensions.capitalizeAppLocale
import com.fenravo.android.extensions.simpleDateFormat
import fi.hs.android.common.api.R
import java.text.DateFormat
import java.io.Serializable
import java.util.Date
import kotlin.text.isBlank

sealed class Issue : Serializable {
    abstract val id: String
    abstract val product: String
    abstract val title: String
    abstract val picture: Picture?
    abstract val startDate: Long

    /**
     * Wraps startDate as epoch milliseconds in a new Date on each call.
     */
    fun date(): Date {
        return Date(startDate)
    }

    /**
     * Formats with the context's issue date pattern, then capitalizes the result through the
     * app-locale helper.
     */
    fun date(context: Context): String {
        return context.issueDateFormat.format(date())
                .capitalizeAppLocale(context)
    }

    fun productAndDate(context: Context): String {
        val date = date(context)
        // A blank product is dropped, so only the date is returned; "Paper" gives "Paper <date>".
        return product.takeUnless { it.isBlank() }?.let { "$it $date" } ?: date
    }

    abstract fun toRaw(): RawIssue
}

/**
 * Exhaustive over both subtypes, so no else branch is needed.
 */
fun <T> Issue.letByType(ifFacsimile: (Facsimile) -> T, ifEdition: (EditionData) -> T) = when (this) {
    is Facsimile -> ifFacsimile(this)
    is EditionData -> ifEdition(this)
}

fun <T> Issue.getByType(ifFacsimile: T, ifEdition: T): T = when (this) {
    is Facsimile -> ifFacsimile
    is EditionData -> ifEdition
}

val Context.issueDateFormat: DateFormat
    get() = simpleDateFormat(R.string.issue_cover_date_format)
