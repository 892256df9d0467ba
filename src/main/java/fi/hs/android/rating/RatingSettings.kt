package fi.hs.android.rating

import android.content.Context
import com.fenravo.android.extensions.timestampOptPreference
import com.fenravo.android.time.Timestamp
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

/**
 * How many times the rating prompt has been shown, and when last, kept in the "RATING" preferences.
 */
class RatingSettings(context: Context) {

    private val factory = ObservablePreferenceFactory.create(context, "RATING")

    var ratingShownCount: Int by factory.intPreference("ratingShownCount") { 0 }

    var ratingShownTimestamp: Timestamp.AbsoluteTime? by factory.timestampOptPreference("ratingShownTimestamp")
}
