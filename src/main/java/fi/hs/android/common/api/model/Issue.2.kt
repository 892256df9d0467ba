package fi.hs.android.common.api.model

import android.content.Context
import com.fenravo.android.extensions.simpleDateFormat
import fi.hs.android.common.api.R
import java.text.DateFormat

/**
 * Compiles without an else branch only while Facsimile and EditionData are the only Issue
 * subtypes.
 */
fun <T> Issue.letByType(ifFacsimile: (Facsimile) -> T, ifEdition: (EditionData) -> T) = when (this) {
    is Facsimile -> ifFacsimile(this)
    is EditionData -> ifEdition(this)
}

fun <T> Issue.getByType(ifFacsimile: T, ifEdition: T): T = when (this) {
    is Facsimile -> ifFacsimile
    is EditionData -> ifEdition
}

fun getIssueDateFormat(context: Context): DateFormat =
    context.simpleDateFormat(R.string.issue_cover_date_format)
