/*
 * Sets up the UserReport audience tracker and sends it screen views. init runs on the UI thread:
 * it configures UserReport with publisher and media ids from resources, then keeps its
 * spam-reporting setting in step with the inverse of the consent provider's spam flag.
 * trackScreenView reports a screen view, plus a section screen view when a section id is present.
 * It does nothing until init's block has finished.
 */
package fi.hs.android.analytics

import android.content.Context
import com.audienceproject.userreport.UserReport
import com.fenravo.android.runInUi
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.providers.ConsentProvider
import info.ljungqvist.yaol.Subscription

class AudienceProject(private val consentProvider: ConsentProvider, private val context: Context) {

    lateinit var userReport: UserReport
    private var spamSubscription: Subscription? = null
    var initialized = false

    fun init() {
        runInUi {
            with(context.applicationContext) {
                userReport = UserReport.configure(
                    this,
                    getString(R.string.audience_project_publisher_id),
                    getString(R.string.audience_project_media_id),
                    true
                )
                spamSubscription = consentProvider.spamObservable.map { unSpamable ->
                    !unSpamable
                }.runAndOnChange(ReportSpamListener(userReport))
                // This is set last, so trackScreenView never reads the lateinit userReport before
                // it has been assigned.
                initialized = true
            }
        }
    }

    fun trackScreenView(analyticsMetadata: AnalyticsMetadata) {
        if (initialized) {
            logger.debug(ScreenViewLogMessage(analyticsMetadata))
            userReport.trackScreenView()
            analyticsMetadata.audienceProjectSectionIdAndroid?.let { sectionId ->
                userReport.trackSectionScreenView(sectionId)
            }
        }
    }
}
