package fi.hs.android.database.boa

import android.content.Context
import com.fenravo.android.extensions.simpleDateFormat
import fi.hs.android.database.R
import java.text.DateFormat

/**
 * The date pattern comes from a string resource resolved through the given context.
 */
fun getLongMonthFormat(context: Context): DateFormat {
    return context.simpleDateFormat(R.string.android_date_format_long_month)
}
