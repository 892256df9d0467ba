package fi.hs.android.database.boa

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The date format of the weather forecast dates.
 */
private val weatherDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
