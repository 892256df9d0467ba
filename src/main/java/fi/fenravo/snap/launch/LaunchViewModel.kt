package fi.fenravo.snap.launch

import androidx.lifecycle.ViewModel
import com.fenravo.android.time.Timestamp
import info.ljungqvist.yaol.Subscription

/**
 * The launch run's state that outlives a configuration change: when it started, whether the user
 * was shown something to tap through, and the subscriptions waiting for that.
 */
class LaunchViewModel : ViewModel() {
    val createdAt: Timestamp.RelativeTime = Timestamp.RelativeTime.now()

    var waitingUserInput: Boolean = false

    var errorReportsConsentCompletedSubscription: Subscription? = null

    var fueStepCompletedSubscription: Subscription? = null

    override fun onCleared() {
        errorReportsConsentCompletedSubscription?.close()
        fueStepCompletedSubscription?.close()
    }
}
