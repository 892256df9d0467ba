package fi.hs.android.analytics

import com.audienceproject.userreport.UserReport

/**
 * Receives true when the user has not consented to being contacted (spam consent off), and then
 * keeps AudienceProject's tracking anonymous.
 */
internal class ReportSpamListener(private val userReport: UserReport) : (Boolean) -> Unit {
    override fun invoke(anonymous: Boolean) {
        userReport.setAnonymousTracking(anonymous)
    }
}
